// Stand-in for the Box Android Content SDK folder requests (not served), on the local folder of
// the session. Folder "0" is that folder itself; other ids are paths below it.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;

import java.io.File;
import java.util.Arrays;

public class BoxRequestsFolder {

    public static String childId(String folderId, String name) {
        return "0".equals(folderId) ? name : folderId + "/" + name;
    }

    public static class GetFolderItems extends BoxRequest<BoxIteratorItems> {
        public final File folder;
        public final String folderId;

        public GetFolderItems(File folder, String folderId) {
            this.folder = folder;
            this.folderId = folderId;
        }

        @Override
        public BoxIteratorItems send() throws BoxException {
            File[] children = folder.listFiles();
            if (children == null) {
                throw BoxRequestsFile.notFound(folderId);
            }
            Arrays.sort(children);
            BoxIteratorItems items = new BoxIteratorItems();
            for (File child : children) {
                String id = childId(folderId, child.getName());
                items.entries.add(child.isDirectory() ? new BoxFolder(id, child.getName()) : new BoxFile(id, child.getName()));
            }
            return items;
        }
    }

    public static class CreateFolder extends BoxRequest<BoxFolder> {
        public final File parent;
        public final String parentId;
        public final String name;

        public CreateFolder(File parent, String parentId, String name) {
            this.parent = parent;
            this.parentId = parentId;
            this.name = name;
        }

        @Override
        public BoxFolder send() throws BoxException {
            File folder = new File(parent, name);
            if (!parent.isDirectory() || (!folder.isDirectory() && !folder.mkdirs())) {
                throw BoxRequestsFile.notFound(parentId);
            }
            return new BoxFolder(childId(parentId, name), name);
        }
    }
}
