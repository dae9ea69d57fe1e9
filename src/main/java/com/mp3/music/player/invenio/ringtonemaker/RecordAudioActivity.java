/*
 * Records microphone audio to an AMR file, lets the user replay, discard, rename and save it, then
 * offers to open the result in the sound editor. Clicks on one multifunction button drive
 * recordState through unprepared, recording, paused and playing. startRecording and stopRecording
 * move between the first two states, and a MediaPlayer covers playback. While recording, a
 * self-reposting handler message advances the timer each second, and RecordThread polls the
 * recorder's amplitude every 100 ms to swing the needle of the nested VisualizerView. Saving
 * applies any rename, registers the file as a LocalTrack and hands it back to the caller as the
 * activity result.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.media.info.EntityManager;
import app.media.info.LocalTrack;
import app.ringtone.RecordCompletionListener;
import app.ringtone.RecordErrorListener;
import app.ringtone.RecordFinishListener;
import app.ringtone.RecordPreparedListener;
import app.ringtone.RecordSaveListener;
import app.settings.ThemeConfig;
import app.media.ui.MediaFileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordAudioActivity extends NeedPermissionActivity
        implements View.OnClickListener {

    /**
     * Created in startRecording and released and nulled in stopRecording or after a failed start;
     * RecordThread reads it from another thread, so it can become null between polls.
     */
    public MediaRecorder recorder;
    public MediaPlayer player;
    /**
     * Holds the same key string that promptOpenEditor puts the file path under.
     */
    public static String recordPathExtra = "record_path";
    /**
     * fileName is the display name without extension; recordPath is where the recorder writes;
     * newRecordPath is set only by the rename dialog and applied to the file when saving.
     */
    public String fileName, newRecordPath, recordPath;
    public TextView timerView, filePathView;
    public View buttonHolder;
    public VisualizerView visualizer;
    public Button discardButton, doneButton;
    public View multifunctionalButton;
    /**
     * One of the RECORD_STATE constants; every click and lifecycle handler branches on it, and
     * updateButtonIcon maps it to an icon.
     */
    public int recordState = RECORD_STATE_UNPREPARED;
    /**
     * Wall-clock start set in startRecording; elapsedTime is computed from it at stop and becomes
     * the saved track's duration.
     */
    public long recordStartTime = 0;
    public long elapsedTime = 0;
    public RecordThread recordThread;

    /**
     * Tick handler for the recording timer: message 1111 carries the elapsed milliseconds in arg1
     * and reposts itself one second later with arg1 raised by 1000, so the shown time counts ticks
     * rather than reading the clock.
     */
    public Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Once the state leaves RECORDING, a tick still in the queue is dropped and no further
            // tick is posted.
            if (recordState != RECORD_STATE_RECORDING) {
                return;
            }
            switch (msg.what) {
                case 1111:
                    int milliSecond = msg.arg1;
                    // For arg1 = 3725000: totalSecond 3725, hour 1, minute 2, second 5, giving
                    // 01:02:05 left to right or 05:02:01 right to left; the hour field appears
                    // only when hour > 0.
                    int totalSecond = milliSecond / 1000;
                    int hour = totalSecond / (60 * 60);
                    int minute = totalSecond / 60 % 60;
                    int second = totalSecond % 60;

                    // Right-to-left applies when either the app's own config or the system layout
                    // says so; the fields are then written seconds first.
                    if ((config.hasLayoutDirection() && config.isRightToLeft())
                            || getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        timerView.setText((second < 10 ? "0" + second : second) + ":"
                                + (minute < 10 ? "0" + minute : minute)
                                + (hour > 0 ? (hour >= 10 ? ":" : ":0") + hour : ""));
                    } else {
                        timerView.setText((hour > 0 ? (hour >= 10 ? hour : "0" + hour) + ":" : "")
                                + (minute < 10 ? "0" + minute : minute) + ":"
                                + (second < 10 ? "0" + second : second));
                    }
                    uiHandler.sendMessageDelayed(Message.obtain(uiHandler, 1111, milliSecond + 1000, 0), 1000);
            }
        }
    };

    /**
     * Background poller that turns the recorder's peak amplitude into a needle angle ten times a
     * second; it ends when interrupted, either through the loop test or because wait throws.
     */
    public class RecordThread extends Thread {
        public RecordThread() {
            super("R A T");
        }

        public void run() {
            while (!isInterrupted()) {
                // The shared field is copied once so a concurrent stopRecording nulling it cannot
                // strike between the check and the call; amp then stays 0, which parks the needle
                // at the arc start.
                MediaRecorder currentRecorder = recorder;
                double amp = 0;
                if (currentRecorder != null) {
                    try {
                        amp = currentRecorder.getMaxAmplitude();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // getMaxAmplitude ranges from 0 to 32767 and is scaled so full scale sweeps the
                // whole arc: 32767 gives 4.712 and 16384 about 2.356, before the start offset is
                // added.
                final float rotate = (float) (amp * 4.71238899230957 / 32767);
                // View changes must happen on the UI thread, so the angle is posted there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // offset to the start of the dial arc
                        visualizer.setRotateDegree(rotate + (float) 2.3561944901923448);
                    }
                });
                // A timed wait on the thread's own monitor gives the 100 ms poll interval; an
                // interrupt wakes it with an exception, which breaks the loop.
                synchronized (RecordThread.this) {
                    try {
                        wait(100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes whatever the recorder wrote at the current recordPath; a missing file is ignored.
     */
    public final void deleteRecording() {
        File file = new File(recordPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Mic icon when no recording exists, stop while recording, pause while playing, play when a
     * finished recording is ready.
     */
    public final void updateButtonIcon() {
        switch (recordState) {
            case RECORD_STATE_UNPREPARED:
                multifunctionalButton.setBackground(RingtoneApplication.instance.getThemeDrawable(R.drawable.ic_mic_black));
                break;
            default:
                multifunctionalButton.setBackground(RingtoneApplication.instance.getThemeDrawable(R.drawable.ic_mic_black));
                break;
            case RECORD_STATE_RECORDING:
                multifunctionalButton.setBackground(RingtoneApplication.instance.getThemeDrawable(R.drawable.ic_stop_black));
                break;
            case RECORD_STATE_PLAYING:
                multifunctionalButton.setBackground(RingtoneApplication.instance.getThemeDrawable(R.drawable.ic_pause_black));
                break;
            case RECORD_STATE_PAUSED:
                multifunctionalButton.setBackground(RingtoneApplication.instance.getThemeDrawable(R.drawable.ic_play_arrow_black));
                break;
        }
    }

    /**
     * Inflates the layout and rebinds every view field and click listener; it runs from onCreate
     * and again on configuration change, so the timer text resets to 00:00 and the icon is
     * reapplied from recordState.
     */
    public final void initViews() {
        setContentView(R.layout.record_layout);
        visualizer = (VisualizerView) findViewById(R.id.gaugeView2);
        // Mirroring the gauge horizontally makes the needle sweep from the other side in
        // right-to-left layouts.
        if ((config.hasLayoutDirection() && config.isRightToLeft()) || getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            visualizer.setRotationY(180);
        }
        timerView = (TextView) findViewById(R.id.chronometer);
        timerView.setText("00:00");
        timerView.setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryColor);
        timerView.setTextColor(RingtoneApplication.instance.themeConfig.whiteColor);
        multifunctionalButton = findViewById(R.id.multifunctional_button);
        updateButtonIcon();
        multifunctionalButton.setOnClickListener(this);
        discardButton = (Button) findViewById(R.id.btn_discard);
        discardButton.setOnClickListener(this);
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        buttonHolder = findViewById(R.id.btn_holder);
        filePathView = (TextView) findViewById(R.id.file_path);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Request code 10 is the microphone request made from onClick; a denial leads to a dialog
        // pointing to the app's settings.
        if (requestCode == 10) {
            new RingtoneItemWrapper(this).showAppDetailSettingsDialog(R.string.dialog_msg_access_to_micro);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Code 10 resumes the recording that was waiting on microphone permission; code 3 resumes
        // saving.
        switch (requestCode) {
            case 3:
                saveRecording();
                break;
            case 10:
                startRecording();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited launching flag skips all further setup when set.
        if (launching) return;
        setTheme(RingtoneApplication.instance.getThemeNoActionBar());
        if (config.hasLayoutDirection()) {
            getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? 1 : 0);
        }
        // Without storage access the activity finishes and no views are inflated, which is why
        // filePathView is null-checked below.
        if (!checkStoragePermission(false)) {
            releaseAndFinish();
        } else {
            // The timestamped default name, "Recording" followed by fourteen date-time digits,
            // keeps each session's file distinct; the file goes in a Recording folder on external
            // storage.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            fileName = "Recording" + formatter.format(curDate);
            File recFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Recording");
            if (!recFolder.exists()) {
                recFolder.mkdir();
            }
            recordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Recording" + File.separator + this.fileName + ".amr";
            recordState = RECORD_STATE_UNPREPARED;
            initViews();
            filePathView.setText(fileName);
            filePathView.setOnClickListener(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(application.themeConfig.primaryDarkColor);
        }
        // An ad is shown 2 seconds after creation and a full-screen ad is scheduled at 8 seconds;
        // both are posted on a view, so they run on the UI thread.
        if (filePathView != null) {
            filePathView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAfterDelay(RecordAudioActivity.this);
                }
            }, 2000);
            filePathView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleFullScreenAd();
                }
            }, 8000);
        }
    }

    public static void refreshAfterDelay(RecordAudioActivity recAct) {
        recAct.showAds();
    }

    /**
     * Applies a pending rename, registers the file, scans it into the media store and asks whether
     * to open it in the editor.
     */
    public final void saveRecording() {
        File file = new File(recordPath);
        // A rename from the dialog only takes effect here; recordPath and file are then pointed at
        // the new name, so everything below uses it.
        if (file.exists() && newRecordPath != null) {
            file.renameTo(new File(newRecordPath));
            recordPath = newRecordPath;
            file = new File(recordPath);
        }
        // If the target directory is not writable, SD card access is requested instead of saving.
        if (MediaFileUtils.canWriteDirectory(recordPath)) {
            showTitledProgressDialog(getString(R.string.progress_dialog_saving));
            // The id is derived from the file's modification time and path, and durationMs is the
            // wall-clock time between start and stop.
            final LocalTrack track = new LocalTrack(
                    EntityManager.getInstance().buildId(file.lastModified(), recordPath),
                    fileName, recordPath);
            track.durationMs = elapsedTime;
            track.album = fileName;
            try {
                // The track is inserted through a class looked up by name and a reflective call;
                // any failure, including the class being absent, is swallowed so the save still
                // completes.
                Class<?> wrapperClass = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                Object wrapper = wrapperClass.newInstance();
                Method insertMethod = wrapperClass.getDeclaredMethod("insertTrack", LocalTrack.class);
                insertMethod.invoke(wrapper, track);
            } catch (Exception e) {
            }
            // Scanning makes the new file visible to the media store and to other apps.
            MediaScannerConnection.scanFile(this, new String[]{recordPath}, null, null);
            dismissProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    promptOpenEditor(RecordAudioActivity.this, track);
                }
            });
        } else {
            requestSdCardAccess();
        }
    }

    /**
     * The result intent carries the track under RET and the path under record_path. It is set
     * before the dialog, so the caller receives RESULT_OK whichever button is pressed, and the
     * dialog cannot be dismissed without choosing.
     */
    public static void promptOpenEditor(final RecordAudioActivity activity, final LocalTrack track) {
        final Intent intent = new Intent(activity, AudioListActivity.class);
        intent.putExtra("RET", track);
        intent.putExtra("record_path", activity.recordPath);
        activity.setResult(Activity.RESULT_OK, intent);
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setCancelable(false);
        adb.setMessage("Do you want to open your recording in sound editor?");
        adb.setPositiveButton(R.string.button_yes, new RecordSaveListener(activity, intent));
        adb.setNegativeButton(R.string.button_no, new RecordFinishListener(activity));
        adb.show();
    }

    /**
     * Starts a new recording only from the unprepared state; any other state resets to unprepared
     * with a toast, so the next press can start over.
     */
    public final void startRecording() {
        if (recordState == RECORD_STATE_UNPREPARED) {
            if (recorder == null) {
                recorder = new MediaRecorder();
            }
            // AMR-NB at a 44100 sample rate is tried first; if prepare or start throws, the
            // recorder is reset and reconfigured with the device's default format and encoder.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(16);
            recorder.setOutputFile(recordPath);
            try {
                recorder.prepare();
                recorder.start();
            } catch (Exception ex) {
                ex.printStackTrace();
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(16);
                recorder.setOutputFile(recordPath);
                try {
                    recorder.prepare();
                    recorder.start();
                } catch (Exception ignored) {
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                    Toast.makeText(this, "Recording failed, please, try again", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The first tick is queued with 0 ms. Because this runs on the UI thread, the handler
            // sees it only after recordState is set to RECORDING below; otherwise it would drop
            // the tick.
            uiHandler.obtainMessage(1111, 0, 0).sendToTarget();
            recordThread = new RecordThread();
            recordThread.start();
            recordState = RECORD_STATE_RECORDING;
            recordStartTime = System.currentTimeMillis();
            updateButtonIcon();
        } else {
            recordState = RECORD_STATE_UNPREPARED;
            updateButtonIcon();
            Toast.makeText(this, "Wrong recorder state, please, try again", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stops the poller and timer, releases the recorder, swaps the gauge for the discard and done
     * buttons, and moves to the paused state, meaning a recording is ready to play or save.
     */
    public final void stopRecording() {
        if (recordState == RECORD_STATE_RECORDING) {
            if (recordThread != null && !recordThread.isInterrupted()) {
                recordThread.interrupt();
            }
            // Each teardown step has its own try, so a throwing stop, as MediaRecorder does when
            // no data was captured, still lets reset and release run.
            try {
                recorder.stop();
            } catch (Exception ex) {
            }
            try {
                recorder.reset();
            } catch (Exception ex) {
            }
            try {
                recorder.release();
            } catch (Exception ex) {
            }
            recorder = null;
            // Removing queued ticks freezes the timer on its last value.
            uiHandler.removeCallbacksAndMessages(null);
            visualizer.setRotateDegree(VisualizerView.RESET_ANGLE);
            visualizer.setVisibility(View.GONE);
            buttonHolder.setVisibility(View.VISIBLE);
            recordState = RECORD_STATE_PAUSED;
            // Measured from the wall clock, independent of the tick count shown in the timer.
            elapsedTime = System.currentTimeMillis() - recordStartTime;
            updateButtonIcon();
        } else {
            recordState = RECORD_STATE_UNPREPARED;
            updateButtonIcon();
            Toast.makeText(this, "Wrong recorder state, please, try again", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Releases the player if there is one and returns to the paused state, so the next press
     * replays; with no player the state is left as it is.
     */
    public final void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            try {
                player.reset();
            } catch (Exception ex) {
            }
            try {
                player.release();
            } catch (Exception ex) {
            }
            player = null;
            recordState = RECORD_STATE_PAUSED;
            updateButtonIcon();
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out discards the file and cancels the result.
        deleteRecording();
        setResult(Activity.RESULT_CANCELED, new Intent(this, AudioListActivity.class));
        if (recordThread != null && !recordThread.isInterrupted()) {
            recordThread.interrupt();
        }
        super.onBackPressed();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Discard deletes the file but keeps fileName and recordPath, so the next recording
            // overwrites the same path; the gauge is shown again.
            case R.id.btn_discard:
                deleteRecording();
                if (player != null) {
                    stopPlayback();
                }
                visualizer.setVisibility(View.VISIBLE);
                buttonHolder.setVisibility(View.GONE);
                recordState = RECORD_STATE_UNPREPARED;
                updateButtonIcon();
                break;
            case R.id.btn_done:
                saveRecording();
                break;
            case R.id.multifunctional_button:
                switch (recordState) {
                    case RECORD_STATE_RECORDING:
                        stopRecording();
                        break;
                    case RECORD_STATE_PAUSED:
                        // Replay builds a fresh player, prepares it asynchronously and hands the
                        // prepared, completion and error events to the listener classes;
                        // exceptions from setDataSource or prepareAsync are only logged.
                        player = new MediaPlayer();
                        try {
                            player.setDataSource(recordPath);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        player.setOnPreparedListener(new RecordPreparedListener(this));
                        player.setOnCompletionListener(new RecordCompletionListener(this));
                        player.setOnErrorListener(new RecordErrorListener(this));
                        try {
                            player.prepareAsync();
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case RECORD_STATE_PLAYING:
                        stopPlayback();
                        break;
                    // default falls through to the unprepared case, so any unknown state also
                    // starts a recording.
                    default:
                    case RECORD_STATE_UNPREPARED:
                        // Before Android 6 the install-time grant suffices; from then on a missing
                        // microphone grant triggers request code 10, which onPermissionGranted or
                        // onPermissionDenied handles.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(RecordAudioActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
                            } else {
                                startRecording();
                            }
                        } else {
                            startRecording();
                        }
                        break;
                }
                break;
            case R.id.file_path:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.drdown_menu_item_rename));
                final EditText input = new EditText(this);
                input.setText(fileName);
                input.setFocusable(true);
                alert.setView(input);
                alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Empty input keeps the old name. The new path sits directly under the
                        // external storage root, not in the Recording folder, and the file moves
                        // only when saveRecording runs.
                        String retrieved = input.getText().toString();
                        if (retrieved == null || retrieved.length() <= 0) {
                            return;
                        }
                        fileName = retrieved;
                        newRecordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName + ".amr";
                        filePathView.setText(fileName);
                    }
                });
                alert.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
                break;
        }
    }

    /**
     * Rebuilds the views on a handled configuration change while keeping the recorder, player and
     * state fields; the file name label is restored by hand.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initViews();
        filePathView.setText(fileName);
        filePathView.setOnClickListener(this);
    }

    @Override
    public String getAdPlacement() {
        return "SR";
    }

    @Override
    public void onDestroy() {
        // Stops whatever is active, so the recorder or player is released before destruction, then
        // interrupts the poller in case it still runs.
        if (recordState == RECORD_STATE_PLAYING) {
            if (player != null) {
                stopPlayback();
                recordState = RECORD_STATE_UNPREPARED;
            }
        } else if (recordState == RECORD_STATE_RECORDING) {
            stopRecording();
        }
        if (recordThread != null && !recordThread.isInterrupted()) {
            recordThread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Gauge made of two stacked children: DialView draws the static arc and hub and stores the
     * geometry in the outer fields, and PointerView reads those fields together with angle to draw
     * the needle; setRotateDegree redraws only the needle.
     */
    public static class VisualizerView
            extends RelativeLayout {

        public View pointerView;
        public float angle;
        public float radius;
        public float pointerSize;
        public float viewWidth;
        public float viewHeight;
        public int primaryColor;
        public int gradientStartColor;
        public int gradientEndColor;
        public int secondaryColor;
        public Paint paint;

        public VisualizerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            ThemeConfig config = RingtoneApplication.instance.themeConfig;
            gradientStartColor = config.primaryLightColor;
            gradientEndColor = config.primaryDarkColor;
            secondaryColor = config.accentColor;
            primaryColor = getResources().getColor(R.color.recorder_pointer_line);
            angle = RESET_ANGLE;
            paint = new Paint();
            RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(new DialView(context), relLayParams);
            addView(pointerView = new PointerView(context), relLayParams);
        }

        public void setRotateDegree(float angle) {
            this.angle = angle;
            pointerView.invalidate();
        }

        /**
         * Sentinel angle; PointerView replaces it with the arc start when drawing.
         */
        public static final float RESET_ANGLE = 555555;

        public final class DialView extends View {

            public DialView(Context context) {
                super(context);
            }

            public void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                viewWidth = getWidth();
                viewHeight = getHeight();
                // For a 400 px wide view: radius 100, stroke 50 and pointerSize about 16.7; the
                // rect is inset by half the stroke, so the band spans radii 50 to 100 around the
                // center.
                radius = viewWidth / 4;
                pointerSize = radius / 6;
                float angleDeg = 270;
                float strokeWidth = radius / 2;
                float circleLeft = viewWidth / 2 - radius;
                float circleTop = viewHeight / 2 - radius;
                RectF mCircleRect = new RectF(circleLeft + strokeWidth / 2, circleTop + strokeWidth / 2, circleLeft + 2 * radius - strokeWidth / 2, circleTop + 2 * radius - strokeWidth / 2);
                // The gradient center sits below the circle center by radius times √2/2, the
                // height of the arc's two ends at 135 and 45 degrees.
                float yShiftAutodetectGradient = circleTop + radius + (float) (Math.sqrt(2) * radius / 2);
                Paint mLinePaint;
                mLinePaint = new Paint();
                SweepGradient mShader = new SweepGradient(mCircleRect.centerX(), yShiftAutodetectGradient, gradientStartColor, gradientEndColor);
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setStrokeWidth(strokeWidth);
                mLinePaint.setShader(mShader);
                mLinePaint.setAntiAlias(true);
                // Starting at 135 degrees and sweeping 270 clockwise leaves the bottom quarter
                // open, matching the needle's 3π/4 start in radians.
                canvas.drawArc(mCircleRect, angleDeg / 2, angleDeg, false, mLinePaint);
                // paint is replaced here and left in fill style, and PointerView reuses it, so the
                // needle is filled with the same settings.
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                // Draw pointer hub in center
                paint.setColor(primaryColor);
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, pointerSize, paint);
                // Draw inner dot in center
                paint.setColor(secondaryColor);
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, pointerSize / 2, paint);
            }
        }

        public final class PointerView extends View {
            public PointerView(Context context) {
                super(context);
            }

            public void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // RESET_ANGLE lies far outside the 3π/4 to 9π/4 range the amplitude path can produce, so
                // it can only mean a reset. It snaps the needle back to the arc start at 3π/4
                // (135°).
                if (angle == RESET_ANGLE) {
                    angle = (float) (Math.PI * 3 / 4);
                }
                // The needle tip lies on the outer edge of the band, radius away from the center
                // in the direction of angle; because y grows downward, a growing angle turns
                // clockwise, as the arc does.
                float x = (float) (radius * Math.cos(angle)) + viewWidth / 2;
                float y = (float) (radius * Math.sin(angle)) + viewHeight / 2;

                float startPointX, startPointY;
                // The base points sit pointerSize away on either side, perpendicular to the
                // needle, so the triangle's base equals the hub's diameter.
                startPointX = viewWidth / 2 + pointerSize * (float) Math.cos(angle + Math.PI / 2);
                startPointY = viewHeight / 2 + pointerSize * (float) Math.sin(angle + Math.PI / 2);
                float endPointX, endPointY;
                endPointX = viewWidth / 2 + pointerSize * (float) Math.cos(angle - Math.PI / 2);
                endPointY = viewHeight / 2 + pointerSize * (float) Math.sin(angle - Math.PI / 2);

                Path myPath = new Path();
                myPath.setFillType(Path.FillType.EVEN_ODD);
                myPath.moveTo(startPointX, startPointY);
                myPath.lineTo(x, y);
                myPath.lineTo(endPointX, endPointY);
                myPath.close();

                paint.setColor(primaryColor);
                canvas.drawPath(myPath, paint);
            }
        }
    }

    /**
     * The state codes are only compared for identity; unprepared means no usable recording, and
     * paused means a finished recording awaits replay or save.
     */
    private static final int RECORD_STATE_UNPREPARED = 3;
    private static final int RECORD_STATE_RECORDING = 1;
    private static final int RECORD_STATE_PLAYING = 2;
    private static final int RECORD_STATE_PAUSED = 4;
}
