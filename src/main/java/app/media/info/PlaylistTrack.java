/*
 * An entity of type 4 with an id and a title but no path. Both cloneEntity and clone build a new
 * instance and fill it through copyTo.
 */
package app.media.info;

public class PlaylistTrack extends MediaEntity {
    @Override
    public MediaEntity cloneEntity() {
        PlaylistTrack playlistTrack = new PlaylistTrack(this.id, this.title);
        copyTo(playlistTrack);
        return playlistTrack;
    }

    public PlaylistTrack(long _id, String _title) {
        super(_id, _title, null);
        this.type = 4;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds the same copy as cloneEntity().
        PlaylistTrack playlistTrack = new PlaylistTrack(this.id, this.title);
        copyTo(playlistTrack);
        return playlistTrack;
    }
}
