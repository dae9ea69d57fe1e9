/*
 * Loads saved lyrics for a track off the UI thread. It reads the track's tags through TagWriter
 * first, and, if those are empty, the cache file that LyricsDialog.buildCacheFile names for the
 * track path. On the UI thread it then dismisses the progress dialog and shows either the lyrics
 * in mode 2, with a search-again button, or the search form when nothing was found.
 */
package app.lyrics;

import com.mp3.music.player.invenio.NeedPermissionActivity;

import d.g.b.a.g.a.qd;
import app.media.info.MediaTrack;
import app.tagedit.cover.TagWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LyricsLoader implements Runnable {
    public final NeedPermissionActivity activity;
    public final MediaTrack song;
    public final LyricsDialog dialog;

    public LyricsLoader(LyricsDialog dialog, MediaTrack song, NeedPermissionActivity activity) {
        this.dialog = dialog;
        this.song = song;
        this.activity = activity;
    }

    @Override
    public void run() {
        String lyrics = "";

        try {
            TagWriter _tr = qd.c();
            _tr.findTrackId(song.data);
            lyrics = _tr.readLyrics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also taken when the tag read threw, since lyrics is still "".
        if (lyrics.isEmpty()) {
            File cacheFile = dialog.buildCacheFile(song.data);
            if (cacheFile.exists() && cacheFile.canRead()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        // Every line, the last one too, gets "\n" appended, so a file holding
                        // "a\nb" reads back as "a\nb\n".
                        sb.append(line).append("\n");
                    }
                    lyrics = sb.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // When the activity is finishing nothing is shown, and the progress dialog is not
        // dismissed here either.
        if (!activity.isFinishing()) {
            final String text = lyrics;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissProgressDialog();
                    if (text.isEmpty()) {
                        LyricsDialog.showEditDialog(dialog, activity, song);
                    } else {
                        LyricsDialog.showLyricsDialog(dialog, activity, song, song.title, text, 2);
                    }
                }
            });
        }
    }
}
