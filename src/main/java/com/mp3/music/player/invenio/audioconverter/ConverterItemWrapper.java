/*
 * Gathers audio file paths from a selection and starts AudioConverterActivity with them for a
 * result, using request code 66. The list overload turns each entity into paths first;
 * initResultIntent writes one output path back under the same "paths" key.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.Intent;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;

import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.dialog.EntityList;

import java.util.ArrayList;

public class ConverterItemWrapper {

    public void callAudioConverterActivity(NeedPermissionActivity activity, EntityList<MediaEntity> item) {
        ArrayList<String> paths = new ArrayList<>();
        // An entity of type 3 contributes its own data path; any other entity is expanded through
        // the library's loadTracks, adding the path of each of its tracks in order.
        for (MediaEntity row: item) {
            if (row.type == 3) {
                paths.add(row.data);
            } else {
                for (MediaTrack t : RingtoneApplication.instance.library.loadTracks(row, null)) {
                    paths.add(t.data);
                }
            }
        }
        callAudioConverterActivity(activity, paths);
    }

    public void callAudioConverterActivity(NeedPermissionActivity activity, ArrayList<String> paths) {
        try {
            Intent intent = new Intent(activity , AudioConverterActivity.class);
            // The ArrayList is put as a serializable list extra under "paths".
            intent.putExtra("paths", paths);
            // Request code 66. Any exception while starting is reported to the user with a short
            // message.
            activity.startActivityForResult(intent,66);
        } catch (Exception e) {
            Toast.makeText(activity, "Unable to open the audio converter", Toast.LENGTH_SHORT).show();
        }
    }


    public void initResultIntent(Intent intent, String outputPath) {
        // Here "paths" carries a single String, not a list, so a reader must get it as a string
        // extra.
        intent.putExtra("paths", outputPath);
    }
}
