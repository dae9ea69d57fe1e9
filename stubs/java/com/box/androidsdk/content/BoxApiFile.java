// Stand-in for the Box Android Content SDK file API (not served), on the session's local folder.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;
import java.io.InputStream;

public class BoxApiFile {
    public final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    public File fileFor(String id) {
        return "0".equals(id) ? session.getLocalRoot() : new File(session.getLocalRoot(), id);
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String fileId) {
        return new BoxRequestsFile.DownloadFile(target, fileFor(fileId), fileId);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream stream, String fileName, String folderId) {
        return new BoxRequestsFile.UploadFile(stream, fileName, fileFor(folderId), folderId);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(InputStream stream, String fileId) {
        return new BoxRequestsFile.UploadNewVersion(stream, fileFor(fileId), fileId);
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String fileId) {
        return new BoxRequestsFile.DeleteFile(fileFor(fileId), fileId);
    }
}
