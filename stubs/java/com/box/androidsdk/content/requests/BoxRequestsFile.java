// Stand-in for the Box Android Content SDK file requests (not served), on the local folder of the
// session. A file id is the file's path below that folder.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxError;
import com.box.androidsdk.content.models.BoxFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BoxRequestsFile {

    public static BoxException notFound(String id) {
        return new BoxException("not found: " + id, new BoxError("not_found", 404));
    }

    public static class DownloadFile extends BoxRequest<BoxFile> {
        public final File target;
        public final File source;
        public final String fileId;

        public DownloadFile(File target, File source, String fileId) {
            this.target = target;
            this.source = source;
            this.fileId = fileId;
        }

        @Override
        public BoxFile send() throws BoxException {
            if (!source.isFile()) {
                throw notFound(fileId);
            }
            try {
                BoxRequestUpload.copy(new FileInputStream(source), target, progressListener, source.length());
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), e);
            }
            return new BoxFile(fileId, source.getName());
        }
    }

    public static class UploadFile extends BoxRequestUpload {
        public final File folder;
        public final String folderId;

        public UploadFile(InputStream stream, String fileName, File folder, String folderId) {
            super(stream, fileName);
            this.folder = folder;
            this.folderId = folderId;
        }

        @Override
        public BoxFile send() throws BoxException {
            if (!folder.isDirectory()) {
                throw notFound(folderId);
            }
            File target = new File(folder, fileName);
            copy(stream, target, progressListener, -1);
            String id = "0".equals(folderId) ? fileName : folderId + "/" + fileName;
            return new BoxFile(id, fileName);
        }
    }

    public static class UploadNewVersion extends BoxRequestUpload {
        public final File target;
        public final String fileId;

        public UploadNewVersion(InputStream stream, File target, String fileId) {
            super(stream, target.getName());
            this.target = target;
            this.fileId = fileId;
        }

        @Override
        public BoxFile send() throws BoxException {
            if (!target.isFile()) {
                throw notFound(fileId);
            }
            copy(stream, target, progressListener, -1);
            return new BoxFile(fileId, target.getName());
        }
    }

    public static class DeleteFile extends BoxRequest<BoxFile> {
        public final File file;
        public final String fileId;

        public DeleteFile(File file, String fileId) {
            this.file = file;
            this.fileId = fileId;
        }

        @Override
        public BoxFile send() throws BoxException {
            if (!file.exists()) {
                throw notFound(fileId);
            }
            file.delete();
            return null;
        }
    }
}
