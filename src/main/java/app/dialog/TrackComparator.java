/*
 * Orders media entities for sorting in one of three modes, fixed when the comparator is built and
 * read on every compare call. Mode 2 reads file modification times through java.io.File for
 * entities of type 3. Mode 3 calls getDuration, which LocalTrack fills lazily from the file.
 */
package app.dialog;

import app.media.info.MediaEntity;

import java.io.File;
import java.util.Comparator;

public class TrackComparator implements Comparator {
    /**
     * Set once in the constructor. Only 1, 2 and 3 pick a real comparison.
     */
    public final int sortType;

    public TrackComparator(TrackLoader trackLoader, int sort) {
        this.sortType = sort;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        long id;
        long id2;
        MediaEntity entity = (MediaEntity) obj;
        MediaEntity entity2 = (MediaEntity) obj2;
        // 1 sorts by title A-Z ignoring case. 2 sorts newest first, by file modification time for
        // entities of type 3, otherwise by id. 3 sorts longest first. Any other type
        // returns 1.
        switch (this.sortType) {
            case 1:
                return entity.title.compareToIgnoreCase(entity2.title);
            case 2:
                try {
                    // The sides are swapped on purpose: id comes from entity2 and id2 from entity,
                    // so the difference is negative when entity is newer. For example, 5000 for
                    // entity and 3000 for entity2 gives 3000 - 5000 = -2000, so entity sorts
                    // first.
                    id = entity2.type == 3 ? new File(entity2.data).lastModified() : entity2.id;
                    id2 = entity.type == 3 ? new File(entity.data).lastModified() : entity.id;
                } catch (Exception e) {
                    e.printStackTrace();
                    id = entity2.id;
                    id2 = entity.id;
                }
                id = id - id2;
                // A difference that fits in an int is returned as it is. A larger one is reduced
                // to 1 or -1, so the cast cannot flip its sign. For example, 3,000,000,000 returns
                // 1.
                if (id < 2147483647L && id > -2147483648L) {
                    return (int) id;
                }
                if (id > 0) {
                    return 1;
                }
                return id < 0 ? -1 : 0;
            case 3:
                id = entity2.getDuration() - entity.getDuration();
                if (id < 2147483647L && id > -2147483648L) {
                    return (int) id;
                }
                return id > 0 ? 1 : -1;
            default:
                return 1;
        }
    }
}
