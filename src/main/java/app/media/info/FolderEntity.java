/*
 * Folder entry of the library, keyed by its full path. The id is the path's hash code, data holds
 * the path, and title is the last path segment, or "root" when the split gives no segments.
 * Folders match by path. getImageName encodes the path relative to the primary or secondary
 * storage root as Base64 without padding, so each image name follows the folder's location.
 */
package app.media.info;

import android.util.Base64;

import app.media.ui.AppConstants;
import app.media.ui.StorageHelper;

public class FolderEntity extends MediaEntity {

    public FolderEntity(String name) {

        super(name.hashCode(), name, name);
        final String[] split = name.split(AppConstants.getInstance().slash);
        // An empty array, which split returns when every piece is empty, gives the title "root".
        this.title = split.length > 0 ? split[split.length - 1] : "root";
        this.type = 1;
    }

    public void setIdentity(long id, String key) {
        super.setIdentity(id, key);
        this.key = FolderEntity.class.getSimpleName() + this.key;
    }

    @Override
    public boolean isSameItem(MediaEntity entity) {
        return this.data.equals(entity.data);
    }

    @Override
    public String getImageName() {

        String source = "";

        if (data.startsWith(StorageHelper.getInstance().getPrimaryPath())) {

            source = data.replace(
                    StorageHelper.getInstance().getPrimaryPath(), "");

        } else if (StorageHelper.getInstance().hasStorage() && data.startsWith(StorageHelper.getInstance().getSecondaryPath())) {

            source = data.replace(
                    StorageHelper.getInstance().getSecondaryPath(), "");
        }

        // A path under neither root encodes the empty string. getBytes uses the platform default
        // charset.
        return Base64.encodeToString(source.getBytes(), Base64.NO_PADDING);
    }

    @Override
    public MediaEntity cloneEntity() {

        FolderEntity entity =
                new FolderEntity(this.title);

        entity.childCount = this.childCount;
        this.copyTo(entity);
        return entity;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        FolderEntity entity =
                new FolderEntity(this.title);

        entity.childCount = this.childCount;
        this.copyTo(entity);
        return entity;
    }
}
