/*
 * Background thread that exports the editor's selected region. It waits until the activity stops
 * loading, then converts the region's pixel bounds to seconds and frames and tries to write an
 * .m4a file. If that write throws, it retries the same frames as a .wav file. Finally it sets
 * RESULT_OK and posts saveToMediaStore, with the title, path and rounded duration, to the UI
 * thread.
 */
package app.ringtone;

import android.app.Activity;
import android.os.Environment;

import com.mp3.music.player.invenio.ringtonemaker.AudioEditorActivity;

import java.io.File;

public class AudioSaveThread extends Thread{

    public final AudioEditorActivity activity;
    public final CharSequence title;

    public AudioSaveThread(AudioEditorActivity activity, CharSequence title) {
        this.activity=activity;
        this.title=title;
    }

    @Override
    public void run() {


        // Polls every 100 ms because soundFile is copied from the data fragment only once loading
        // has finished. An interrupt is logged and polling carries on.
        while (activity.loading) {
            try {
                Thread.sleep(100);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

        activity.soundFile = activity.dataFragment.soundFile;
        final double startTime = activity.mainWaveform.pixelsToSeconds(activity.mainRegion.start);
        final double endTime = activity.mainWaveform.pixelsToSeconds(activity.mainRegion.end);
        final int startFrame = AudioEditorActivity.secondsToFrames(activity, startTime);
        final int endFrame = AudioEditorActivity.secondsToFrames(activity, endTime);
        // Whole seconds, rounded half up: a region from 1.2 s to 4.8 s gives (int)(3.6 + 0.5) = 4.
        final int duration = (int) (endTime - startTime + 0.5);

        String outPath = AudioEditorActivity.buildOutputPath(activity, title, ".m4a");
        // If buildOutputPath returns null, the thread ends with nothing written and no result set.
        if(outPath==null)return;
        File outFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "New Folder");
        if (!outFolder.exists()) outFolder.mkdirs();
        File outputFile = new File(outPath);

        // Becomes true when the AAC write fails, which selects the WAV fallback below. Any partial
        // .m4a file is deleted first.
        Boolean result=false;
        try {
            activity.soundFile.saveAac(outputFile, startFrame, endFrame - startFrame);
        }catch (Exception e){
            if (outputFile.exists()) outputFile.delete();
            result=true;
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is not an Exception, so it needs its own catch. It is handled the
            // same way, plus a garbage-collection request.
            System.gc();
            if (outputFile.exists()) outputFile.delete();
            result=true;
        }

        if(result){
            outPath = AudioEditorActivity.buildOutputPath(activity, title, ".wav");
            if(outPath==null)return;
            else outputFile = new File(outPath);

            try {
                activity.soundFile.saveWav(outputFile, startFrame, endFrame - startFrame);
            }catch (Exception e1){
                // On a WAV failure the progress dialog is closed and the partial file removed. The
                // steps below still run.
                activity.dismissProgressDialog();
                if (outputFile.exists()) outputFile.delete();
            }
        }
        activity.setResult(Activity.RESULT_OK);

        // Final copy so the Runnable can capture it. It holds whichever path was built last, .m4a
        // or .wav.
        final String savedPath = outPath;
        final Runnable save = new Runnable() {
            @Override
            public void run() {
                AudioEditorActivity.saveToMediaStore(activity, title, savedPath, duration);
            }
        };
        activity.runOnUiThread(save);
    }
}
