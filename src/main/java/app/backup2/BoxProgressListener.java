/*
 * Reports upload progress to its task's listener as a whole percent of the size given at
 * construction: 300 of 1200 bytes gives 25.
 */
package app.backup2;

public class BoxProgressListener implements com.box.androidsdk.content.listeners.ProgressListener {

    public final BoxBackupTask owner;
    public final long totalSize;

    public BoxProgressListener(BoxBackupTask boxBackupTask, long length) {
        owner = boxBackupTask;
        totalSize = length;
    }

    @Override
    public void onProgressChanged(long numBytes, long totalBytes) {
        owner.listener.updateProgress((int)(((float) numBytes / totalSize) * 100));
    }

}
