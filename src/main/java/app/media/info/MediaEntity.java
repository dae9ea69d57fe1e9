/*
 * Common state and behaviour for library entries: id, key, title, data path, type code, position,
 * cached duration and child count. setIdentity sets the identity: it either takes the given id or,
 * when the id is -3, derives the id from a key's hash, and subclasses override it to prefix the
 * key. Equality and hashing use only the id. getDuration loads the entity's tracks on first use,
 * sums their durations and caches the total; copyTo and cloneEntity let subclasses produce copies.
 */
package app.media.info;

import net.galriren.RemoteReporter;
import app.dialog.TrackLoader;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class MediaEntity implements Serializable {
    // The value it had before hashCode was added, so tracks stored by the widget still load.
    private static final long serialVersionUID = 3558958637869517751L;

    public long id;
    public String data;
    public String key ;

    public int type = -1;
    public String title = "<unknown>";
    public String separator = ":";

    public int position = -1;

    // -3 while not yet computed
    public long duration = -3;

    public int childCount = 0;

    public MediaEntity(long id, String title, String data) {
        // setIdentity is overridable, so a subclass override runs here, before the subclass
        // constructor body, and cannot rely on subclass fields.
        this.setIdentity(id, null);

        this.title = title == null ? "<unknown>" : title;
        this.data = data;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MediaEntity(String key, String title, String data) {
        // With id -3 the key decides the identity; a null key leaves id -3 and key "-3". Unlike
        // the other constructor, this one keeps a null title.
        this.setIdentity(-3, key);

        this.title = title;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public String getImageName() {
        // Spaces become underscores: title "My Song" with id 7 gives "My_Song_7__img".
        return (title + "_" + id + "__img").replaceAll(" ", "_");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneEntity();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof MediaEntity)) {
            return false;
        }

        MediaEntity entity = (MediaEntity) obj;
        // Entities of different subclasses with the same id are equal.
        return id == entity.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same mix as Long.hashCode, so equal ids
        // hash alike.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    /**
     * Only the -3 marker triggers a load, and the load also refreshes childCount. The sum skips
     * tracks whose duration is 0 or negative. When the library is still null, -3 is returned
     * unchanged.
     */
    public long getDuration() {

        if (duration == -3) {

            TrackLoader loader = RingtoneApplication.instance.library;

            if (loader != null) {

                ArrayList<MediaTrack> tracks = loader.loadTracks(this, null);

                childCount = tracks.size();

                long total = 0;

                for (MediaTrack item : tracks) {

                    // only tracks (type 3) are expected here
                    if (item.type == 3) {
                        long itemDuration = item.getDuration();
                        if (itemDuration > 0) {
                            total += itemDuration;
                        }
                    } else {

                        // A child that is not a track sends a report and returns -1 without
                        // caching, so duration stays -3 and the next call loads again.
                        String msg = "KIND : " + item.type;
                        new RemoteReporter().report(73, msg);

                        return -1;
                    }
                }

                duration = total;
            }
        }

        return this.duration;
    }

    public String getKeyValue() {
        return key;
    }

    public String toString() {
        return "  >>" + this.getClass().getSimpleName() + ">>" + id + separator + title + separator + " items " + childCount;
    }

    /**
     * Example: id 42 gives key "42"; id -3 with key "abc" gives key "abc" and id "abc".hashCode().
     */
    public void setIdentity(long id, String key) {

        if (id != -3) {

            this.id = id;
            this.key = String.valueOf(this.id);

        } else {

            if (key != null) {

                this.key = key;
                this.id = key.hashCode();
            } else {

                this.id = -3;
                this.key = String.valueOf(this.id);
            }
        }
    }

    public boolean isSameItem(MediaEntity entity) {

        return (entity != null) && (this.id == entity.id);
    }

    public String getImageDir() {
        return RingtoneApplication.instance.getFilesDir() + "/images/" + this.getClass().getSimpleName();
    }

    /**
     * Copies every shared field except separator. The target is built first, and this copy
     * overwrites what its constructor set, including type and key.
     */
    public void copyTo(MediaEntity outer) {

        outer.id = this.id;
        outer.key = this.key;

        outer.title = this.title;
        outer.childCount = this.childCount;

        outer.data = this.data;
        outer.type = this.type;
        outer.position = this.position;
        outer.duration = this.duration;

    }

    /**
     * The base version returns this object itself, not a copy; album, artist and folder entities
     * override it to build a new object.
     */
    public MediaEntity cloneEntity() {
        return this;
    }
}
