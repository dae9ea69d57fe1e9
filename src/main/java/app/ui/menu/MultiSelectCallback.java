/*
 * Callbacks a list uses for item actions, select all, clear selection and entity actions.
 */
package app.ui.menu;

import app.media.info.MediaEntity;

public interface MultiSelectCallback {
    void onActionSelected(int itemId, int position, MediaEntity item);
    boolean isSelectionMode();
    void selectAll();
    void clearSelection();
    void onEntityAction(MediaEntity item, int sortBy, String tag);
}
