package d.g.b.a.g.a;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.audio.convert.AbstractAudioConverter;
import app.tag.editor.AudioTagEditor;
import app.tagedit.cover.TagWriter;

import com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterNative;

import java.security.MessageDigest;

/**
 * The app's small static helpers, kept under the name its callers import: the tag writer and
 * converter factories, the image picker and the disk-cache key.
 */
public class qd {

    /**
     * A new tag reader/writer. AudioTagEditor is the one whose read methods TagEditorActivity
     * follows.
     */
    public static TagWriter c() {
        return new AudioTagEditor();
    }

    /**
     * A new converter for the native transcoder.
     */
    public static AbstractAudioConverter b() {
        return new AudioConverterNative();
    }

    /**
     * Opens the system image picker; the chosen image comes back to onActivityResult with
     * request code 147 and its Uri in the data.
     */
    public static void a(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 147);
    }

    /**
     * Disk-cache key for a text key: the MD5 of its UTF-8 bytes in lower-case hex, so any key
     * becomes a safe 32-character file name. Falls back to the key's hash code.
     */
    public static String b(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Logs an error with its cause.
     */
    public static void e(String message, Throwable t) {
        Log.e("qd", message, t);
    }
}
