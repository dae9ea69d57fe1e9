/*
 * Base for one audio conversion job: it holds the input file, output name and folder, encoder
 * settings, a progress callback and the delete-original flag, and checks them before a subclass
 * converts. Setters return this so calls can be chained. The encoder chosen by setFormat decides
 * both the extension that setOutputFilename appends and what the quality getters report. convert
 * stores the input file, validates it with isValidInputData, and only then calls the subclass's
 * startConversion, turning check failures and exceptions alike into a message on the returned
 * result.
 */
package app.audio.convert;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import app.audio.encoder.AacEncoderSettings;
import app.audio.encoder.EncoderSettings;
import app.audio.encoder.FlacEncoderSettings;
import app.audio.encoder.Mp3EncoderSettings;
import app.audio.encoder.WavEncoderSettings;
import app.audio.encoder.WmaEncoderSettings;
import app.media.info.MediaTrack;
import app.media.ui.AppConstants;
import app.settings.AppSettings;

import com.mp3.music.player.invenio.RingtoneApplication;

import jni.ConversionResult;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractAudioConverter extends AudioFileBase {
    public String outputFilename;
    public String outputFolder;
    public MediaTrack track;
    public EncoderSettings encoder;
    public ProgressCallback processCallback;
    public boolean removeOriginalFileAfterConversion;
    public RingtoneApplication context;

    public AbstractAudioConverter() {
        this.removeOriginalFileAfterConversion = false;
        // context comes from the application singleton at construction and is not copied by clone.
        this.context = RingtoneApplication.instance;
        // MP3 is the default format until setFormat picks another.
        this.encoder = new Mp3EncoderSettings();
    }

    // Copies the settings of another converter
    public void clone(AbstractAudioConverter o) {
        // References are copied, so the clone shares the same EncoderSettings and callback
        // objects, and a later change to the encoder's fields shows in both.
        this.encoder = o.encoder;
        this.processCallback = o.processCallback;
        this.outputFilename = o.outputFilename;
        this.outputFolder = o.outputFolder;
        this.track = o.track;
        this.removeOriginalFileAfterConversion = o.removeOriginalFileAfterConversion;
    }

    /**
     * Validates the input, then runs startConversion. Validation failures and thrown exceptions
     * both come back as message on the result instead of propagating.
     */
    public ConversionResult convert(File in) {
        // audioFile is set before validation, so it holds the last file passed even when the
        // checks fail.
        audioFile = in;

        ConversionResult result = new ConversionResult();

        // A null message means every check passed.
        String errorMsg = this.isValidInputData(this.audioFile);

        try {
            if (errorMsg == null) {
                result = this.startConversion();
            } else {
                result.message = errorMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.message = e.getMessage();
        }

        return result;
    }

    /**
     * Checks run in order and return the first failing message: existence, readability, then a
     * non-empty output folder and file name. A null file stops at the first check.
     */
    private String isValidInputData(File obj) {
        if (obj == null || !obj.exists()) {
            return "FILE DOESN'T EXISTS";
        }

        if (!obj.canRead()) {
            return "FILE IS NOT READABLE";
        }

        if (this.outputFolder == null || this.outputFolder.isEmpty()) {
            return "WRONG OUTPUT FOLDER";
        }

        if (this.outputFilename == null || this.outputFilename.isEmpty()) {
            return "WRONG OUTPUT FILE";
        }

        return null;
    }

    /**
     * Replaces the encoder with fresh default settings, so a codec name set through
     * setMP3EncoderLib is dropped. Call this before setOutputFilename, because the appended
     * extension comes from the current encoder.
     */
    public AbstractAudioConverter setFormat(AudioFormat newFormat) {
        switch (newFormat) {
            case AAC:
                this.encoder = new AacEncoderSettings();
                break;
            case FLAC:
                this.encoder = new FlacEncoderSettings();
                break;
            case WAV:
                this.encoder = new WavEncoderSettings();
                break;
            case WMA:
                this.encoder = new WmaEncoderSettings();
                break;
            case MP3:
                this.encoder = new Mp3EncoderSettings();
                break;
        }

        return this;
    }

    public AbstractAudioConverter setOutputFilename(String value) {
        // An empty name leaves outputFilename as it was, and the extension is added only when
        // missing: if getExtension returns "mp3", "song" becomes "song.mp3" while "song.mp3" stays
        // as is.
        if (!value.isEmpty()) {
            boolean isExt = !value.endsWith("." + this.getExtension());

            this.outputFilename = isExt ? value + "." + this.getExtension() : value;
        }
        return this;
    }

    public AbstractAudioConverter setOutputFolder(String v) {
        this.outputFolder = v;
        return this;
    }

    public void removeOriginalFileAfterConversion(boolean toggle) {
        this.removeOriginalFileAfterConversion = toggle;
    }

    public String getMP3EncoderLib() {
        return this.encoder.codec_name;
    }

    public AbstractAudioConverter setMP3EncoderLib(String lib) {
        // Only an MP3 encoder takes a library name; the formatted default value is not used.
        if (this.isMP3EncoderInit()) {
            this.encoder.codec_name = lib;
            this.encoder.formatValue(this.encoder.getDefaultValue());
        }

        return this;
    }

    public int getQualityStringId() {
        return this.encoder.getLabelResId();
    }

    public String getQualityValue(int value) {
        return this.encoder.formatValue(value);
    }

    public int getMinQuality() {
        return this.encoder.getMinValue();
    }

    public int getMaxQuality() {
        return this.encoder.getMaxValue();
    }

    public int getRecommendQuality() {
        return this.encoder.getDefaultValue();
    }

    public AbstractAudioConverter setFFmpegCallback(ProgressCallback cb) {
        this.processCallback = cb;
        return this;
    }

    public String getExtension() {
        return this.encoder.getExtension();
    }

    public boolean isMP3EncoderInit() {
        // True when the current encoder's encoder_index equals Mp3EncoderSettings.codecId.
        return (this.encoder.encoder_index == Mp3EncoderSettings.codecId);
    }

    public abstract void stopConversion();

    public void setTrack(MediaTrack info) {
        this.track = info;
    }

    public abstract void debugLog();

    public abstract ConversionResult startConversion();

    /**
     * Returns the app's private data directory from its PackageInfo, or null if the package lookup
     * fails.
     */
    private String getApplicationRootDirectory() {
        PackageManager m = this.context.getPackageManager();
        String s = this.context.getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
            return s;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private File getConvertedFile(String fileName) {
        File file = null;
        String root = this.getApplicationRootDirectory();

        // A null root gives a null file; otherwise fileName is joined to the data directory with
        // the configured separator.
        if (root != null) {
            String separator = AppConstants
                    .getInstance().slash;
            String f = root + separator + fileName;

            file = new File(f);
        }

        return file;
    }

    /**
     * Splits str on the separator and walks it from the root built from the saved tree Uri. A
     * segment that is a directory becomes the new parent, and the first one that is a file is
     * returned. Segments that don't resolve are skipped. Returns null when nothing matches or any
     * step throws.
     */
    private DocumentFile getDocumentFileFromTree(String str) {
        try {
            String slashChar = AppConstants.getInstance().slash;
            String[] paths = str.split(slashChar);

            DocumentFile output = null;
            AppSettings settings = AppSettings.getInstance("ABSTRACT_AUDIO_CONVERTER");
            String rootDirUri = settings.treeUri;

            Uri root = Uri.parse(rootDirUri);

            output = DocumentFile.fromTreeUri(this.context, root);

            for (String name : paths) {
                DocumentFile file = output.findFile(name);
                if (file != null) {
                    if (file.isDirectory()) {
                        output = file;
                    } else if (file.isFile()) {
                        return file;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getUniquePrefixForFileName() {
        // Hour, minute, second, day, month and two-digit year joined by underscores with a
        // trailing one, in the default locale; calls within the same second return the same
        // prefix.
        return new SimpleDateFormat("HH_mm_ss_dd_MM_yy_", Locale.getDefault()).format(new Date());
    }
}
