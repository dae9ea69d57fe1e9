/*
 * Runs the pending action of the copy/paste bar when its button is tapped, reading the mode and
 * stashed items from the shared CopyPasteHolder and handing the work to FileBrowserController. A
 * paste must pass writability and free-space checks before a background FileOperationTask starts,
 * and an unzip targets the folder shown at the moment of the tap.
 */
package app.explorer.ui;

import android.view.View;

import com.mp3.music.player.invenio.fileexplorer.CopyPasteHolder;

import java.util.ArrayList;

/**
 * Handles the Paste / Unzip button click
 */
public class CopyPasteClickListener implements View.OnClickListener {

    public final CopyPasteHolder holder;
    public final FileBrowserController explorer;

    public CopyPasteClickListener(CopyPasteHolder holder, FileBrowserController explorer) {
        this.holder   = holder;
        this.explorer = explorer;
    }

    @Override
    public void onClick(View view) {
        // Without a browser there is no current folder to paste or unzip into, so the click is
        // ignored.
        if (explorer.browser == null) return;

        ArrayList<String> selectedPaths = holder.parentActivity.selectedPaths;

        // 1: paste the selected paths, 2: unzip the stashed file, otherwise hide the holder
        switch (holder.pasteMode) {
            case 1:
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    ArrayList<String> paths = holder.parentActivity.selectedPaths;
                    // If either check fails, nothing starts and the holder keeps its pending
                    // paste.
                    if (explorer.checkWritable()) {
                        String[] pathArray = explorer.toStringArray(paths);
                        if (explorer.hasEnoughSpace(pathArray)) {
                            explorer.new FileOperationTask(1, null).execute(explorer.toStringArray(paths));
                        }
                    }
                } else {
                    CopyPasteHolder.reset(holder);
                }
                break;

            case 2:
                if (holder.selectedFiles != null && holder.selectedFiles.size() > 0) {
                    // Only the first stashed path is unzipped, into the folder currently shown.
                    explorer.unzipFile(holder.selectedFiles.get(0), explorer.browser.currentPath);
                } else {
                    CopyPasteHolder.reset(holder);
                }
                break;

            default:
                holder.showPending(null, -1);
                holder.setVisibility(View.GONE);
        }
    }
}
