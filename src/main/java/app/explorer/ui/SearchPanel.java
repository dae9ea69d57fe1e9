/*
 * Provides the file search screen: a text field whose every edit is queued as a time-stamped
 * request, one worker thread that consumes the queue, and a list adapter that shows matching
 * paths. The worker first handles the index request queued by the constructor, walking the
 * internal and, when present, external storage roots into results; later requests filter those
 * paths by name without extension. Staleness is decided by lastQueryTime, checked on the worker
 * and again on the UI thread. Tapping a result opens it in the file browser and closes the search.
 */
package app.explorer.ui;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.TrackLoader;
import app.media.ui.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
   The search/filter panel inflated from R.layout.explorer_search_layout.
   A worker thread indexes the storage roots once and then filters the
   indexed paths by file name for each query.
*/
public class SearchPanel implements View.OnClickListener,
        SearchView.OnQueryTextListener, TextWatcher {

    /**
     * Stamp of the most recent edit, written on the UI thread by afterTextChanged; requests
     * carrying any other stamp are discarded.
     */
    public long lastQueryTime;
    /**
     * Checked by the worker loop and by collectFiles; since the loop blocks in take(), it exits
     * only after one more request arrives.
     */
    public boolean cancelled = false;

    /**
     * Directories are opened directly; files open their parent folder with the file's row selected
     * and highlighted.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            String name = adapter.fileNames.get(i);
            if (name == null) return;

            File tempFile = new File(name);
            // A path ending in "emulated" that cannot be read is retried with "/0" appended, e.g.
            // "/storage/emulated" becomes "/storage/emulated/0".
            if (name.endsWith("emulated") && !tempFile.canRead()) {
                name += "/0";
                tempFile = new File(name);
            }

            if (tempFile.canRead()) {
                if (tempFile.isDirectory()) {
                    explorer.navigateTo(name, true);
                } else {
                    // The parent folder is opened first, and the row is then looked up in
                    // explorer.adapter by name without extension; a name not found gives -1, which
                    // is passed on as is.
                    String parentDir = TrackLoader.getParentDir(name);
                    explorer.navigateTo(parentDir, true);
                    String fileName = TrackLoader.getFileNameWithoutExt(name, null);
                    FileManagerActivity explorerActivity = explorer.activity;
                    int index = explorer.adapter.fileNames.indexOf(fileName);
                    explorerActivity.filesList.setSelection(index);
                    explorerActivity.explorer.adapter.highlightPosition = index;
                }
                // Search closes only after a readable entry was opened; an unreadable one keeps it
                // open and shows a toast.
                explorer.stopSearch();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.cant_read_permissions), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public FileBrowserController explorer;
    public FileManagerActivity activity;
    public ViewGroup container;
    public FileManager browser;
    public RelativeLayout progressHolder;
    public SearchAdapter adapter;
    /**
     * Every indexed absolute path, filled by collectFiles on the worker thread and read only
     * there.
     */
    public ArrayList<String> results;
    /**
     * FIFO queue feeding the single worker, so the index request queued in the constructor is
     * processed before any query.
     */
    public LinkedBlockingQueue<SearchRequest> queryQueue;
    public SearchThread searchThread;

    @Override
    public void afterTextChanged(Editable editable) {
        progressHolder.setVisibility(View.VISIBLE);
        try {
            long stamp = lastQueryTime = System.currentTimeMillis();
            // put on an unbounded LinkedBlockingQueue does not block; every keystroke is enqueued
            // and the worker skips all but the latest.
            queryQueue.put(new SearchQueryRequest(stamp, editable.toString()));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves the SearchView to its default handling; typing is handled through
        // the TextWatcher instead.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            long stamp = System.currentTimeMillis();
            queryQueue.put(new SearchQueryRequest(stamp,query));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public abstract class SearchRequest{
        /**
         * Compared with lastQueryTime; value 1 is reserved for IndexRequest, which millisecond
         * clock stamps never equal.
         */
        public long stamp;
    }

    /** Stamp 1 marks the one-time request that indexes the storage roots. */
    public class IndexRequest extends SearchRequest{

        public IndexRequest() {
          this.stamp = 1;
        }
    }

    public class SearchQueryRequest extends SearchRequest{
        public String query;
        public SearchQueryRequest(long stamp, String query) {
          this.query = query;
          this.stamp = stamp;
        }
    }

    public SearchPanel(FileManagerActivity activity, ViewGroup layoutHolder, FileBrowserController explorer, FileManager currentBrowser) {
        this.explorer = explorer;
        this.activity = activity;
        this.container = layoutHolder;
        this.browser = currentBrowser;
        // With a non-null root the layout is attached to layoutHolder and the root is returned, so
        // the lookups below search the whole holder.
        View view = LayoutInflater.from(activity).inflate(R.layout.explorer_search_layout,layoutHolder);
        View closeButton = view.findViewById(R.id.fex_back_button);
        closeButton.setOnClickListener(this);
        progressHolder = view.findViewById(R.id.progress_holder);
        EditText searchText = view.findViewById(R.id.search_text);
        searchText.setTextColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
        searchText.addTextChangedListener(this);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter = new SearchAdapter(activity, new ArrayList<>(), currentBrowser));
        listView.setOnItemClickListener(itemClickListener);
        this.results = new ArrayList<>();
        queryQueue = new LinkedBlockingQueue<>();
        searchThread = new SearchThread(queryQueue);
        searchThread.setName("Job: " + hashCode());
        searchThread.start();

        try {
            queryQueue.put(new IndexRequest());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fex_back_button) {
            explorer.stopSearch();
        }
    }

    /**
     * Adds every entry under rootFile depth-first, each directory before its contents, e.g. a root
     * with a/ holding b.mp3 yields ".../a" then ".../a/b.mp3"; listFiles returns null for
     * unreadable folders, which are skipped.
     */
    public final void collectFiles(File rootFile, ArrayList<String> filesMap) {
        if (cancelled) return;

        File[] list = rootFile.listFiles();
        if (list == null) return;
        for (File temp : list) {
            filesMap.add(temp.getAbsolutePath());
            if (temp.isDirectory()) {
                collectFiles(temp, filesMap);
            }
        }
    }

    public class SearchAdapter extends FileListAdapter {

        public String highlight;

        public SearchAdapter(FileManagerActivity activity, ArrayList<String> fileNames, FileManager currentState) {
            super(activity,fileNames,currentState, R.layout.fileexplorer_search_tablerow);
        }

        @Override
        public File getFile(int position) {
            return new File(fileNames.get(position));
        }

        @Override
        public String getItemPath(int position) {
            return fileNames.get(position);
        }

        @Override
        public Object getItem(int position) {
            return fileNames.get(position);
        }

        @Override
        public void bindName(TextView nameView, String fileName) {
            if (highlight == null || highlight.isEmpty()) {
                nameView.setText(fileName);
            } else {
                // The query is matched literally and both texts are escaped before being parsed as HTML
                String safeHighlight = TextUtils.htmlEncode(highlight);
                String replace = "<font color=#c62828>" + safeHighlight + "</font>";
                // Replacement is case-sensitive, so exact occurrences are coloured while a match
                // differing only in case stays plain, although filtering ignores case.
                String effectedName = TextUtils.htmlEncode(fileName)
                        .replaceAll(Pattern.quote(safeHighlight), Matcher.quoteReplacement(replace));
                nameView.setText(Html.fromHtml(effectedName));
            }

        }

        @Override
        public void bindDetails(ViewHolder vh, File mFile) {
            TextView textView = vh.middleText;
            if (textView != null) {
                String parentDir = TrackLoader.getParentDir(mFile.getPath());
                textView.setText(parentDir);
            }
        }
    }

    public class SearchThread extends Thread{

        public final LinkedBlockingQueue<SearchRequest> queue;
        public String lastQuery = "";
        public ArrayList<String> lastResults = new ArrayList<>();

        public SearchThread(LinkedBlockingQueue<SearchRequest> queue) {
          this.queue = queue;
        }

        @Override
        public void run() {
            while (!cancelled) {
                try {
                    SearchRequest request = queue.take();
                    // Index request: fills results from the internal root, then from the external
                    // root only if StorageHelper reports storage, an external volume and an
                    // external path.
                    if (request.stamp == 1) {
                        String rpath = StorageHelper.getInstance().resolveInternalPath(true);
                        if (rpath != null) {
                            collectFiles(new File(rpath), results);
                        }
                        if (StorageHelper.getInstance().hasStorage() && StorageHelper.getInstance().hasExternalVolume() &&
                                StorageHelper.getInstance().hasExternalPath()) {
                            rpath = StorageHelper.getInstance().resolveExternalPath(true);
                            if (rpath != null) {
                                collectFiles(new File(rpath), results);
                            }
                        }
                    } else if (lastQueryTime == request.stamp) {
                        String query = ((SearchQueryRequest)request).query;
                        // A query shorter than two characters clears the matches, so the list
                        // empties.
                        if (query.length() >= 2) {
                            ArrayList<String> filtered;
                            // A longer query only needs to filter the previous results
                            if (!lastQuery.isEmpty() && query.startsWith(lastQuery)) {
                                // A copy is needed because lastResults is cleared below before the
                                // loop reads it; e.g. after "ro", typing "roc" scans only the "ro"
                                // matches.
                                filtered = new ArrayList<>(lastResults);
                            } else {
                                filtered = results;
                            }
                            lastQuery = query;
                            lastResults.clear();
                            for (String temp : filtered) {
                                if (TrackLoader.getFileNameWithoutExt(temp, null).toLowerCase().contains(query.toLowerCase())) {
                                    File file = new File(temp);
                                    if (file.isDirectory()) {
                                        // Directories are inserted at the front, so they list
                                        // above files, in reverse order of discovery.
                                        lastResults.add(0, temp);
                                    } else {
                                        lastResults.add(temp);
                                    }
                                }
                            }
                        } else {
                            lastQuery = "";
                            if (lastResults.size() > 0)
                                lastResults.clear();
                        }
                        // The UI gets its own copy, so later clears of lastResults on the worker
                        // do not change what the adapter shows.
                        ArrayList<String> matches = new ArrayList<>(lastResults);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because a newer edit may have arrived while
                                // filtering.
                                if (lastQueryTime == request.stamp) {
                                    adapter.highlight = query;
                                    adapter.fileNames = matches;
                                    adapter.notifyDataSetChanged();
                                    progressHolder.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
