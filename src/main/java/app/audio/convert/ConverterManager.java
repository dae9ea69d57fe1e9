/*
 * Process-wide coordinator for batch conversion. It keeps a template converter and the selected
 * files, turns each file into a ConversionTask with its own cloned converter, and starts or binds
 * ConverterService so its ConverterThread can work through the tasks list. Once the service is
 * ready, the setup activity is swapped for ConvertListActivity, and progress reaches that screen
 * through ProgressUpdateTask. release tears this all down and clears the singleton.
 */
package app.audio.convert;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dialog.TrackLoader;
import app.settings.AppSettings;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.AudioConverterActivity;
import com.mp3.music.player.invenio.audioconverter.ConvertListActivity;
import com.mp3.music.player.invenio.audioconverter.ConverterService;
import com.mp3.music.player.invenio.audioconverter.converterfactory.AudioConverterNative;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConverterManager {
    public AbstractAudioConverter converter;
    public ConverterService service;
    public AudioConverterActivity activity;
    public ConvertListActivity listActivity;
    public String[] files;
    public boolean stopped = false;
    public int activeIndex = 0;
    /**
     * Set when bindService is called, so release can unbind even before onServiceConnected has
     * stored the service.
     */
    private boolean bindRequested = false;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ConverterService.ConverterBinder binder = (ConverterService.ConverterBinder) service;
            ConverterManager.this.service = binder.service;
            // Starts the service's worker thread only if none is attached yet, so a second
            // connection does not start a second thread.
            if (binder.service.convertThread == null) {
                (binder.service.convertThread = binder.service.new ConverterThread()).start();
            }
            Activity activity = ConverterManager.this.activity;
            if (activity != null && !activity.isFinishing()) {
                ConverterManager.this.activity.dismissProgressDialog();
                Intent intent = new Intent(ConverterManager.this.activity, ConvertListActivity.class);
                ConverterManager.this.activity.startActivity(intent);
                ConverterManager.this.activity.finish();
                // Clearing activity stops startConversion's screen switch from being repeated on a
                // later connection.
                ConverterManager.this.activity = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ConverterManager.this.service = null;
        }
    };

    //save each converter state
    public List<ConversionTask> tasks;

    public ConversionTask currentTask = null;

    public static ConverterManager instance;

    public static ConverterManager getInstance() {
        // Created lazily; since release sets instance to null, the next call builds a fresh
        // manager with an empty task list.
        if (instance == null) {
            instance = new ConverterManager();
        }
        return instance;
    }

    public ConverterManager() {
        tasks = new CopyOnWriteArrayList<>();
        this.converter = new AudioConverterNative();
    }

    public String getCommonDirectory() {
        String common = null;
        boolean hasCommon = false;
        // Returns the parent directory shared by all files, or the music_path storage path
        // otherwise. Example: "/a/x.mp3" and "/a/y.mp3" give "/a", while adding "/b/z.mp3" falls
        // back. An empty files array also falls back, because hasCommon stays false.
        for (String path : files) {
            if (common == null) {
                common = TrackLoader.getParentDir(path);
                hasCommon = true;
            } else if (!common.equals(TrackLoader.getParentDir(path))) {
                hasCommon = false;
                break;
            }
        }

        if (!hasCommon) {
            common = AppSettings.getInstance("CONVERTER_HELPER")
                    .getStoragePath("music_path");
        }
        return common;
    }

    public void release() {
        this.stopped = true;
        instance = null;

        // Stops the running conversion first, then unbinds, then drops references; the list
        // adapter is emptied so the screen shows no stale tasks.
        if (this.currentTask != null) {
            this.currentTask.converter.stopConversion();
        }

        if (this.service != null || this.bindRequested) {
            RingtoneApplication.instance.unbindService(this.serviceConnection);
            this.bindRequested = false;
        }

        this.service = null;
        this.tasks = null;
        this.activity = null;
        if (this.listActivity != null) {
            ConvertListActivity.ConvertListAdapter adapter = this.listActivity.adapter;
            adapter.items = new ArrayList<>();
            adapter.notifyDataSetChanged();
            this.listActivity = null;
        }
    }


    public String getQualityLabel(Context context, int value) {
        return context.getString(this.converter.getQualityStringId(),
                this.converter.getQualityValue(value));
    }

    public final void notifyProgress(ConversionTask task, int progress) {
        if (this.listActivity != null) {
            this.listActivity.runOnUiThread(new ProgressUpdateTask(this, task, progress));
        }
    }

    public void startConversion(AudioConverterActivity activity) {
        this.activity = activity;
        synchronized (this.tasks) {
            for (String path : this.files) {
                // Each file gets its own converter cloned from the template, so per-file output
                // names do not overwrite each other.
                AudioConverterNative ac = new AudioConverterNative();
                ac.clone(this.converter);

                // With several files, each output is named after its source without the extension,
                // and setOutputFilename appends the encoder's extension.
                if (this.files.length > 1) {
                    ac.setOutputFilename(TrackLoader
                            .getFileNameWithoutExt(path, "."));
                }
                ConversionTask obj = new ConversionTask(path, ac);
                this.tasks.add(obj);
            }
        }

        // Without a service, the thread start and screen switch happen later in
        // onServiceConnected; with a service, both happen here at once.
        if (service == null) {
            Application application = RingtoneApplication.instance;

            Intent intent = new Intent(application, ConverterService.class);
            application.startService(intent);
            application.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            this.bindRequested = true;
        } else {
            if (service.convertThread == null) {
                (service.convertThread = service.new ConverterThread()).start();
            }

            if (activity != null && !activity.isFinishing()) {
                activity.dismissProgressDialog();
                activity.startActivity(new Intent(activity, ConvertListActivity.class));
                activity.finish();
            }
        }


    }

    public void removeTask(long startTime) {
        synchronized (this.tasks) {
            int temp = -1;
            for (int n = 0; n < this.tasks.size(); n++) {
                if (this.tasks.get(n).startTime == startTime) {
                    temp = n;
                    break;
                }
            }

            if (temp >= 0) {
                // Keeps activeIndex on the same task when an earlier one is removed: with
                // activeIndex 3, removing index 1 moves it to 2. Removing the active index itself
                // leaves the index on the following task.
                if (this.activeIndex > temp) {
                    --this.activeIndex;
                }

                this.tasks.remove(temp);
            }
        }
    }
}
