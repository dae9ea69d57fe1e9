package app.backup2;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;

import java.io.IOException;

/**
 * Passes the progress of one Drive upload to the backup manager as a percent.
 */
public class UploadProgressListener implements MediaHttpUploaderProgressListener {

    public final DriveBackupTask owner;

    public UploadProgressListener(DriveBackupTask driveBackupTask) {
        owner = driveBackupTask;
    }

    @Override
    public void progressChanged(MediaHttpUploader uploader) throws IOException {
        // getProgress is a fraction from 0 to 1, so 0.4 becomes 40.
        if (uploader.getUploadState() == MediaHttpUploader.UploadState.MEDIA_IN_PROGRESS) {
            owner.listener.updateProgress((int) (uploader.getProgress() * 100));
        }
    }
}
