package app.download.manager;

import android.app.NotificationManager;

import app.locale.strings.LocalizedStrings;
import app.media.info.RemoteTrack;
import app.settings.AppSettings;

import java.io.File;

public abstract class DownloadFinisher {
    public NotificationManager notificationManager;

    public AppSettings logger = AppSettings.getInstance("DOWNLOAD_WORKER");
    /**
     * notificationStates entries pair with channelIds by index: 0 for progress, 2 for failures.
     */
    public Object[] notificationStates = new Object[3];
    public String[] channelIds = new String[]{"dnp", "dnc", "dnf"};


    /**
     * Deletes the file only when streamPath starts with text08 (hidden; while absent, nothing is
     * deleted). It always clears streamPath and
     * sets cacheLevel 5. Source type 4 is released unless cookie_snaped.
     */
    public void cleanupDownload(RemoteTrack remoteTrack,boolean cookie_snaped) {
        if (remoteTrack.streamPath != null && LocalizedStrings.getInstance().text08 != null && remoteTrack.streamPath.startsWith(LocalizedStrings.getInstance().text08)) {
            try {
                File i = new File(remoteTrack.streamPath);
                if (i.exists()) {
                       i.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        remoteTrack.streamPath = null;
        if (!cookie_snaped){
            if(remoteTrack.sourceType == 4) {
                remoteTrack.release();
            }
        }
        remoteTrack.cacheLevel = 5;
    }

}
