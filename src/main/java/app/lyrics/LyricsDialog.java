/*
 * Drives the lyrics feature: a title and artist form, a background search across the providers in
 * order, and a result dialog with a save or search-again button. One instance's fields are shared
 * with worker threads. LyricsFetchTask sets currentSource and reads cancelled, while onClick sets
 * cancelled and disconnects the active source's connection. startLyricsSearch hands this object to
 * showProgressDialog. The class also derives the cache file path that LyricsButtonListener writes
 * and LyricsLoader reads.
 */
package app.lyrics;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.tageditor.TagEditorActivity;

import d.g.b.a.g.a.qd;
import app.media.info.MediaTrack;
import app.tagedit.cover.TagWriter;
import app.ui.menu.DialogShowListener;

import java.io.File;
import java.util.UUID;

public class LyricsDialog implements DialogInterface.OnClickListener {
    public LyricsSource currentSource;
    /**
     * Order matters: LyricsFetchTask asks these in array order and stops at the first one that
     * returns non-empty text.
     */
    public final LyricsSource[] providers = new LyricsSource[] {
            new LyricsSearcher()
            ,new GeniusLyricsSource()
    };
    /**
     * Once set, this stays true until refreshLyrics resets it. While it is true, LyricsFetchTask
     * asks no provider and shows no result.
     */
    public boolean cancelled = false;
    /**
     * A shared instance, so its cancelled flag and currentSource are shared by every caller that
     * uses it.
     */
    public static final LyricsDialog DEFAULT = new LyricsDialog();
    public LyricsDialog() {
    }

    public static File getCacheFile(LyricsDialog dialog, String path) {
        return dialog.buildCacheFile(path);
    }

    /**
     * Setting cancelled before the disconnect means that, whatever fetchLyrics then returns,
     * LyricsFetchTask tries no further provider and skips the result dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        cancelled = true;
        if (currentSource != null && currentSource.connection != null) {
            currentSource.connection.disconnect();
        }
    }

    public static void showEditDialog(LyricsDialog dialog, NeedPermissionActivity activity, MediaTrack song) {
        dialog.createEditDialog(activity, song);
    }

    public final void createEditDialog(NeedPermissionActivity activity, MediaTrack song) {
        LayoutInflater factory = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View dialogView = factory.inflate(R.layout.lyrics_prepare_layout, null);
        EditText artistHolder = dialogView.findViewById(R.id.artist_holder);
        EditText titleHolder = dialogView.findViewById(R.id.title_holder);
        // A track whose artist is "<unknown>" starts with an empty artist field instead of that
        // text.
        if (song.artist.equals("<unknown>")) {
            artistHolder.setText("");
        } else {
            artistHolder.setText(song.artist);
        }
        titleHolder.setText(song.title);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String dialogTitle = activity.getString(R.string.menu_lyrics);
        builder.setTitle(dialogTitle);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.button_cancel, null);
        // The empty handler only makes the button appear. The real handler is set in onShow,
        // because AlertDialog's own click handling would close the form even when the title is
        // empty.
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new EditDialogShowListener(this, dialog, dialog, titleHolder, activity, song, artistHolder));
        // Skipped for a finishing activity, whose window can no longer host a new dialog.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when the activity is null or finishing. Otherwise the fetch thread starts and
     * this dialog object is passed to the progress dialog.
     */
    public static void startLyricsSearch(LyricsDialog dialog, NeedPermissionActivity activity, MediaTrack song, String artist, String title) {
        if (activity != null && !activity.isFinishing()) {
            new Thread(new LyricsFetchTask(dialog, activity, title, artist, song)).start();
            activity.showProgressDialog(activity.getString(R.string.progress_dialog_wait), 0, dialog);
        }
    }

