/*
 * Handles the two buttons of the lyrics result dialog built by LyricsDialog.showLyricsDialog,
 * acting on the mode that dialog was shown in. In mode 1 the process button saves the fetched text
 * on a background thread. It writes the text into the file's tags through TagWriter and, unless
 * that returns 3, also into the per-track cache file that LyricsLoader reads back. In mode 2 it
 * closes the dialog and reopens the search form. A progress dialog covers the save and is
 * dismissed from the UI thread when the save ends.
 */
package app.lyrics;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.reborn.R;

import d.g.b.a.g.a.qd;
import app.media.info.MediaTrack;
import app.tagedit.cover.TagWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LyricsButtonListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final MediaTrack song;
    public final int mode;
    public final String lyricsText;
    public final Button button;
    public final NeedPermissionActivity activity;
    public final LyricsDialog owner;

    public LyricsButtonListener(LyricsDialog owner, int mode, MediaTrack song, String lyricsText, NeedPermissionActivity activity, AlertDialog dialog, Button button) {
        this.owner = owner;
        this.mode = mode;
        this.song = song;
        this.lyricsText = lyricsText;
        this.activity = activity;
        this.dialog = dialog;
        this.button = button;
    }

    /**
     * Dispatches on the clicked view's id, so one instance serves both buttons. Mode 3 hides the
     * process button, and the inner switch has no case for it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_process: {
                switch (mode) {
                    // lyrics found online: store them in the tags, or in the cache file if that fails
                    case 1: {
                        // Tag writing and file I/O run on this thread so the UI thread stays free.
                        Thread saveLyricsThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileOutputStream out = null;
                                // Starts at 0, so when writeTags throws, the cache file is still
                                // written.
                                int tagResult = 0;
                                try {
                                    try {
                                        TagWriter _tr = qd.c();
                                        _tr.findTrackId(song.data);
                                        _tr.log.append("sl: ");
                                        tagResult = _tr.writeTags(song.data, song.sourceId, song.artist, "", song.title, "", "", lyricsText, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Any result other than 3, including a failed tag write, falls
                                    // back to the cache file keyed by the track path, where
                                    // LyricsLoader looks when the tags hold no lyrics.
                                    if (tagResult != 3) {
                                        try {
                                            File file = LyricsDialog.getCacheFile(owner, song.data);
                                            out = new FileOutputStream(file);
                                            // getBytes() uses the platform default charset, which
                                            // matches LyricsLoader reading the file through an
                                            // InputStreamReader with the default charset.
                                            out.write(lyricsText.getBytes());
                                            out.flush();
                                            out.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // This second close covers the path where write or
                                            // flush threw before the close in the try block.
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // If the activity is finishing or the result dialog has closed,
                                // the UI update is skipped and this thread leaves the progress
                                // dialog alone.
                                if (activity != null && !activity.isFinishing() && dialog.isShowing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.dismissProgressDialog();
                                            // After a save the button is hidden, so the dialog
                                            // offers no second save of the same text.
                                            button.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        });
                        saveLyricsThread.start();
                        // onClick runs on the UI thread, so the worker's dismiss, posted through
                        // runOnUiThread, cannot run before this show has finished.
                        activity.showProgressDialog(activity.getString(R.string.progress_dialog_wait), 0, null);
                    }  break;
                    // stored lyrics: search again
                    case 2: {
                        // Mode 2 closes the stored-lyrics view and goes back to the title and
                        // artist form for a new search.
                        dialog.dismiss();
                        owner.createEditDialog(activity, song);
                    } break;
                }
            } break;
            case R.id.button_cancel: {
                dialog.dismiss();
            } break;
        }
    }
}
