/*
 * Expands the activity's selected paths into a flat file list on the calling thread, then updates
 * the form on the UI thread. Plain files are kept as they are, directories are walked by
 * collectAudioFiles from depth 0, and paths that are neither are dropped. The UI step stores the
 * list on the converter manager, switches between the multi-file and single-file layouts, fills
 * the output folder with the common directory, and dismisses the progress dialog.
 */
package app.audio.convert;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import app.dialog.TrackLoader;

import com.mp3.music.player.invenio.audioconverter.AudioConverterActivity;
import com.mp3.music.player.invenio.reborn.R;

import java.io.File;
import java.util.ArrayList;

public class FileScanTask implements Runnable {
    public final AudioConverterActivity activity;

    public FileScanTask(AudioConverterActivity ctx) {
        this.activity = ctx;
    }

    @Override
    public void run() {
        ArrayList<String> cachedFiles = new ArrayList<>();

        for (String uri : this.activity.selectedPaths) {
            if (new File(uri).isFile()) {
                cachedFiles.add(uri);
            } else if (new File(uri).isDirectory()) {
                this.activity.collectAudioFiles(uri, cachedFiles, 0);
            }
        }

        // selectedPaths is replaced by the expanded list, so a later scan starts from files only.
        this.activity.selectedPaths = cachedFiles;
        final String[] paths = cachedFiles.toArray(new String[0]);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.converter.files = paths;

                    // Several files hide the name input and clear it, since each output is named
                    // after its source; with zero files neither layout block runs.
                    if (paths.length > 1) {
                        activity.findViewById(R.id.multiple_file_holder)
                                .setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.single_file_holder)
                                .setVisibility(View.GONE);

                        ((TextView) activity.findViewById(R.id.text_holder))
                                .setText(activity.getString(R.string
                                        .convert_files, paths.length));

                        activity.findViewById(R.id.btn_show_convert_files)
                                .setOnClickListener(activity);

                        activity.outputFileNameInput.setText("");
                        activity.outputFileNameInput
                                .setVisibility(View.GONE);
                    } else if (paths.length == 1) {
                        activity.findViewById(R.id.multiple_file_holder)
                                .setVisibility(View.GONE);
                        activity.findViewById(R.id.single_file_holder)
                                .setVisibility(View.VISIBLE);

                        Pair<String, String> names = AudioConverterActivity.splitFileNameAndExtension(activity, paths[0]);

                        ((TextView) activity.findViewById(R.id.file_name)).setText(names.first);
                        ((TextView) activity.findViewById(R.id.file_extension)).setText(names.second);

                        // The single file's name without extension becomes the suggested output
                        // name.
                        activity.outputFileNameInput.setText(TrackLoader
                                .getFileNameWithoutExt(paths[0], "."));
                        activity.outputFileNameInput
                                .setVisibility(View.VISIBLE);
                        ((View) activity.outputFileNameInput
                                .getParent())
                                .setVisibility(View.VISIBLE);
                    }

                    // getCommonDirectory reads converter.files, so this must come after files is
                    // assigned above.
                    activity.outputFolderInput
                            .setText(activity.converter.getCommonDirectory());

                    activity.dismissProgressDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
