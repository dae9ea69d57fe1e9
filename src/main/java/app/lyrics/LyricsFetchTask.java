/*
 * Background worker that asks each provider in turn for lyrics and passes the outcome to
 * LyricsDialog.showLyricsDialog on the UI thread. It uses mode 1 with found text and mode 3 with a
 * message. It records the active provider in the owner so a cancel can disconnect it, and it
 * dismisses the progress dialog at the end unless the activity is finishing.
 */
package app.lyrics;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.media.info.MediaTrack;

public class LyricsFetchTask implements Runnable {
    public final NeedPermissionActivity activity;
    public final String title;
    public final String artist;
    public final MediaTrack song;
    public final LyricsDialog owner;

    public LyricsFetchTask(LyricsDialog owner, NeedPermissionActivity activity, String title, String artist, MediaTrack song) {
        this.owner = owner;
        this.activity = activity;
        this.title = title;
        this.artist = artist;
        this.song = song;
    }

    @Override
    public void run() {
        try {
            final String[] text = {activity.getString(R.string.lyrics_not_available)};
            // One-element arrays give the UI-thread Runnable effectively final holders whose
            // contents the loop can still change.
            final int[] mode = {3};
            // If the first provider returns "", the loop moves on to the second; text then gives
            // mode 1 and a break. "unhe" sets the no-connection message, leaves mode 3 and stops
            // without trying later providers. When cancelled is set, the loop breaks before any
            // fetch.
            for (LyricsSource provider: owner.providers) {
                if (!owner.cancelled) {
                    owner.currentSource = provider;
                    String lyricsText = owner.currentSource.fetchLyrics(title, artist);
                    if (lyricsText == null || lyricsText.isEmpty()) {
                        continue;
                    } else if (lyricsText.equals("unhe")) {
                        text[0] = activity.getString(R.string.no_connection);
                    } else {
                        text[0] = lyricsText;
                        mode[0] = 1;
                    }
                }
                break;
            }

            if (!owner.cancelled && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LyricsDialog.showLyricsDialog(owner, activity, song, title, text[0], mode[0]);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!activity.isFinishing()) {
                activity.dismissProgressDialog();
            }
        }
    }
}
