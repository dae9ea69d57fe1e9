/*
 * Artist entry of the media library with type 2 and a key prefixed by the class name. The prefix
 * is applied even during construction, because the base constructor calls this overridden
 * setIdentity. Artists match by title, and both clone methods build a new artist that copyTo then
 * overwrites.
 */
package app.media.info;

public class ArtistEntity extends MediaEntity {

    public ArtistEntity(long id, String title) {

        super(id, title, null);
        this.type = 2;
    }

    @Override
    public void setIdentity(long id, String key) {
        super.setIdentity(id, key);
        this.key = ArtistEntity.class.getSimpleName() + this.key;
    }

    @Override
    public boolean isSameItem(MediaEntity entity) {
        return this.title.equals(entity.title);
    }

    @Override
    public MediaEntity cloneEntity() {
        ArtistEntity entity =
                new ArtistEntity(this.id, this.title);

        this.copyTo(entity);
        return entity;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ArtistEntity entity =
                new ArtistEntity(this.id, this.title);

        this.copyTo(entity);
        return entity;
    }
}
