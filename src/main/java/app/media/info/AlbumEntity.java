/*
 * Album entry of the media library. It holds the artist name, starts with one child and type 0,
 * and prefixes its key with the class name so album keys differ from artist and folder keys built
 * from the same id. Albums match by title and sort by id. Both clone methods build a new album,
 * and copyTo then overwrites the shared fields.
 */
package app.media.info;

public class AlbumEntity extends MediaEntity implements Comparable {

    public String artistName;

    public AlbumEntity(long id, String title, String artistName) {
        super(id, title, null);
        this.artistName = artistName;
        this.childCount = 1;
        this.type = 0;
    }

    @Override
    public void setIdentity(long id, String key) {
        super.setIdentity(id, key);
        this.key = AlbumEntity.class.getSimpleName() + this.key;
    }

    @Override
    public boolean isSameItem(MediaEntity entity) {
        return this.title.equals(entity.title);
    }

    @Override
    public MediaEntity cloneEntity() {
        AlbumEntity entity =
                new AlbumEntity(this.id, this.title, this.artistName);

        this.copyTo(entity);
        return entity;
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not an AlbumEntity. Equal ids compare as 0, which
        // agrees with equals in MediaEntity.
        return Long.compare(this.id, ((AlbumEntity) o).id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        AlbumEntity entity =
                new AlbumEntity(this.id, this.title, this.artistName);

        this.copyTo(entity);
        return entity;
    }

}
