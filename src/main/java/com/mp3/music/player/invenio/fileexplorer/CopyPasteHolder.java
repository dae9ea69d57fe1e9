/*
 * Shows a bar holding a pending copy or unzip selection, with a line of text describing it. The
 * bar stays hidden until showPending gets a non-null list. The owner must set parentActivity and
 * detailLabel first, because the text is built from both.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.TrackLoader;

import java.util.ArrayList;

public class CopyPasteHolder extends RelativeLayout {

    /**
     * Set together with selectedFiles; a null call keeps both as they were.
     */
    public int pasteMode;
    public FileManagerActivity parentActivity;
    public ArrayList<String> selectedFiles;
    public TextView detailLabel;
    public View pasteButton, closeButton;

    public CopyPasteHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        RingtoneApplication app = RingtoneApplication.instance;

        setVisibility(GONE);
    }

    /**
     * A null list hides the bar through showPending but leaves the stored files and mode
     * unchanged.
     */
    public static void reset(CopyPasteHolder holder) {
        holder.showPending(null, -1);
        holder.setVisibility(GONE);
    }

    public void setParentActivity(FileManagerActivity fileManagerActivity) {
        parentActivity = fileManagerActivity;
    }

    // Mode 1 holds files to copy; any other mode holds an archive to unzip.
    public void showPending(ArrayList<String> selected, int mode) {
        // Needs a non-empty list, since the single-item branches read element 0. For example,
        // three paths in mode 1 fill the count string with 3.
        if (selected != null) {
            selectedFiles = selected;
            pasteMode = mode;
            String text;
            if (mode == 1) {
                if (selected.size() > 1) {
                    text = String.format(parentActivity.getResources().getString(R.string.holding_to_copy_n_files), selected.size());
                } else {
                    text = parentActivity.getResources().getString(R.string.holding_to_copy_) + TrackLoader.getFileNameWithoutExt(selected.get(0), null);

                }
            } else {
                text = parentActivity.getResources().getString(R.string.holding_to_unzip_) + TrackLoader.getFileNameWithoutExt(selected.get(0), null);
            }

            detailLabel.setText(text);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
