/*
 * When its view is tapped, calls CopyPasteHolder.reset on the holder given at construction, the
 * same call the paste button makes when nothing is stashed.
 */
package app.explorer.ui;

import android.view.View;

import com.mp3.music.player.invenio.fileexplorer.CopyPasteHolder;

/** Resets the copy/paste holder on click */
public class HolderClearClickListener implements View.OnClickListener {

    public final CopyPasteHolder holder;

    public HolderClearClickListener(CopyPasteHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        CopyPasteHolder.reset(holder);
    }
}
