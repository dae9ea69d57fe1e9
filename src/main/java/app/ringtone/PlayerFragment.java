/*
 * Retained fragment that holds the editor's MediaPlayer, sound file and source path across
 * activity recreation. getMediaPlayer builds the player lazily from path, which must be set before
 * the first call, and starts asynchronous preparation. onPrepared then sets the static prepared
 * flag. onDestroy releases the player and drops the sound file.
 */
package app.ringtone;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile;

import java.io.IOException;

public class PlayerFragment extends Fragment implements MediaPlayer.OnPreparedListener {

    public MediaPlayer mediaPlayer;
    public static boolean prepared;
    public SoundFile soundFile;
    public String path, fileName;
    public Uri uri;

    public MediaPlayer getMediaPlayer(){
        if(mediaPlayer==null){
            mediaPlayer = new MediaPlayer();
            // Static, so this one flag is shared by every instance and is reset whenever a new
            // player is created.
            prepared = false;

            // Audio attributes are available from API 21; older devices use the stream-type call
            // instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            try {
                // If this throws IOException, the unprepared player is still stored and returned,
                // and prepared stays false.
                mediaPlayer.setDataSource(path);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mediaPlayer;
    }

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        // Keeps this instance, and with it the player and soundFile, through configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
    }

    @Override
    public void onDestroy() {
        soundFile = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
