// Stand-in for the Box Android Content SDK folder API (not served), on the session's local folder.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

import java.io.File;

public class BoxApiFolder {
    public final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    public File folderFor(String id) {
        return "0".equals(id) ? session.getLocalRoot() : new File(session.getLocalRoot(), id);
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String folderId) {
        return new BoxRequestsFolder.GetFolderItems(folderFor(folderId), folderId);
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(folderFor(parentId), parentId, name);
    }
}
