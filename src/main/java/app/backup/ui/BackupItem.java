/*
 * Holds one selectable row for the backup lists: a media entity, child rows when it is a
 * container, and the selection, match and count flags that the adapters read and update.
 */
package app.backup.ui;

import app.media.info.MediaEntity;

import java.util.ArrayList;

public class BackupItem {

    public MediaEntity entity;
    public ArrayList<BackupItem> children;
    public boolean selected = false;
    public boolean hasMatch = false;
    public int position;
    public int selectedCount;

    public BackupItem(MediaEntity entity) {
        this.entity = entity;
    }

    public BackupItem(MediaEntity entity, ArrayList<BackupItem> trackList) {
        this.entity = entity;
        this.children = trackList;
    }

    // entity type 3 marks a single track
    public boolean isTrack() {
        return this.entity.type == 3;
    }
}
