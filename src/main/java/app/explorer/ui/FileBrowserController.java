/*
 * Drives a file-manager screen: a FileManager holds the current directory and its listing, a
 * FileListAdapter shows that listing, and onClick handles the toolbar buttons for navigating,
 * creating folders, sorting, searching, selecting, copying, moving, deleting and sharing. Slow
 * jobs run in FileOperationTask, an AsyncTask whose integer type picks the job. onPreExecute shows
 * a blocking progress dialog, doInBackground does the file work off the UI thread, and
 * onPostExecute dismisses the dialog, reloads the list through refreshList and reports the result.
 * File changes are mirrored into the music library held by RingtoneApplication, and player and
 * converter calls go through reflection on classes looked up by name. Where plain java.io cannot
 * write, such as unzip targets outside the primary storage, writes go through DocumentFile.
 */
package app.explorer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.CopyPasteHolder;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.player.AdActivity;
import app.settings.AppSettings;
import app.media.ui.AppConstants;
import app.media.ui.StorageHelper;
import app.media.ui.MediaFileUtils;
import app.dialog.EntityList;
import app.dialog.TrackLoader;
import app.media.info.LocalTrack;
import app.media.info.EntityManager;
import app.locale.strings.LocalizedStrings;
import net.galriren.RemoteReporter;
import common.text.PathBuilder;

/**
 * Receives every toolbar click of the file screen and dispatches on the view id. pathLabel,
 * searchContainer and copyPaste are read here but not set by the constructor, so the owner must
 * assign them before the first refreshList, search or copy.
 */
public class FileBrowserController implements View.OnClickListener {
    /**
     * Holds currentPath and the sorted listing; every navigation and file job here goes through
     * it, and the background tasks read currentPath as their target directory.
     */
    public final FileManager browser;
    /**
     * Shows browser's listing; refreshList and the sort dialog replace its fileNames and notify
     * it.
     */
    public FileListAdapter adapter;
    /**
     * Settings store for this screen: excludeSortType seeds browser.sortMode, and the sort and
     * default-folder dialogs write to its preferences.
     */
    public AppSettings prefs;
    /**
     * Called with the selection and 1 when Copy or Move is pressed, and with null and -1 after a
     * paste, unzip or delete finishes.
     */
    public CopyPasteHolder copyPaste;
    public TextView pathLabel;
    public RelativeLayout searchContainer;
    public SearchPanel searchTask;
    public final FileManagerActivity activity;
    /**
     * The progress dialog of the running task; onPreExecute sets it and onPostExecute dismisses
     * and clears it, so a second task started meanwhile replaces the reference.
     */
    public ProgressDialog progressDialog;
    public RingtoneApplication app;
    /**
     * True from a Move press until the paste task ends; while set, the copy task deletes each
     * source whose copy returned 0, and onPostExecute resets it.
     */
    public boolean moveMode = false;

    /**
     * Runs one file job chosen by taskType: 0 search, 1 paste, 2 unzip, 4 zip, 5 delete, 6 rename,
     * 7 share, 8 open. doInBackground returns a list of strings or null, and onPostExecute reads
     * its size and contents per type; for unzip, zip and rename a null or empty list means
     * failure.
     */
    public class FileOperationTask extends AsyncTask<Object, Object, Object> {
        public String sourcePath;
        /**
         * Result of the last copyFile call, where 0 means success; with several files it holds
         * only the last file's code, and that code alone picks the success or failure toast.
         */
        public int resultCode;
        /**
         * Fixed at construction; the same value selects the branch in all three callbacks.
         */
        public int taskType;
        public FileBrowserController explorer = FileBrowserController.this;

        public FileOperationTask(int type, OpenWithDialogListener listener) {
            taskType = type;
        }