    // mode 1: lyrics found online (can be saved), 2: stored lyrics (can be searched again), 3: nothing found
    public static void showLyricsDialog(LyricsDialog dialog, NeedPermissionActivity activity, MediaTrack song, String title, String lyricsText, int mode) {
        // TagEditorActivity shows the text inline, so mode and title are not used on that path.
        if (activity instanceof TagEditorActivity) {
            ((TagEditorActivity)activity).showLyrics(lyricsText, true);
        } else {
            LayoutInflater factory = LayoutInflater.from(activity);
            @SuppressLint("InflateParams") View dialogView = factory.inflate(R.layout.lyrics_main_layout, null);
            TextView lyricsContainer = dialogView.findViewById(R.id.lyrics);
            lyricsContainer.setText(lyricsText);

            Button switchButton = dialogView.findViewById(R.id.button_process);
            // Mode 3 hides only the process button; the cancel button always stays.
            switch (mode) {
                case 1: {
                    switchButton.setText(R.string.button_save);
                } break;
                case 2: {
                    switchButton.setText(R.string.drawer_refresh_all_music_data);
                } break;
                case 3: {
                    switchButton.setVisibility(View.GONE);
                } break;
            }
            Button cancelButton = dialogView.findViewById(R.id.button_cancel);
            cancelButton.setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
            switchButton.setTextColor(RingtoneApplication.instance.themeConfig.accentColor);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setView(dialogView);
            builder.setCancelable(true);
            AlertDialog dialog_interface = builder.create();

            // One listener serves both buttons and carries this LyricsDialog as its owner, which
            // mode 2 uses to reopen the form.
            LyricsButtonListener clickListener = new LyricsButtonListener(dialog, mode, song, lyricsText, activity, dialog_interface, switchButton);
            cancelButton.setOnClickListener(clickListener);
            switchButton.setOnClickListener(clickListener);

            dialog_interface.show();
        }
    }

    /**
     * The name is a name-based UUID of the path bytes, so the same path always maps to the same
     * file; two calls with "/music/a.mp3" give one name. The no-backup directory is used from API
     * 21, and the plain files directory below that. Nothing is created on disk here.
     */
    public final File buildCacheFile(String path) {
        File filepath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filepath = RingtoneApplication.instance.getNoBackupFilesDir();
        } else {
            filepath = RingtoneApplication.instance.getFilesDir();
        }
        return  new File(filepath.getAbsolutePath() + "/" + UUID.nameUUIDFromBytes(path.getBytes()));
    }

    /**
     * Clears cancelled before anything else, and returns without reading anything when song is
     * null. With showDialog true, the lyrics read from the tags are not used and the search form
     * opens instead.
     */
    public void refreshLyrics(TagEditorActivity activity, MediaTrack song, boolean showDialog) {
        cancelled = false;
        if (song == null) {
            return;
        }
        String lyrics = "";
        try {
            TagWriter _tr = qd.c();
            _tr.findTrackId(song.data);
            lyrics = _tr.readLyrics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showDialog) {
            showEditDialog(this, activity, song);
        } else {
            activity.showLyrics(lyrics, false);
        }
    }

    /**
     * Wires the search form's OK button once the dialog is on screen, keeping the fields and track
     * that the click handler needs.
     */
    private static final class EditDialogShowListener extends DialogShowListener {
        private final AlertDialog dialog;
        private final EditText titleHolder;
        private final NeedPermissionActivity activity;
        private final MediaTrack song;
        private final EditText artistHolder;
        private final LyricsDialog owner;

        public EditDialogShowListener(LyricsDialog owner, AlertDialog alertDialog, AlertDialog dialog
                , EditText titleHolder, NeedPermissionActivity activity
                , MediaTrack song, EditText artistHolder) {
            super(alertDialog);
            this.owner = owner;
            this.dialog = dialog;
            this.titleHolder = titleHolder;
            this.activity = activity;
            this.song = song;
            this.artistHolder = artistHolder;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            super.onShow(dialogInterface);
            // getButton only returns a button after the dialog is shown, which is why the listener
            // is attached here rather than at build time.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new EditDialogOkListener(this));
        }

        private static final class EditDialogOkListener implements View.OnClickListener {
            private final EditDialogShowListener listener;

            public EditDialogOkListener(EditDialogShowListener listener) {
                this.listener = listener;
            }

            @Override
            public void onClick(View view) {
                // The empty check uses the trimmed title, while the search gets both fields' text
                // as typed; the artist may be empty.
                String title = listener.titleHolder.getText().toString().trim();
                if (title.isEmpty()) {
                    listener.titleHolder.setError(listener.activity.getString(R.string.error_edit_field_is_required));
                } else {
                    startLyricsSearch(listener.owner, listener.activity, listener.song, listener.artistHolder.getText().toString(), listener.titleHolder.getText().toString());
                    // The form closes only after the search thread and its progress dialog have
                    // started.
                    listener.dialog.dismiss();
                }
            }
        }
    }
}
