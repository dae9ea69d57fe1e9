/*
 * Copies the output name, output folder and delete-original choice from the activity's inputs into
 * the manager's template converter, then starts the batch through
 * ConverterManager.startConversion.
 */
package app.audio.convert;

import com.mp3.music.player.invenio.audioconverter.AudioConverterActivity;

public class ConvertThread extends Thread {
    public final AudioConverterActivity activity;

    public ConvertThread(AudioConverterActivity ctx) {
        super();
        this.activity = ctx;
    }

    @Override
    public void run() {
        AudioConverterActivity ctx = this.activity;
        ConverterManager m = ctx.converter;
        String fileName = ctx.outputFileNameInput.getText().toString();
        // The typed name applies only to a single file; with several files, startConversion names
        // each output after its source file.
        if (m.files.length == 1) {
            m.converter.setOutputFilename(fileName);
        }

        String folder = ctx.outputFolderInput.getText().toString();
        m.converter.setOutputFolder(folder);

        boolean deleteOriginalAfterConversion = ctx.deleteOriginCheckBox
                .isChecked();
        m.converter.removeOriginalFileAfterConversion(deleteOriginalAfterConversion);
        // start conversion
        ctx = this.activity;
        ctx.converter.startConversion(ctx);
    }
}