        @Override
        public Object doInBackground(Object... params) {
            ArrayList<String> list = null;
            String mimeType;
            ArrayList<String> paths;
            String newName;
            String source;
            switch (taskType) {
                // Search: params[0] is the query, kept in sourcePath, and matches below
                // browser.currentPath are collected into the returned list.
                case 0:
                    sourcePath = (String) params[0];
                    list = new ArrayList<String>();
                    browser.searchFiles(browser.currentPath, sourcePath, list);
                    return list;
                case 1:
                    // Each param is a source path, pasted into browser.currentPath in order. When
                    // copyFile returns 0, the code reads copyResult[0] as the path matched against
                    // library tracks and copyResult[1] as the path of the new copy.
                    paths = new ArrayList<String>(Arrays.asList((String[]) params));
                    String[] copyResult = new String[2];
                    for (String source1 : paths) {
                        resultCode = browser.copyFile(source1, browser.currentPath, copyResult);
                        if (resultCode == 0) {
                            // the copy of a queued track is registered as a new track
                            for (LocalTrack track : RingtoneApplication.instance.library.tracks) {
                                if (track.data.equals(copyResult[0])) {
                                    LocalTrack copiedTrack = track.cloneEntity();
                                    copiedTrack.data = copyResult[1];
                                    // The clone gets an id built from the new file's modification
                                    // time and path, so it is keyed to the copy rather than to the
                                    // original track.
                                    copiedTrack.setIdentity(EntityManager.getInstance().buildId(new File(copiedTrack.data).lastModified(), copiedTrack.data), null);
                                    // Tells the media scanner about the new file, typed with the
                                    // audio MIME filter.
                                    MediaScannerConnection.scanFile(activity, new String[]{copyResult[1]}, new String[]{AppConstants.getInstance().audioMimeFilter}, null);
                                    try {
                                        // The player-side table is updated by reflection; any
                                        // failure there is only printed, and the clone is still
                                        // added to the library below.
                                        Class<?> cls = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                                        cls.getDeclaredMethod("addNewPathToDownloadedTable", new Class[]{Context.class, String.class, String.class, LocalTrack.class}).invoke(cls.newInstance(), new Object[]{activity, copyResult[0], copyResult[1], copiedTrack});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    RingtoneApplication.instance.library.addTrack(copiedTrack);
                                    // -1 is Activity.RESULT_OK, telling the caller the library
                                    // changed; break stops at the first matching track.
                                    activity.setResult(-1);
                                    break;
                                }
                            }
                        }
                        // Move: a source is deleted only after its copy returned 0, and its
                        // library entry and media-store row go only when deleteFile also returns
                        // 0.
                        if (moveMode && resultCode == 0 && browser.deleteFile(source1, activity) == 0) {
                            removeTrack(FileBrowserController.this, source1);
                        }
                    }
                    return paths;
                // Unzip: params[0] is the archive and params[1] the target directory.
                case 2: {
                    FileManager fileBrowser = browser;
                    String zipPath = (String) params[0];
                    String destination = (String) params[1];
                    // destDir ends with AppConstants' slash, added only when destination lacks it,
                    // so entry names can be appended directly.
                    String destDir = PathBuilder.begin(destination).append(!destination.endsWith(AppConstants.getInstance().slash) ? AppConstants.getInstance().slash : "").toString();
                    String extractedPath = null;
                    try {
                        ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
                        // Entry data is copied through this buffer 2048 bytes at a time.
                        byte[] buffer = new byte[2048];
                        // Stays null until the first directory entry is created; from then on
                        // every entry not already under it is rebased onto it.
                        String rootName = null;
                        ZipEntry entry;
                        while ((entry = zipIn.getNextEntry()) != null) {
                            String name = entry.getName();
                            // entries outside the first extracted folder are moved under its (possibly renamed) name
                            if (rootName != null && !name.startsWith(rootName)) {
                                // Drops the first path segment and puts rootName in its place. For
                                // example, with rootName R, "music/a.mp3" and "a.mp3" become "R/a.mp3".
                                String slash = AppConstants.getInstance().slash;
                                name = rootName + (name.contains(slash) ? name.substring(name.indexOf(slash)) : slash + name);
                            }
                            String entryPath = destDir + name;
                            // An entry whose resolved path leaves destDir is skipped; with destDir
                            // "/d/", the entry "../x" resolves to "/x" and fails the test. An
                            // IOException from the canonical check ends the whole extraction
                            // through the catch below.
                            if (!isWithinDir(entryPath, destDir)) {
                                continue;
                            }
                            // makeUniqueName is asked for a name for entryPath within its parent,
                            // and that returned name, not the entry's own, is what gets created.
                            String uniqueName = fileBrowser.makeUniqueName(entryPath, TrackLoader.getParentDir(entryPath));
                            extractedPath = TrackLoader.getParentDir(entryPath) + uniqueName;
                            if (entry.isDirectory()) {
                                File dir = new File(extractedPath);
                                // The first directory entry seen fixes rootName to its created
                                // name.
                                if (rootName == null) {
                                    rootName = uniqueName;
                                }
                                // Paths on the primary storage are created with java.io; anything
                                // else goes through the DocumentFile found for the parent folder.
                                if (extractedPath.startsWith(StorageHelper.getInstance().getPrimaryPath())) {
                                    dir.mkdirs();
                                } else {
                                    MediaFileUtils.findDocumentFile(TrackLoader.getParentDir(extractedPath)).createDirectory(uniqueName);
                                }
                                // Directory entries carry no data, so the loop moves on to the
                                // next entry.
                                continue;
                            }
                            File outFile = new File(extractedPath);
                            OutputStream out = null;
                            if (extractedPath.startsWith(StorageHelper.getInstance().getPrimaryPath())) {
                                out = new FileOutputStream(outFile);
                            } else {
                                DocumentFile entryDoc = MediaFileUtils.findDocumentFile(TrackLoader.getParentDir(extractedPath)).createFile(fileBrowser.getMimeType(extractedPath), uniqueName);
                                if (entryDoc != null) {
                                    try {
                                        out = RingtoneApplication.instance.getContentResolver().openOutputStream(entryDoc.getUri());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // When no output stream could be opened the entry is skipped and
                            // extractedPath is cleared; a later entry sets it again, so the last
                            // handled entry decides the result.
                            if (out == null) {
                                extractedPath = null;
                                continue;
                            }
                            int read;
                            // zipIn.read returns only the current entry's bytes and -1 at its end,
                            // so each file receives just its own data.
                            while ((read = zipIn.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                            }
                            out.close();
                            zipIn.closeEntry();
                        }
                        zipIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        extractedPath = null;
                    }
                    // The result holds the last extracted path. It is null when the archive had no
                    // entries, when the last handled file could not be opened, or after an
                    // IOException, and onPostExecute shows an error for null.
                    if (extractedPath != null) {
                        list = new ArrayList<String>(1);
                        list.add(extractedPath);
                    }
                    return list;
                }
                // Zip: params[0] is the file or folder to pack; the archive takes its name without
                // extension plus .zip and is placed in the same parent folder.
                case 4: {
                    String sourceFile = (String) params[0];
                    File srcFile = new File(sourceFile);
                    String fileName = TrackLoader.getFileNameWithoutExt(sourceFile, null) + ".zip";
                    String targetDir = TrackLoader.getParentDir(sourceFile) + AppConstants.getInstance().slash;
                    String targetPath;
                    // An unreadable source yields null without touching the target folder.
                    if (srcFile.canRead()) {
                        OutputStream outStream = null;
                        targetPath = PathBuilder.join(targetDir, fileName);
                        // The unique name is used by the java.io branch; the DocumentFile branch
                        // below creates fileName as it is.
                        String uniqueName = browser.makeUniqueName(targetPath, targetDir);
                        File targetDirFile = new File(targetDir);
                        // A writable folder gets a plain FileOutputStream. Otherwise the
                        // DocumentFile for the folder is used, and when none is found the failure
                        // is reported remotely and shown in a toast.
                        if (targetDirFile.canWrite()) {
                            try {
                                outStream = new FileOutputStream(targetDir + uniqueName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            DocumentFile docFile = MediaFileUtils.findDocumentFile(targetDir);
                            if (docFile != null) {
                                DocumentFile zipDoc = docFile.createFile("application/zip", fileName);
                                try {
                                    outStream = RingtoneApplication.instance.getContentResolver().openOutputStream(zipDoc.getUri());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new RemoteReporter().report(41, "  PATH : " + targetDir);
                                // This runs on the task's worker thread, so the toast is shown from the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, new StringBuilder().append(RingtoneApplication.instance.getResources().getString(R.string.error)).append("  : ").append(targetDir).append("  (NOT WRITABLE)").toString(), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        if (outStream != null) {
                            ZipOutputStream zos = null;
                            try {
                                // addToZip writes srcFile into the stream under an empty base
                                // path. The stream is closed on success and on failure, and the
                                // Throwable branch closes it and then rethrows.
                                zos = new ZipOutputStream(new BufferedOutputStream(outStream, 2048));
                                browser.addToZip(srcFile, "", zos);
                                try {
                                    zos.close();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                                if (zos != null) {
                                    try {
                                        zos.close();
                                    } catch (Exception e4) {
                                        e4.printStackTrace();
                                    }
                                }
                            } catch (Throwable th) {
                                if (zos != null) {
                                    try {
                                        zos.close();
                                    } catch (Exception e5) {
                                        e5.printStackTrace();
                                    }
                                }
                                throw th;
                            }
                        }
                        // Without an output stream the result is null, which onPostExecute turns
                        // into an error toast.
                        if (outStream == null) {
                            targetPath = null;
                        }
                    } else {
                        targetPath = null;
                    }
                    if (targetPath != null) {
                        list = new ArrayList<String>(1);
                        list.add(targetPath);
                    }
                    return list;
                }
                // Delete: each path is deleted in turn, and only those whose deleteFile call
                // returned 0 are also dropped from the library through removeTrack.
                case 5:
                    paths = new ArrayList<String>(Arrays.asList((String[]) params));
                    for (String source1 : paths) {
                        if (browser.deleteFile(source1, activity) == 0) {
                            removeTrack(FileBrowserController.this, source1);
                        }
                    }
                    return paths;
                // Rename: params[0] is the old path and params[1] the new name, which stays in the
                // same parent folder.
                case 6: {
                    newName = (String) params[1];
                    File srcFile = new File((String) params[0]);
                    String targetPath = TrackLoader.getParentDir((String) params[0]) + newName;
                    boolean success = false;
                    // A writable file is renamed with java.io; otherwise the DocumentFile for it
                    // is renamed in place.
                    if (srcFile.canWrite()) {
                        success = srcFile.renameTo(new File(targetPath));
                        // Renaming to the same name leaves one file, which must stay.
                        if (success && !srcFile.equals(new File(targetPath))) {
                            srcFile.delete();
                        }
                    } else {
                        DocumentFile docFile = MediaFileUtils.findDocumentFile((String) params[0]);
                        if (docFile != null) {
                            success = docFile.renameTo(newName);
                        }
                    }
                    // On success renamePath moves library entries from the old path to the new one
                    // and the list holds the new path; a null list reports failure.
                    if (success) {
                        list = new ArrayList<String>(1);
                        list.add(targetPath);
                        renamePath((String) params[0], targetPath);
                    }
                    return list;
                }
                // Share: getShareUris turns the selected paths into URI strings, which
                // onPostExecute parses and sends.
                case 7:
                    return browser.getShareUris((String[]) params);
                // Open: the result is a four-slot list read by position in onPostExecute: share
                // URI (null for audio), MIME type, extension and the original path.
                case 8:
                    source = (String) params[0];
                    mimeType = null;
                    try {
                        // A failing MIME lookup leaves mimeType null, which later leads to the
                        // Open As dialog.
                        mimeType = browser.getMimeType(source);
                    } catch (Exception e7) {
                        e7.printStackTrace();
                    }
                    String ext = "";
                    try {
                        // The extension runs from the last dot to the end, so "song.ZIP" gives
                        // ".ZIP". With no dot, substring(-1) throws and ext stays empty.
                        ext = source.substring(source.lastIndexOf("."), source.length());
                    } catch (IndexOutOfBoundsException e8) {
                        e8.printStackTrace();
                    }
                    ArrayList<String> track;
                    // Non-audio files are handed to other apps by URI, so their first slot comes
                    // from getShareUris; audio is played from its path, so its first slot is a
                    // null placeholder that keeps the other slots in place.
                    if (mimeType == null || !mimeType.startsWith("audio")) {
                        track = browser.getShareUris((String[]) params);
                    } else {
                        track = new ArrayList<String>();
                        track.add(null);
                    }
                    track.add(mimeType);
                    track.add(ext);
                    track.add(source);
                    return track;
                default:
                    return list;
            }
        }

        /**
         * Runs on the UI thread. The progress dialog is dismissed before the per-type handling, so
         * every branch, including the early returns, leaves no dialog behind.
         */
        @Override
        public void onPostExecute(Object result) {
            ArrayList<String> list;
            int size = 0;
            if (result != null) {
                list = (ArrayList) result;
            } else {
                list = null;
            }
            if (list != null) {
                size = list.size();
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
            int i;
            ArrayList<Uri> targetList;
            switch (taskType) {
                case 0:
                    // An empty search result ends here with no dialog and no message.
                    if (size != 0) {
                        CharSequence[] textParents = new CharSequence[size];
                        for (i = 0; i < size; i++) {
                            String foundPath = (String) list.get(i);
                            // Each hit is listed by its last path segment, so
                            // "/sdcard/Music/a.mp3" shows as "a.mp3", while the click listener
                            // receives the full paths.
                            textParents[i] = foundPath.substring(foundPath.lastIndexOf(AppConstants.getInstance().slash) + 1, foundPath.length());
                        }
                        AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(activity);
                        ParentFolderClickListener parentDirClick = new ParentFolderClickListener(this, list);
                        dialogBuiler.setItems(textParents, parentDirClick);
                        Dialog dialog = dialogBuiler.create();
                        dialog.show();
                        return;
                    }
                    return;
                case 1:
                    // moveMode is cleared here, so the next paste is a copy unless Move is pressed
                    // again.
                    if (moveMode) {
                        if (list != null && list.size() > 1) {
                            for (i = 1; i < list.size(); i++) {
                                String movedPath = list.get(i);
                            }
                        }
                        moveMode = false;
                    }
                    // Selection mode ends whatever the outcome; then the pending selection is
                    // cleared, the list reloaded and the storage figures refreshed.
                    activity.exitMultiSelect();
                    if (resultCode == 0) {
                        Toast.makeText(activity, app.getResources().getString(R.string.copy_paste_ok), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, app.getResources().getString(R.string.copy_paste_failed), Toast.LENGTH_SHORT).show();
                    }
                    copyPaste.showPending(null, -1);
                    reloadList();
                    activity.updateStorageLabels();
                    return;
                case 2:
                    // A non-empty result means the last handled entry was extracted.
                    if (size > 0) {
                        reloadList();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                    activity.updateStorageLabels();
                    copyPaste.showPending(null, -1);
                    return;
                case 4:
                    if (size > 0) {
                        reloadList();
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                    }
                    activity.updateStorageLabels();
                    return;
                case 5:
                    activity.exitMultiSelect();
                    copyPaste.showPending(null, -1);
                    reloadList();
                    activity.updateStorageLabels();
                    return;
                case 6:
                    // Rename reports failure only through a null list.
                    if (list != null) {
                        reloadList();
                        return;
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                        return;
                    }
                case 7:
                    // Each string from getShareUris is parsed into a Uri for the EXTRA_STREAM
                    // list, and the intent, typed with the audio MIME filter, is shown through a
                    // chooser.
                    targetList = new ArrayList<Uri>(list.size());
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("android.intent.action.SEND_MULTIPLE");
                    sendIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", targetList);
                    sendIntent.setType(AppConstants.getInstance().audioMimeFilter);
                    Intent intent = Intent.createChooser(sendIntent, activity.getString(R.string.drdown_menu_item_share));
                    for (String sharePath : list) {
                        targetList.add(Uri.parse(sharePath));
                    }
                    intent = Intent.createChooser(intent, "Email using...");
                    activity.startActivity(intent);
                    return;
                case 8:
                    // Slots are read by position, in the order doInBackground filled them.
                    String openPath = (String) list.get(0);
                    String mimeType = (String) list.get(1);
                    String fileExt = (String) list.get(2);
                    String displayPath = (String) list.get(3);
                    // A known type picks the in-app player for audio, the extract dialog for a
                    // .zip extension in any letter case, and the system viewer for anything else;
                    // an unknown type asks the user through the Open As dialog.
                    if (mimeType != null) {
                        Uri fileUri;
                        if (mimeType.startsWith("audio")) {
                            openMusicPlayer(FileBrowserController.this, Uri.parse(displayPath));
                        } else if (fileExt.equalsIgnoreCase(".zip")) {
                            // The extract dialog passes the archive path to
                            // OpenWithDialogListener, which serves both the current-folder and the
                            // other-folder button.
                            OpenWithDialogListener zipDiaFab = new OpenWithDialogListener(FileBrowserController.this, displayPath);
                            AlertDialog.Builder zipDialog = new AlertDialog.Builder(activity);
                            zipDialog.setPositiveButton(R.string.current, zipDiaFab);
                            zipDialog.setNegativeButton(R.string.extract_to_another, zipDiaFab);
                            zipDialog.setTitle(R.string.extract_to);
                            zipDialog.setIcon(R.drawable.zip);
                            zipDialog.create().show();
                        } else {
                            // A bare file-system path is turned into a URI by prefixing
                            // fileUriPrefix before parsing; strings that do not start with the
                            // slash are parsed as they are.
                            if (openPath.startsWith(AppConstants.getInstance().slash)) {
                                openPath = PathBuilder.joinTo(new StringBuilder(), AppConstants.getInstance().fileUriPrefix, openPath);
                            }
                            fileUri = Uri.parse(openPath);
                            openFile(FileBrowserController.this, fileUri, mimeType);
                        }
                        return;
                    }
                    showOpenAsDialog(new AlertDialog.Builder(activity), displayPath);
                    return;
                default:
                    return;
            }
        }

        /**
         * Runs on the UI thread before doInBackground and shows an indeterminate, non-cancelable
         * progress dialog titled after the job; share, open and any other type fall back to the
         * copy title.
         */
        @Override
        public void onPreExecute() {
            String taskTitle;
            Resources res = activity.getResources();
            switch (taskType) {
                case 0:
                    taskTitle = res.getString(R.string.title_search);
                    break;
                case 1:
                    taskTitle = res.getString(R.string.drdown_menu_item_copy);
                    break;
                case 2:
                    taskTitle = res.getString(R.string.drdown_menu_item_unzip);
                    break;
                case 4:
                    taskTitle = res.getString(R.string.drdown_menu_item_zip);
                    break;
                case 5:
                    taskTitle = res.getString(R.string.drdown_menu_item_delete);
                    break;
                case 6:
                    taskTitle = res.getString(R.string.drdown_menu_item_rename);
                    break;
                default:
                    taskTitle = res.getString(R.string.drdown_menu_item_copy);
                    break;
            }
            progressDialog = ProgressDialog.show(activity, taskTitle, app.getResources().getString(R.string.progress_dialog_wait), true, false);
        }
    }

    /**
     * Builds the browser with hidden files shown and the saved sort order, then lists the
     * internal-memory root when path is null, or path itself otherwise, and hands that listing to
     * a new adapter. pathLabel is not touched here, so the label is first updated by refreshList.
     */
    public FileBrowserController(FileManagerActivity activity, String path) {
        this.app = RingtoneApplication.instance;
        this.prefs = AppSettings.getInstance("EVENT_HANDLER_FM");
        this.activity = activity;
        this.browser = new FileManager();
        this.browser.showHidden = true;
        this.browser.sortMode = this.prefs.excludeSortType;
        ArrayList<String> list = new ArrayList<String>(path == null ? browser.openRoot(RingtoneApplication.instance.getResources().getString(R.string.internal_memory_home)) : browser.navigateTo(path, true));
        adapter = new FileListAdapter(this.activity, list, browser, R.layout.fileexplorer_tablerow);
    }

    /**
     * Lets the user choose how to open a file whose MIME type is unknown. Items 0 to 3 map to the
     * audio filter, video, text and image types. A tap on any item acts at once, and the dialog
     * closes only when getShareUris returned at least one URI.
     */
    public final void showOpenAsDialog(AlertDialog.Builder builder, final String path) {
        String[] choices = new String[]{"Music", "Video", "Text", "Image"};
        CharSequence activity = this.activity.getString(R.string.drdown_menu_open_as);
        builder.setTitle(activity);
        DialogInterface.OnMultiChoiceClickListener openAsListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                String mimeType;
                switch (which) {
                    case 0:
                        mimeType = AppConstants.getInstance().audioMimeFilter;
                        break;
                    case 1:
                        mimeType = "video/*";
                        break;
                    case 2:
                        mimeType = "text/*";
                        break;
                    case 3:
                        mimeType = "image/*";
                        break;
                    default:
                        mimeType = null;
                        break;
                }
                ArrayList<String> files = browser.getShareUris(new String[]{path});
                if (files.size() > 0) {
                    Uri fileUri = Uri.parse((String) files.get(0));
                    // Audio goes to the in-app player with a file URI built from the raw path
                    // rather than the share URI.
                    if (mimeType.startsWith("audio")) {
                        String filePath = path;
                        if (filePath.startsWith(AppConstants.getInstance().slash)) {
                            filePath = AppConstants.getInstance().fileUriPrefix + filePath;
                        }
                        openMusicPlayer(FileBrowserController.this, Uri.parse(filePath));
                    } else {
                        openFile(FileBrowserController.this, fileUri, mimeType);
                    }
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        builder.setMultiChoiceItems(choices, null, openAsListener);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Removes the first library track whose data equals path: the player side is told by
     * reflection, its media-store row is deleted, and it is dropped from the in-memory list.
     * Failures of the first two steps are printed and do not stop the removal, and RESULT_OK is
     * set only when a track matched.
     */
    public static void removeTrack(FileBrowserController controller, String path) {
        EntityList tracks = RingtoneApplication.instance.library.tracks;
        int playingIndex = -1;
        for (int i = 0; i < tracks.size(); i++) {
            LocalTrack track = (LocalTrack) tracks.get(i);
            if (track.data.equals(path)) {
                playingIndex = i;
                break;
            }
        }
        if (playingIndex >= 0) {
            try {
                Class<?> cls = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                cls.getDeclaredMethod("deleteTrack", new Class[]{Context.class, LocalTrack.class}).invoke(cls.newInstance(), new Object[]{controller.activity, tracks.get(playingIndex)});
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The media-store URI is derived from the track while it is still in the list.
            Uri mediaUri = MediaFileUtils.getMediaUri((LocalTrack) tracks.get(playingIndex));
            try {
                RingtoneApplication.instance.getContentResolver().delete(mediaUri, null, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            tracks.remove(playingIndex);
            controller.activity.setResult(-1);
        }
    }

    /**
     * Re-reads the current directory, for example after a task changed its contents.
     */
    public void reloadList() {
        refreshList(browser.navigateTo(browser.currentPath, true));
    }

    /**
     * Navigates and shows the result; setDirty is passed through to browser.navigateTo.
     */
    public void navigateTo(String item, boolean setDirty) {
        refreshList(browser.navigateTo(item, setDirty));
    }

    /**
     * The only place the adapter's data and the path label are replaced together, so pathLabel
     * must already be set.
     */
    public void refreshList(ArrayList<String> data) {
        adapter.fileNames = data;
        adapter.notifyDataSetChanged();
        pathLabel.setText(browser.currentPath);
    }

    /**
     * dialog is built up front but shown only by the branches that need it, and selectedPaths is
     * the activity's live selection list, which the delete confirmation reads later.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        final ArrayList<String> selectedPaths = this.activity.selectedPaths;
        switch (id) {
            case R.id.fex_back_button:
                // At the root slash there is no parent, so Back closes the screen.
                if (browser.currentPath.equals(AppConstants.getInstance().slash)) {
                    this.activity.finish();
                    break;
                }
                if (this.activity.multiSelectMode) {
                    this.activity.exitMultiSelect();
                }
                String currentPath = browser.currentPath;
                // The parent is taken only for a path longer than one character that contains the
                // slash; listFiles then reads the new currentPath.
                if (currentPath != null && currentPath.contains(AppConstants.getInstance().slash) && browser.currentPath.length() > 1) {
                    browser.currentPath = TrackLoader.getParentDir(browser.currentPath);
                }
                refreshList(browser.listFiles());
                break;
            case R.id.fex_close_button:
                this.activity.finish();
                break;
            case R.id.fex_createfolder_button:
                // When the folder cannot be written, checkWritable's own toast is the only
                // feedback.
                if (checkWritable()) {
                    CharSequence str = this.app.getResources().getString(R.string.dialog_title_create_new_folder);
                    dialog.setTitle(str);
                    final EditText input = new EditText(this.activity);
                    input.setHint(R.string.dialog_enter_the_name_of_new_folder);
                    input.setFocusable(true);
                    dialog.setView(input);
                    dialog.setPositiveButton(this.activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dai, int whichButtons) {
                            String newName = input.getText().toString();
                            if (newName.length() > 0) {
                                FileManagerActivity owner = FileBrowserController.this.activity;
                                String dirPath = FileBrowserController.this.browser.currentPath;
                                if (!dirPath.endsWith(AppConstants.getInstance().slash)) {
                                    dirPath = PathBuilder.begin(dirPath).append(AppConstants.getInstance().slash).toString();
                                }
                                File dir = new File(dirPath);
                                boolean canWrite = dir.canWrite();
                                // 1 = created, -1 = failed, -2 = name already exists
                                int success = -1;
                                // Unwritable folders on the external volume are handled through
                                // DocumentFile, with an exact-name check against the existing
                                // children.
                                if (!canWrite && StorageHelper.getInstance().hasExternalVolume()
                                        && dirPath.startsWith(StorageHelper.getInstance().getSecondaryPath())) {
                                    DocumentFile parentDoc = MediaFileUtils.findDocumentFile(dirPath);
                                    if (parentDoc != null) {
                                        boolean exists = false;
                                        for (DocumentFile child : parentDoc.listFiles()) {
                                            if (child.getName().equals(newName)) {
                                                exists = true;
                                                break;
                                            }
                                        }
                                        if (exists) {
                                            success = -2;
                                        } else if (parentDoc.createDirectory(newName) != null) {
                                            success = 1;
                                        }
                                    } else {
                                        Toast.makeText(owner, RingtoneApplication.instance.getResources().getString(R.string.location_is_not_writable) + dirPath, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // On java.io the name is compared with each child's name
                                    // without extension, so with a file "Music.mp3" present the
                                    // name "Music" counts as taken and success becomes -2.
                                    File[] children = dir.listFiles();
                                    boolean exists = false;
                                    for (File child : children) {
                                        if (TrackLoader.getFileNameWithoutExt(child.getAbsolutePath(), null).equals(newName)) {
                                            exists = true;
                                            break;
                                        }
                                    }
                                    if (exists) {
                                        success = -2;
                                    } else if (new File(PathBuilder.join(dirPath, newName)).mkdir()) {
                                        success = 1;
                                    }
                                }
                                // A failed create (-1) returns without a message; an empty name
                                // skips this block and reaches the warning below.
                                if (success > 0) {
                                    FileBrowserController.this.reloadList();
                                    return;
                                } else if (success == -2) {
                                    Toast.makeText(FileBrowserController.this.activity, FileBrowserController.this.activity.getResources().getString(R.string.dialog_name_already_exists_warning), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                return;
                            }
                            Toast.makeText(FileBrowserController.this.activity, FileBrowserController.this.activity.getResources().getString(R.string.dialog_empty_name_warning), Toast.LENGTH_LONG).show();
                        }
                    });
                    dialog.setNegativeButton(this.activity.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dai, int whichButtons) {
                            dai.dismiss();
                        }
                    });
                    PathBuilder.showDialog(dialog.create());
                    break;
                }
                break;
            case R.id.fex_hidden_close:
                this.activity.exitMultiSelect();
                break;
            case R.id.fex_hidden_convert_format:
                convertFormat(selectedPaths);
                break;
            // Move shares the copy path below. moveMode is set there from the pressed button, so
            // only a paste after Move deletes the sources.
            case R.id.fex_hidden_move:
                if (selectedPaths.isEmpty()) {
                    Activity activity = this.activity;
                    Toast.makeText(activity, activity.getString(R.string.no_files_selected), Toast.LENGTH_SHORT).show();
                    break;
                }
                this.moveMode = true;
            case R.id.fex_hidden_copy:
                if (selectedPaths.isEmpty()) {
                    Activity activity = this.activity;
                    Toast.makeText(activity, activity.getString(R.string.no_files_selected), Toast.LENGTH_SHORT).show();
                } else {
                    this.moveMode = id == R.id.fex_hidden_move;
                    this.copyPaste.showPending(selectedPaths, 1);
                }
                break;
            case R.id.fex_hidden_delete:
                if (selectedPaths.isEmpty()) {
                    Activity activity = this.activity;
                    Toast.makeText(activity, activity.getString(R.string.no_files_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // The confirmation text gets the number of selected items, for example 3 for
                    // three paths.
                    String text = String.format(this.app.getResources().getString(R.string.history_delete_confirm), new Object[]{selectedPaths.size()});
                    dialog.setMessage(text);
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(this.app.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dai, int whichButtons) {
                            // deleteFiles copies the selection into an array synchronously, before
                            // exitMultiSelect runs.
                            deleteFiles(selectedPaths);
                            activity.exitMultiSelect();
                        }
                    });
                    dialog.setNegativeButton(this.app.getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dai, int whichButtons) {
                            activity.exitMultiSelect();
                            dai.cancel();
                        }
                    });
                    PathBuilder.showDialog(dialog.create());
                }
                break;
            case R.id.fex_hidden_share:
                if (selectedPaths.isEmpty()) {
                    Activity activity = this.activity;
                    Toast.makeText(activity, activity.getString(R.string.no_files_selected), Toast.LENGTH_SHORT).show();
                } else {
                    // Sharing is gated by checkWritable like the write jobs, and selection mode
                    // ends whether or not the task started.
                    if (checkWritable() && selectedPaths.size() > 0) {
                        new FileOperationTask(7, null).execute(toStringArray(selectedPaths));
                    }
                    this.activity.exitMultiSelect();
                }
                break;
            case R.id.fex_home_button:
                ListView lView = new ListView(this.activity);
                final Resources res = this.activity.getResources();
                // With an external volume the list has four entries, otherwise three; the last is
                // always the default-folder label, which gets a settings button.
                final String[] homeDirs = StorageHelper.getInstance().hasExternalVolume()
                        ? new String[]{res.getString(R.string.internal_memory_home), res.getString(R.string.external_memory_home), res.getString(R.string.music_home_folder), LocalizedStrings.getInstance().defaultFolderLabel}
                        : new String[]{res.getString(R.string.internal_memory_home), res.getString(R.string.music_home_folder), LocalizedStrings.getInstance().defaultFolderLabel};
                final float scale = res.getDisplayMetrics().density;
                FrameLayout fl = new FrameLayout(this.activity);
                // The list height is 50 dp per entry plus one divider each; for 4 entries at
                // density 2.0 that is 400 px plus four divider heights. -1 is MATCH_PARENT for the
                // width.
                fl.addView(lView, new FrameLayout.LayoutParams(-1, (int) ((((float) (homeDirs.length * 50)) * scale) + ((float) (lView.getDividerHeight() * homeDirs.length)))));
                dialog.setView(fl);
                // picker is kept so that both the row's settings button and an item tap can close
                // it.
                final AlertDialog picker = dialog.show();
                final int textAndIconColor;
                if (RingtoneApplication.instance.themeConfig.isDark()) {
                    textAndIconColor = this.activity.getResources().getColor(android.R.color.primary_text_dark);
                } else {
                    textAndIconColor = this.activity.getResources().getColor(android.R.color.primary_text_light);
                }
                final int textSecondaryColor;
                if (RingtoneApplication.instance.themeConfig.isDark()) {
                    textSecondaryColor = this.activity.getResources().getColor(android.R.color.secondary_text_dark);
                } else {
                    textSecondaryColor = this.activity.getResources().getColor(android.R.color.secondary_text_light);
                }
                lView.setAdapter(new BaseAdapter() {
                    @Override
                    public Object getItem(int index) {
                        return homeDirs[index];
                    }

                    @Override
                    public long getItemId(int index) {
                        return (long) index;
                    }

                    @Override
                    public int getCount() {
                        return homeDirs.length;
                    }

                    @Override
                    public View getView(int index, View arg1, ViewGroup arg2) {
                        int i = index;
                        final String path = homeDirs[i];
                        // Each label is resolved to a real folder path, shown under the label and
                        // kept as the row's tag.
                        final String homePath = browser.resolveRootPath(path);
                        int iconSize = (int) (30.0f * scale);
                        int iconPadding = (int) (scale * 5.0f);
                        RelativeLayout row = new RelativeLayout(activity);
                        View btnView = new View(activity);
                        RelativeLayout.LayoutParams layOut = new RelativeLayout.LayoutParams(iconSize, iconSize);
                        layOut.addRule(RelativeLayout.ALIGN_PARENT_END);
                        layOut.addRule(RelativeLayout.CENTER_VERTICAL);
                        int margin = iconPadding * 2;
                        layOut.setMargins(margin, margin, margin, margin);
                        // The icon's id reuses iconSize so the text views can be placed LEFT_OF
                        // it; at density 2.0 both are 60.
                        btnView.setId(iconSize);
                        btnView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                        row.addView(btnView, layOut);
                        // Only the default-folder row gets the settings icon, tinted in the dark
                        // theme.
                        if (java.util.Objects.equals(path, LocalizedStrings.getInstance().defaultFolderLabel)) {
                            btnView.setBackground(activity.getResources().getDrawable(R.drawable.ic_settings_black));
                            if (RingtoneApplication.instance.themeConfig.isDark()) {
                                ViewCompat.setBackgroundTintList(btnView, ColorStateList.valueOf(textAndIconColor));
                            }
                            btnView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Opens the resolved folder and shows the select-folder text;
                                    // tapping that text saves the current directory of that moment
                                    // under "d_path" and hides it again. Its listener is attached
                                    // only when the text goes from gone to visible.
                                    navigateTo(homePath, true);
                                    pathLabel.setText(browser.currentPath);
                                    final TextView defaultDirView = (TextView) activity.findViewById(R.id.select_folder_text);
                                    defaultDirView.setText(path);
                                    if (defaultDirView.getVisibility() == View.GONE) {
                                        defaultDirView.setVisibility(View.VISIBLE);
                                        defaultDirView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AppSettings settings = prefs;
                                                String defaultPath = browser.currentPath;
                                                SharedPreferences.Editor editor = settings.preferences.edit();
                                                editor.putString("d_path", defaultPath);
                                                editor.apply();
                                                v.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    if (picker != null) {
                                        picker.dismiss();
                                    }
                                }
                            });
                        }
                        TextView tView = new TextView(activity);
                        tView.setText(path);
                        tView.setTextColor(textAndIconColor);
                        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        tView.setMaxLines(1);
                        layOut = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The name is pinned to the start and top; the path view below sits at the
                        // bottom.
                        layOut.addRule(RelativeLayout.LEFT_OF, iconSize);
                        layOut.addRule(RelativeLayout.ALIGN_PARENT_START);
                        layOut.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layOut.leftMargin = iconPadding;
                        layOut.topMargin = iconPadding;
                        layOut.bottomMargin = margin;
                        row.addView(tView, layOut);
                        tView = new TextView(activity);
                        tView.setText(homePath);
                        tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                        tView.setMaxLines(1);
                        tView.setTextColor(textSecondaryColor);
                        layOut = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layOut.addRule(RelativeLayout.LEFT_OF, iconSize);
                        layOut.addRule(RelativeLayout.ALIGN_PARENT_START);
                        layOut.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layOut.setMargins(iconPadding, iconPadding, iconPadding, iconPadding);
                        row.addView(tView, layOut);
                        row.setTag(homePath);
                        return row;
                    }
                });
                lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view3, int which, long rid) {
                        // A row tap opens that root by its label and closes the picker.
                        refreshList(browser.openRoot(homeDirs[which]));
                        pathLabel.setText(browser.currentPath);
                        if (picker != null) {
                            picker.dismiss();
                        }
                    }
                });
                break;
            case R.id.fex_multiselect_button:
                // Toggles selection mode; entering it clears any old selection and shows the
                // hidden action buttons.
                if (!this.activity.multiSelectMode) {
                    this.activity.multiSelectMode = true;
                    this.activity.selectedPaths.clear();
                    this.activity.hiddenButtons.setVisibility(View.VISIBLE);
                    break;
                } else {
                    this.activity.exitMultiSelect();
                    break;
                }
            case R.id.fex_searh_button:
                // Each press builds a fresh SearchPanel in searchContainer; stopSearch tears it
                // down.
                this.searchTask = new SearchPanel(this.activity, this.searchContainer, this, this.browser);
                this.searchContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.fex_sort_button:
                final AppSettings appSettings = this.prefs;
                String[] sortedBy = new String[]{this.activity.getResources().getString(R.string.alphabet_sort), this.activity.getResources().getString(R.string.date_sort), this.activity.getResources().getString(R.string.sort_size), this.activity.getResources().getString(R.string.sort_type)};
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this.activity, R.layout.item_single_choice, sortedBy);
                dialog.setTitle(R.string.sort_by);
                // The saved sort type preselects its row. Choosing one stores it under "ex_srt_t",
                // updates both the settings field and browser.sortMode, and re-sorts the current
                // listing into the adapter.
                dialog.setSingleChoiceItems(arrayAdapter, appSettings.excludeSortType, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = appSettings.preferences.edit();
                        editor.putInt("ex_srt_t", id);
                        editor.apply();
                        appSettings.excludeSortType = id;
                        browser.sortMode = id;
                        adapter.fileNames = browser.sortFiles();
                        adapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                });
                dialog.setNegativeButton(R.string.button_cancel, null);
                dialog.setCancelable(true);
                PathBuilder.showDialog(dialog.create());
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the current directory is writable with java.io, or when it lies on the
     * secondary storage, a custom root is set and an external volume exists. A secondary-storage
     * folder without a custom root shows a permission toast and asks the activity for SD card
     * access, and any other unwritable folder shows a not-writable toast. A current path that is
     * not a directory returns false with no message, as does the custom-root case without an
     * external volume.
     */
    public boolean checkWritable() {
        File currentDir = new File(this.browser.currentPath);
        if (currentDir.isDirectory()) {
            if (currentDir.canWrite()) {
                return true;
            }
            String extRoot = StorageHelper.getInstance().getSecondaryPath();
            if (StorageHelper.getInstance().hasStorage() && extRoot != null && currentDir.getAbsolutePath().contains(extRoot)) {
                if (this.prefs.hasCustomRoot()) {
                    if (StorageHelper.getInstance().hasExternalVolume()) {
                        return true;
                    }
                } else {
                    Toast.makeText(this.activity, this.activity.getString(R.string.dialog_msg_required_permission_to_write), Toast.LENGTH_LONG).show();
                    this.activity.requestSdCardAccess();
                }
            } else {
                Toast.makeText(this.activity, this.activity.getString(R.string.location_is_not_writable) + currentDir.getAbsolutePath(), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * The delete task starts only if the current folder is writable and the list is not empty.
     */
    public void deleteFiles(ArrayList<String> items) {
        if (checkWritable() && items.size() > 0) {
            new FileOperationTask(5, null).execute(toStringArray(items));
        }
    }

    /**
     * Copies the list into a String[] of exact size, the form the task's varargs params take.
     */
    public final String[] toStringArray(ArrayList<String> items) {
        return (String[]) items.toArray(new String[items.size()]);
    }

    /**
     * Canonical forms resolve ".." and symbolic links before the prefix test. The separator is
     * appended so that, for dir "/a/d", a path under "/a/d2" does not pass just by sharing the
     * prefix.
     */
    private static boolean isWithinDir(String path, String dir) throws IOException {
        String base = new File(dir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * Unzipping starts only when the current folder is writable and the free space exceeds the
     * archive's size; checkWritable looks at browser.currentPath, not at destination.
     */
    public void unzipFile(String zipFile, String destination) {
        if (checkWritable() && hasEnoughSpace(new String[]{zipFile})) {
            new FileOperationTask(2, null).execute(new String[]{zipFile, destination});
        }
    }

    /**
     * Sums the sizes of the paths that exist and takes the usable space of the first existing
     * one's partition, then requires strictly more space than the total. For one 10 MB archive on
     * a partition with 50 MB free it returns true; if no path exists localSpace stays -1, so it
     * returns false with the not-enough-storage toast.
     */
    public final boolean hasEnoughSpace(String[] paths) {
        long totalSpace = 0;
        long localSpace = -1;
        for (String path : paths) {
            File fl = new File(path);
            if (fl.exists()) {
                totalSpace += fl.length();
                if (localSpace < 0) {
                    localSpace = fl.getUsableSpace();
                }
            }
        }
        if (localSpace > totalSpace) {
            return true;
        }
        Toast.makeText(this.activity, this.activity.getResources().getString(R.string.error_not_enough_storage), Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Hides the search area and tears down searchTask: cancelled is set, the search thread is
     * interrupted, pending queries are dropped, and the panel's references to the activity, views
     * and browser are cleared. searchTask must be non-null when this is called.
     */
    public void stopSearch() {
        this.searchContainer.removeAllViews();
        this.searchContainer.setVisibility(View.GONE);
        SearchPanel panel = this.searchTask;
        panel.cancelled = true;
        Thread searchThread = panel.searchThread;
        if (searchThread != null) {
            searchThread.interrupt();
            panel.searchThread = null;
        }
        LinkedBlockingQueue<SearchPanel.SearchRequest> queue = panel.queryQueue;
        if (queue != null) {
            queue.clear();
            panel.queryQueue = null;
        }
        panel.activity = null;
        panel.container = null;
        panel.explorer = null;
        panel.browser = null;
        this.searchTask = null;
    }

    /**
     * Opens the audio converter for the given files by reflection; any failure, including a
     * missing class, is dropped without a message.
     */
    public final void convertFormat(ArrayList<String> files) {
        try {
            Class<?> cls = Class.forName("com.mp3.music.player.invenio.audioconverter.ConverterItemWrapper");
            cls.getDeclaredMethod("callAudioConverterActivity", new Class[]{NeedPermissionActivity.class, ArrayList.class}).invoke(cls.newInstance(), new Object[]{this.activity, files});
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps library tracks in step with a rename. For a file, the first track whose data equals
     * oldPath gets newPath, an id from the new file's modification time, and a reflective
     * changePath call. For a folder it recurses into each child, rebuilding the child's old path
     * by replacing newPath with oldPath: renaming "/m/A" to "/m/B" maps "/m/B/x.mp3" back to
     * "/m/A/x.mp3". The scan and RESULT_OK below run once per visited entry.
     */
    public final void renamePath(String oldPath, String newPath) {
        File newFile = new File(newPath);
        if (newFile.isFile()) {
            for (LocalTrack track : RingtoneApplication.instance.library.tracks) {
                if (track.data.equals(oldPath)) {
                    track.data = newPath;
                    try {
                        track.setIdentity(EntityManager.getInstance().buildId(new File(newPath).lastModified(), newPath), null);
                        Class<?> cls = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                        Object wrapper = cls.newInstance();
                        cls.getDeclaredMethod("changePath", new Class[]{Context.class, String.class, LocalTrack.class}).invoke(wrapper, new Object[]{this.activity, oldPath, track});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } else if (newFile.isDirectory()) {
            File[] children = newFile.listFiles();
            if (children != null) {
                for (File child : children) {
                    renamePath(child.getPath().replace(newPath, oldPath), child.getPath());
                }
            }
        }
        MediaScannerConnection.scanFile(this.activity, new String[]{oldPath, newPath}, new String[]{AppConstants.getInstance().audioMimeFilter, AppConstants.getInstance().audioMimeFilter}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        activity.setResult(Activity.RESULT_OK);
    }

    public static void openFile(FileBrowserController controller, Uri fileUri, String mimeType) {
        String uriText = null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mimeType);
        // Only activities that accept implicit intents are granted access.
        for (ResolveInfo packageInfo : controller.app.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            controller.app.getApplicationContext().grantUriPermission(packageInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        controller.app.getApplicationContext().grantUriPermission(controller.app.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(controller.activity);
        builder.setStream(fileUri);
        builder.setType(mimeType);
        // The ShareCompat intent carries EXTRA_STREAM as well as data and type, and flags only
        // read access.
        Intent pickerIntent = builder.getIntent().setAction(Intent.ACTION_VIEW).setDataAndType(fileUri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            controller.activity.startActivity(pickerIntent);
        } catch (ActivityNotFoundException e) {
            intent.setDataAndType(fileUri, "text/*");
            try {
                controller.activity.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(controller.activity, controller.activity.getResources().getString(R.string.cant_find_activity), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            RingtoneApplication application = RingtoneApplication.instance;
            if (fileUri != null) {
                uriText = fileUri.toString();
            }
            if (uriText != null && uriText.startsWith(AppConstants.getInstance().fileUriPrefix) || uriText.startsWith("/sto")) {
                try {
                    uriText = uriText + "  SIZE : " + new File(uriText).length();
                } catch (Exception e4) {
                }
            }
            StringBuilder details = PathBuilder.begin(" mContext ").append(controller.activity).append("  | ").append(e3.getMessage())
                    .append(" |   current activity : ").append(application.activity).append("    ").append(e3.getClass().getName())
                    .append("    context in pause ");
            AdActivity baseActivity = controller.activity;
            details.append(baseActivity == null ? "null" : (Object) Boolean.valueOf(baseActivity.paused)).append("   ").append(uriText).toString();
            Toast.makeText(controller.activity, application.getResources().getString(R.string.error_open_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the file URI to the in-app music player by reflection through a no-argument
     * constructor; exceptions are dropped, so a failed launch shows nothing.
     */
    public static void openMusicPlayer(FileBrowserController controller, Uri filePath) {
        try {
            Class<?> cls = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
            cls.getDeclaredMethod("callMusicPlayerActivity", new Class[]{NeedPermissionActivity.class, String.class, Uri.class}).invoke(cls.getConstructor(new Class[0]).newInstance(new Object[0]), new Object[]{controller.activity, "ecifm", filePath});
        } catch (Exception e) {
        }
    }
}
