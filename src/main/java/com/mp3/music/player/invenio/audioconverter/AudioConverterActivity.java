/*
 * Builds the screen for converting the audio files whose paths arrive in the launching intent's
 * "paths" list, letting the user choose an output format, an MP3 encoder, a quality level, an
 * output folder and whether to delete the originals. onCreate wires the controls to this activity
 * and to the shared ConverterManager singleton, then starts a FileScanTask on a background thread
 * behind a wait dialog. Format, encoder and seek bar changes go into converter.converter and are
 * reflected back through updateEncoderSettings and updateQualityUi. Pressing start launches a
 * ConvertThread, either directly or later through onPermissionGranted. selectedPaths is read by
 * the single-file codec check and by the file list dialog, whose adapter removes entries from it
 * in place.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoNative;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.audio.convert.ConvertDialogClickListener;
import app.audio.convert.FileScanTask;
import app.audio.convert.ConvertThread;
import app.audio.convert.AudioFormat;
import app.audio.convert.ConverterManager;
import app.audio.encoder.Mp3EncoderSettings;
import app.media.ui.AppConstants;
import app.media.ui.StorageHelper;
import common.text.PathBuilder;

import java.io.File;
import java.util.ArrayList;

public class AudioConverterActivity extends NeedPermissionActivity implements View.OnClickListener {
    public EditText outputFileNameInput;
    public EditText outputFolderInput;

    /**
     * Shared instance from ConverterManager.getInstance(); its converter field receives the
     * format, MP3 encoder library and output folder chosen on this screen.
     */
    public ConverterManager converter;

    /**
     * Paths from the launching intent. onCreate finishes the activity when they are absent, so
     * later code can assume a non-null list. FileListAdapter removes entries from this same list.
     */
    public ArrayList<String> selectedPaths;

    public TextView qualityValueText;
    public SeekBar qualitySeekBar;
    public LinearLayout encoderSettingsHolder;

    /**
     * Progress and failure views inside progressBarHolder; the cancel button hides and resets all
     * of them together.
     */
    public RelativeLayout progressBarHolder;
    public ProgressBar progressBar;
    public TextView progressText;

    public TextView failedConversionText;
    public ImageView failedExpandButton;
    public TextView failedConversionDetails;

    public CheckBox deleteOriginCheckBox;

    /**
     * Same wait-dialog-then-background-scan sequence that onCreate runs, so the scan stays off the
     * main thread.
     */
    public static void startFileScan(AudioConverterActivity activity) {
        activity.showWaitDialog();
        new Thread(new FileScanTask(activity)).start();
    }

    public static void callDelayedTask(AudioConverterActivity activity) {
        activity.showAds();
    }

    /**
     * Shows the MP3 encoder panel only while the converter reports its MP3 encoder as initialised.
     * It then refreshes the quality controls, so both stay in step after a format change.
     */
    public final void updateEncoderSettings() {
        if (converter.converter.isMP3EncoderInit()) {
            encoderSettingsHolder.setVisibility(View.VISIBLE);
        } else {
            encoderSettingsHolder.setVisibility(View.GONE);
        }

        updateQualityUi();
    }

    /**
     * The seek bar starts at zero, so quality values are offset by the minimum. With a minimum of
     * 2, a maximum of 9 and a recommended 5, the bar gets max 7 and progress 3. Each call resets
     * the bar to the recommended quality, and the label is built from the offset progress.
     */
    public final void updateQualityUi() {
        qualitySeekBar.setMax(converter.converter.getMaxQuality() - converter.converter.getMinQuality());
        qualitySeekBar.setProgress(converter.converter.getRecommendQuality() - converter.converter.getMinQuality());
        qualityValueText.setText(converter.getQualityLabel(this, qualitySeekBar.getProgress()));
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // On request code 3 the conversion starts the same way as from the start button, behind a
        // wait dialog.
        if (requestCode == 3) {
            showWaitDialog();
            new ConvertThread(this).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 202 is the folder picker launched from the output folder field. The chosen path
        // comes back in the "paths" extra and goes both into the field and into the converter.
        // Cancelled picks and all other codes go to the superclass.
        if (requestCode == 202 && resultCode == RESULT_OK) {
            String newPath = data.getStringExtra("paths");
            outputFolderInput.setText(newPath);
            converter.converter.setOutputFolder(newPath);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_conversion: {
                // Releases the converter first, then clears the progress bar, its text and the
                // failure views, so the panel is hidden and reset for the next run.
                converter.release();

                progressBarHolder.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressText.setText("");

                failedConversionText.setVisibility(View.GONE);
                failedConversionDetails.setVisibility(View.GONE);
                failedExpandButton.setVisibility(View.GONE);
                break;
            }

            case R.id.btn_start_conversion: {
                String sdPath = Environment.getExternalStorageDirectory().getPath();
                String outputPath = outputFolderInput.getText().toString();

                // On API 21 and later, an output folder whose path does not contain the primary
                // external storage path needs a tree URI in config first. Without one, volume
                // access is requested instead of starting. The check is a substring match, so any
                // path that embeds the storage path counts as inside it.
                if (Build.VERSION.SDK_INT > 20 && !outputPath.contains(sdPath) && config.treeUri == null) {
                    StorageHelper.getInstance().requestVolumeAccess(this);
                } else {
                    showWaitDialog();
                    new ConvertThread(this).start();
                }
                break;
            }

            case R.id.et_output_folder: {
                Intent intent = new Intent(this, FileManagerActivity.class);
                // The picker opens at the converter's common directory, and its result returns
                // through onActivityResult with code 202.
                intent.putExtra("location", converter.getCommonDirectory());
                intent.putExtra("purp", 3);
                startActivityForResult(intent, 202);
                break;
            }

            case R.id.btn_failed_expand: {
                // Toggles the failure details and swaps the arrow icon to match the new state.
                if (failedConversionDetails.getVisibility() == View.VISIBLE) {
                    failedConversionDetails.setVisibility(View.GONE);
                    failedExpandButton.setImageDrawable(getResources().getDrawable(R.drawable.expand_more));
                } else {
                    failedConversionDetails.setVisibility(View.VISIBLE);
                    failedExpandButton.setImageDrawable(getResources().getDrawable(R.drawable.expand_less));
                }
                break;
            }

            case R.id.btn_show_convert_files: {
                // Shows the selected paths in a dialog backed by FileListAdapter, where entries
                // can be removed before converting.
                View view = getLayoutInflater().inflate(R.layout.converterted_files_list, null);
                RecyclerView list = view.findViewById(R.id.recyclerView);
                list.setLayoutManager(new LinearLayoutManager(this, 1, false));
                list.setAdapter(new FileListAdapter());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_title_selected_files);
                builder.setView(view);

                builder.setNegativeButton(R.string.button_cancel, new ConvertDialogClickListener(this));
                PathBuilder.show(builder.create());
                break;
            }

            case R.id.delete_file_holder: {
                // Tapping anywhere on the row flips the checkbox, not only tapping the box itself.
                deleteOriginCheckBox.setChecked(!deleteOriginCheckBox.isChecked());
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // launching is inherited. When it is set, setup stops right after super.onCreate, and the
        // views and fields stay unassigned.
        if (launching) {
            return;
        }

        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(RingtoneApplication.instance.getThemeNoActionBar());
        // Colouring the status bar needs the API 21 window flag that lets the window draw system
        // bar backgrounds.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(application.themeConfig.primaryDarkColor);
        }

        if (config.hasLayoutDirection()) {
            getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        setContentView(R.layout.activity_audio_converter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.audio_converter);
        toolbar.setTitleTextColor(application.themeConfig.textPrimaryColor);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);
        upArrow.setColorFilter(application.themeConfig.textPrimaryColor, PorterDuff.Mode.SRC_IN);

        // In right-to-left layouts the back arrow is wrapped so that each draw rotates it 180
        // degrees about the centre of its bounds. save and restore keep the rotation from
        // affecting anything the canvas draws afterwards.
        if (config.hasLayoutDirection() && config.isRightToLeft()) {
            Rect bounds = upArrow.getBounds();
            upArrow = new LayerDrawable(new Drawable[]{upArrow}) {
                @Override
                public void draw(Canvas canvas) {
                    canvas.save();
                    canvas.rotate(180f, bounds.width() / 2, bounds.height() / 2);
                    super.draw(canvas);
                    canvas.restore();
                }
            };
        }
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        setSupportActionBar(toolbar);

        outputFileNameInput = findViewById(R.id.et_output_file_name);
        outputFolderInput = findViewById(R.id.et_output_folder);
        qualityValueText = findViewById(R.id.quality_value);
        qualitySeekBar = findViewById(R.id.quality_progress);

        Spinner formatSpinner = findViewById(R.id.format_spinner);
        Spinner encoderSpinner = findViewById(R.id.mp3_encoder_spinner);

        Button convertButton = findViewById(R.id.btn_start_conversion);
        Button cancelButton = findViewById(R.id.btn_cancel_conversion);

        encoderSettingsHolder = findViewById(R.id.mp3_encoder_settings_holder);

        progressBarHolder = findViewById(R.id.progress_bar_holder);
        Button cancelConversion = progressBarHolder.findViewById(R.id.btn_cancel_conversion);
        progressBar = progressBarHolder.findViewById(R.id.progress_bar);

        LayerDrawable progressDrawable;
        // mutate gives this screen its own drawable state, so the accent colour filter does not
        // change other users of the same resource. The cast below relies on the progress layer
        // being a RotateDrawable.
        if (Build.VERSION.SDK_INT < 21) {
            progressDrawable = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.audio_converter_progressbar_drawable_kitkat).mutate();
        } else {
            progressDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.audio_converter_progressbar_drawable, getTheme()).mutate();
        }
        RotateDrawable pgrBrush = (RotateDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);
        pgrBrush.setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
        progressDrawable.setDrawableByLayerId(android.R.id.progress, pgrBrush);

        progressBar.setProgressDrawable(progressDrawable);

        progressText = progressBarHolder.findViewById(R.id.progress_text);
        failedConversionText = progressBarHolder.findViewById(R.id.failed_conversion);
        failedConversionDetails = progressBarHolder.findViewById(R.id.failed_conversion_details);
        failedConversionDetails.setMovementMethod(new ScrollingMovementMethod());
        failedExpandButton = progressBarHolder.findViewById(R.id.btn_failed_expand);
        failedExpandButton.setOnClickListener(this);

        deleteOriginCheckBox = findViewById(R.id.chbx_delete_origin_file);
        findViewById(R.id.delete_file_holder).setOnClickListener(this);

        convertButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        outputFolderInput.setOnClickListener(this);

        converter = ConverterManager.getInstance();

        // Without a paths extra there is nothing to convert, so finish and return skip the scan
        // and all spinner setup.
        selectedPaths = getIntent().getStringArrayListExtra("paths");
        if (selectedPaths == null) {
            finish();
            return;
        }

        showWaitDialog();
        new Thread(new FileScanTask(this)).start();

        TextView availableExtensions = findViewById(R.id.available_ext);
        // Joins the lower-cased format names with ", ", so names A and B give "a, b". The label
        // then starts its scrolling animation.
        String[] formatNames = AudioFormat.getFormatNames();
        StringBuilder extensionsBuilder = new StringBuilder();
        for (int i = 0; i < formatNames.length; i++) {
            if (i == 0) {
                extensionsBuilder.append(formatNames[i].toLowerCase());
            } else {
                extensionsBuilder.append(", ");
                extensionsBuilder.append(formatNames[i].toLowerCase());
            }
        }
        availableExtensions.setText(extensionsBuilder.toString());
        findViewById(R.id.available_ext).startAnimation(AnimationUtils.loadAnimation(this, R.anim.runnings_string_animation));

        // The spinner position is used directly as an index into AudioFormat.values(), so
        // getFormatNames must list the formats in enum order.
        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, AudioFormat.getFormatNames());
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formatAdapter);

        AudioFormat defaultFormat = AudioFormat.MP3;
        formatSpinner.setSelection(0);
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                AudioFormat format = AudioFormat.values()[position];

                converter.converter.setFormat(format);
                updateEncoderSettings();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The encoder spinner position maps to a library name through
        // Mp3EncoderSettings.selectEncoderName. Only the quality controls are refreshed after a
        // change, not the panel visibility.
        ArrayAdapter<String> encoderAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, Mp3EncoderSettings.getEncoderNames());
        encoderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        encoderSpinner.setAdapter(encoderAdapter);
        encoderSpinner.setSelection(0);
        encoderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String encoderName = Mp3EncoderSettings.selectEncoderName(position);
                converter.converter.setMP3EncoderLib(encoderName);

                updateQualityUi();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sets the panel visibility and the quality range for the initial settings.
        updateEncoderSettings();

        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the user drags, only the label changes; nothing is written to the
                // converter in this listener.
                qualityValueText.setText(converter.getQualityLabel(AudioConverterActivity.this, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // For a single file, show its codec details or warn that it can't be converted
        if (selectedPaths.size() == 1 && new File(selectedPaths.get(0)).isFile()) {
            // The codec lookup runs natively on a low-priority background thread. Both outcomes
            // switch back with runOnUiThread, because views and dialogs must be touched on the UI
            // thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final jni.ConversionResult fileCodec = new MusicFileInfoNative().getFileCodec(selectedPaths.get(0));

                    // A positive status with a message longer than two characters counts as usable
                    // info. Anything else, including a null message, shows the cannot-convert
                    // dialog.
                    if (fileCodec.status > 0 && fileCodec.message != null && fileCodec.message.length() > 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView trackInfo = findViewById(R.id.track_info);
                                trackInfo.setVisibility(View.VISIBLE);
                                trackInfo.setText(fileCodec.message);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder b = new AlertDialog.Builder(AudioConverterActivity.this);
                                b.setTitle(R.string.error);
                                // The message is the localised error text, a newline, and then the
                                // path in parentheses.
                                String message = PathBuilder.join(new StringBuilder().append(getString(R.string.cant_convert)).append("\n("), selectedPaths.get(0), ")");
                                b.setMessage(message);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                };
                                b.setPositiveButton(R.string.button_ok, listener);

                                PathBuilder.show(b.create());
                            }
                        });
                    }
                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                AudioConverterActivity.this.showAds();
            }
        };
        // showAds runs on the main thread about 2000 ms after onCreate, posted through this
        // view.
        outputFileNameInput.postDelayed(r, 2000L);
    }

    /**
     * Binds rows straight from selectedPaths, so removals made here change the list the activity
     * holds.
     */
    public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Each row shows the name and extension split from the path. When only one path
            // remains, its delete button is hidden so the list cannot be emptied from this dialog.
            FileViewHolder holder = (FileViewHolder) viewHolder;
            String path = selectedPaths.get(position);
            Pair<String, String> fileInfo = splitFileNameAndExtension(AudioConverterActivity.this, path);

            holder.fileNameView.setText(fileInfo.first);
            holder.fileExtensionView.setText(fileInfo.second);

            if (selectedPaths.size() == 1) {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return selectedPaths.size();
        }

        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.converterd_file_item, parent, false);
            return new FileViewHolder(view);
        }

        public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView fileNameView;
            public TextView fileExtensionView;

            public View deleteButton;

            public FileViewHolder(View itemView) {
                super(itemView);
                fileNameView = itemView.findViewById(R.id.file_name);
                fileExtensionView = itemView.findViewById(R.id.file_extension);
                deleteButton = itemView.findViewById(R.id.btn_delete);
                deleteButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition returns NO_POSITION while a row is being removed or laid out,
                // so a quick second tap is ignored instead of removing the wrong index.
                final int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                selectedPaths.remove(position);
                FileListAdapter.this.notifyItemRemoved(position);

                // When a removal leaves one path, row 0 is rebound so that onBindViewHolder hides
                // its delete button.
                if (selectedPaths.size() == 1) {
                    FileListAdapter.this.notifyItemChanged(0);
                }
            }
        }
    }

    @Override
    public String getAdPlacement() {
        return "MC";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, and the event still falls through to the superclass
        // handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // Recursively collects file paths; folders with a .nomedia file are skipped, depth is limited to 100
    public final void collectAudioFiles(String path, ArrayList<String> list, int searchLevel) {
        // Every non-folder entry is added whatever its extension. Depth counts from the given
        // searchLevel: starting at 0, folders at levels 0 through 99 are read, and level 100
        // returns at once.
        File f = new File(path);
        String[] files;

        try {
            // A null listing ends this branch; File.list returns null for a plain file or an
            // unreadable folder. An OutOfMemoryError while listing is swallowed the same way.
            files = f.list();
            if (files == null || searchLevel == 100) {
                return;
            }
        } catch (java.lang.OutOfMemoryError er) {
            return;
        }

        // A .nomedia entry skips this folder's files and all of its subfolders, because the return
        // comes before any recursion.
        for (String file : files) {
            if (file.equals(".nomedia")) {
                return;
            }
        }

        try {
            for (File item : f.listFiles()) {
                // Failures on a single entry are printed and skipped, so one bad entry does not
                // stop the rest. A StackOverflowError ends the loop for this level and keeps the
                // paths already added.
                try {
                    if (item.isDirectory()) {
                        collectAudioFiles(item.getPath(), list, searchLevel + 1);
                    } else {
                        list.add(item.getPath());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (StackOverflowError er) {
            er.printStackTrace();
        }
    }

    /**
     * @param path full path to the file
     * @return pair - first is name, second is extension
     */
    public static Pair<String, String> splitFileNameAndExtension(AudioConverterActivity self, String path) {
        // String.split treats the separator as a regular expression and drops trailing empty
        // parts. If the separator is "/", then "/music/" yields "music" as the last part.
        String[] parts = path.split(AppConstants.getInstance().slash);
        String fileName = parts[parts.length - 1];

        // The last dot splits the name from the extension: "a.b.mp3" gives ("a.b", "mp3"),
        // "readme" gives ("readme", ""), and ".nomedia" gives ("", "nomedia").
        int extDivPosition = fileName.lastIndexOf(".");

        String ext;
        String name;

        if (extDivPosition == -1) {
            ext = "";
            name = fileName;
        } else {
            name = fileName.substring(0, extDivPosition);
            ext = fileName.substring(extDivPosition + 1);
        }

        return Pair.create(name, ext);
    }
}
