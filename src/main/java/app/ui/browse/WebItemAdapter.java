/*
 * Adapter for web search results. It binds RemoteTrack rows that have download, loading and cancel
 * controls, and it can add a footer row that asks the search page for more results. Row updates
 * reach the rows as Integer payloads through notifyItemChanged, sent from playTrack,
 * dispatchAction, notifyTrackChanged and download clicks. WebTrackHolder.handlePayload turns each
 * payload into control visibility. While the RecyclerView is computing layout, these updates are
 * posted instead of sent. All rows share one spinner, which bindEntity adds to the row whose track
 * id equals the controller's position. viewMode is the footer's row count: onRecycled sets it to 1
 * and onAttached sets it to 0.
 */
package app.ui.browse;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EntityList;
import app.dialog.MusicDatabase;
import app.download.manager.DownloadManager;
import app.download.manager.DownloadNotifier;
import app.download.manager.NotificationHolder;
import app.image.ImageCache;
import app.locale.strings.LocalizedStrings;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.info.RemoteTrack;
import app.media.ui.MediaFileUtils;
import app.player.BaseApplication;
import app.player.PlaybackService;
import app.playback.ui.MainDrawerActivity;
import app.ui.pages.SearchFragment;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.utils.CircularProgressInteractive;
import com.mp3.music.player.invenio.reborn.R;

import java.util.List;

public final class WebItemAdapter extends BaseTrackAdapter<RemoteTrack>
{
    /**
     * Indeterminate spinner shared by all rows. A View can have only one parent, so the code that
     * moves it detaches it first. A tap on it goes to cancelListener.
     */
    public ProgressBar progressBar;

    public WebItemAdapter(MainDrawerActivity activity, int[] mTargetIds)
    {
        // A null webTracks is replaced by an empty list for the base class. createList later reads
        // webTracks directly and can leave sourceList null, which getItemViewType and onAttached
        // check for.
        super(R.layout.list_web_item, R.layout.list_web_item, activity,
              RingtoneApplication.instance.library.webTracks == null ? new EntityList<>() : RingtoneApplication.instance.library.webTracks, 5, mTargetIds);

        name = WebItemAdapter.class.getSimpleName();
        kind = 5;
        progressBar = new ProgressBar(activity);
        progressBar.setBackgroundResource(R.drawable.ic_close_black);
        progressBar.setIndeterminate(true);
        // Converts 50 dp to pixels, with rounding. At density 2.0 this is 100.5, truncated to 100;
        // at 1.5 it is 75.5, truncated to 75.
        int mDipPixels = (int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(mDipPixels, mDipPixels));
        // cancelListener is already set at this point: field initializers run after super() and
        // before the rest of the constructor body, even though the field is written below.
        progressBar.setOnClickListener(cancelListener);
    }


    /**
     * Shared by the spinner and by every row's loading ring. It cancels the service's playback
     * thread only when ensureBound returns true and a thread exists.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BaseApplication.PlaybackController controller = RingtoneApplication.instance.controller;
            if(controller.ensureBound())
            {
                PlaybackService.PlaybackThread thread = controller.service.playbackThread;
                if(thread != null)
                    thread.cancel();
            }
        }
    };


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads)
    {
        // Binding with and without payloads both go through bindWithPayloads.
        bindWithPayloads(holder, position, payloads);
    }


    /**
     * For example, 10 tracks with viewMode 1 give 11 rows, and position 10 gets type 1234. An
     * empty or null list never yields that type.
     */
    @Override
    public int getItemViewType(int position)
    {
        // 1234 marks the footer row that follows the last track
        return sourceList!=null && sourceList.size()>0 && position == sourceList.size() ? 1234 : 0;
    }



    @Override
    public void playTrack(MediaTrack item)
    {
        RemoteTrack track = (RemoteTrack) item;
        new MusicDatabase(host).removeStaleEntries(track);
        // Payload -5 makes handlePayload rerun applyState and stop there. A track that is not in
        // the list, or an adapter with no RecyclerView, gets no refresh.
        int position = sourceList.indexOf(item);
        if(position >= 0)
        {
            if (recyclerView != null)
            {
                // RecyclerView throws if notified while it computes layout, so in that case the
                // update is posted.
                if (recyclerView.isComputingLayout())
                    recyclerView.post(new PostNotifyRunnable(this, position));
                else
                    notifyItemChanged(position, -5);
            }
        }
    }


    @Override
    public int getItemCount()
    {
        int itemCount = super.getItemCount();
        if(itemCount == 0)
            return 0;
        // viewMode (1 after onRecycled, 0 after onAttached) adds the footer row. An empty list
        // stays at 0, so a footer never shows on its own.
        return itemCount + viewMode;
    }

    @Override
    public void resetSelection()
    {
        // Clears the selection, then evicts one fixed key from the shared image memory cache if
        // that cache exists.
        clearSelection();
        ImageCache cache = ImageCache.getInstance();
        LruCache<String,Bitmap> memCache = cache.memoryCache;
        if(memCache != null)
            memCache.remove("z");
    }

    @Override
    public EntityList<RemoteTrack> createList()
    {
        // sourceList is assigned as well as returned, so a null webTracks leaves sourceList null.
        return sourceList = app.library.webTracks;
    }

    @Override
    public void onAttached()
    {
        // Runs only while viewMode is above 0, as after onRecycled. It calls logState, posted if
        // layout is being computed, then resets viewMode so getItemCount drops the footer.
        if(viewMode > 0)
        {
            // With no list, logState(0) runs and the method returns early, so viewMode keeps its
            // nonzero value.
            if(sourceList==null)
            {
                if(recyclerView.isComputingLayout())
                {
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            logState(0);
                        }
                    });
                }
                else
                    logState(0);
                return;
            }
            else
            {
                // For example, 10 tracks with viewMode 1 give count 11. The posted call passes a
                // fixed value instead of count. An empty list logs nothing, but viewMode is still
                // reset.
                int count = sourceList.size() + viewMode;
                if (sourceList.size() > 0)
                {
                    if (recyclerView.isComputingLayout())
                    {
                        recyclerView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                logState(1111120);
                            }
                        });
                    }
                    else
                    {
                        logState(count);
                    }
                }
            }
            viewMode = 0;
        }
    }

    @Override
    public void onRecycled()
    {
        viewMode = 1;
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden first. A click is then refused with a toast while the controller
        // is loading or the device is offline, and reaches the base handler otherwise.
        host.hideKeyboard();

        if(app.controller.isLoading())
        {
            Toast.makeText(app, LocalizedStrings.getInstance().waitMessage, Toast.LENGTH_LONG).show();
            return;
        }

        if(!RingtoneApplication.instance.isNetworkConnected())
        {
            Toast.makeText(app, R.string.no_connection, Toast.LENGTH_LONG).show();
            return;
        }

        super.onClick(v);
    }

    @Override
    public TrackHolder newTrackHolder(ViewGroup parent, int itemType)
    {
        // Delegates to onCreateViewHolder, so both creation paths give the footer holder for type
        // 1234.
        return onCreateViewHolder(parent, itemType);
    }


    @Override
    public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == 1234)
        {
            // The footer is built in code, not inflated: centered 30sp text from LocalizedStrings
            // in theme colors, full width, with 10px margins and padding above and below.
            TextView prompt = new TextView(host);
            prompt.setText(LocalizedStrings.getInstance().footerText);
            prompt.setTextColor(app.themeConfig.textPrimaryColor);
            prompt.setBackgroundColor(app.themeConfig.transparentColor);
            prompt.setTextSize(30);
            prompt.setGravity(Gravity.CENTER);
            FrameLayout.MarginLayoutParams promptParams = new FrameLayout.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            promptParams.setMargins(0, 10, 0, 10);
            prompt.setPadding(0, 10,0, 10);
            prompt.setLayoutParams(promptParams);
            prompt.setId(-10);
            return new PlaylistFooterHolder(prompt);
        }
        // Every other view type gets an inflated web track row.
        return new WebTrackHolder(inflateItemView(parent));
    }


    /**
     * Footer holder. It has no views to bind, and the whole row is its click target.
     */
    public class PlaylistFooterHolder extends BaseItemHolder
    {
        public PlaylistFooterHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindViews(View view)
        {

        }

        @Override
        public void onClick(View view)
        {
            // While the controller is loading, a toast replaces the request for more results.
            if(app.controller.isLoading())
            {
                Toast.makeText(app, LocalizedStrings.getInstance().waitMessage, Toast.LENGTH_LONG).show();
                return;
            }
            // host must be an AudioListActivity, or this cast throws. If the pager has created
            // page 5, that search page gets addSearchQuery(null).
            SearchFragment searchPage = (SearchFragment) ((AudioListActivity)host).pagerAdapter.getPage(5);
            if (searchPage != null)
                searchPage.addSearchQuery(null);
        }
    }



    /**
     * Row for one remote track: a download button, a finished marker, a preparing spinner, a
     * download ring, a loading ring that cancels on tap, and a frame that can hold the shared
     * spinner.
     */
    public class WebTrackHolder extends BaseItemHolder
    {
        public View downloadButton;
        public CircularProgressInteractive downloadProgress;
        public View downloadCompleteView;
        public CircularProgressInteractive loadProgress;
        public ProgressBar prepareProgress;
        public FrameLayout frameLayout;

        public WebTrackHolder(View itemView)
        {
            super(itemView);
        }

        @Override
        public void bindViews(View view)
        {
            super.bindViews(view);
            downloadButton = view.findViewById(R.id.download_track);
            downloadButton.setContentDescription(LocalizedStrings.getInstance().downloadDescription);
            downloadCompleteView = view.findViewById(R.id.download_complete);
            prepareProgress = (ProgressBar) view.findViewById(R.id.prepare_download_progress);
            downloadProgress = (CircularProgressInteractive) view.findViewById(R.id.download_progress);
            loadProgress = (CircularProgressInteractive) view.findViewById(R.id.load_track_progress_interactive);
            // The loading ring is made clickable so that cancelListener, set in bindEntity, gets
            // its taps.
            loadProgress.setClickable(true);
            frameLayout = view.findViewById(R.id.frame);
        }

        @Override
        public void bindEntity(RemoteTrack track)
        {
            // Each bind rewires the listeners and resets the controls from cacheLevel with
            // progress 0. It then decides again whether the shared spinner belongs in this row.
            super.bindEntity(track);
            downloadButton.setOnClickListener(this);
            loadProgress.setOnClickListener(WebItemAdapter.this.cancelListener);
            applyState(0, track);
            onTrackUnbound(track);
        }


        // Shows the download controls for the track's cache level; false for an unknown level
        public final boolean applyState(int progress, RemoteTrack track)
        {
            boolean result = true;
            // hasMedia holds when the track has no streamPath and has a display name. Levels 5, 6
            // and unknown levels use it to decide whether the download button shows.
            boolean hasMedia = track.streamPath==null && track.getDisplayName()!=null ? true : false;
            // Levels 1 and 4 show the download ring, and only 4 also sets its progress. Level 2
            // shows the finished marker, and 3 shows the preparing spinner. Levels 5, 6 and others
            // show the button when hasMedia holds, and the marker when streamPath is set.
            switch(track.cacheLevel)
            {
                case 1:
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadCompleteView.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    prepareProgress.setVisibility(View.GONE);
                    break;
                case 2:
                    downloadCompleteView.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    prepareProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    break;
                case 3:
                    prepareProgress.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    downloadCompleteView.setVisibility(View.GONE);
                    break;
                case 4:
                    downloadProgress.setVisibility(View.VISIBLE);
                    // Level 1 leaves the ring at whatever progress it last drew.
                    downloadProgress.progress = progress;
                    downloadProgress.invalidate();
                    downloadCompleteView.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    prepareProgress.setVisibility(View.GONE);
                    break;
                case 5:
                case 6:
                    downloadButton.setVisibility(hasMedia ? View.VISIBLE : View.GONE);
                    downloadCompleteView.setVisibility(track.streamPath != null ? View.VISIBLE : View.GONE);
                    prepareProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    break;
                default:
                    downloadButton.setVisibility(hasMedia ? View.VISIBLE : View.GONE);
                    downloadCompleteView.setVisibility(track.streamPath != null ? View.VISIBLE : View.GONE);
                    prepareProgress.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.GONE);
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onTrackUnbound(RemoteTrack track)
        {
            // The loading ring is hidden and the shared spinner is taken off this frame before the
            // code decides whether this row should show the spinner.
            loadProgress.setVisibility(View.GONE);
            frameLayout.removeView(progressBar);
            // Only the row whose track id equals the controller's position, and whose track has no
            // streamPath, gets the spinner.
            if(track != null && track.id == app.controller.getPosition())
            {
                if(track.streamPath==null)
                {
                    try
                    {
                        frameLayout.addView(progressBar);
                    }
                    catch(Exception ex)
                    {
                        // addView throws when the spinner still has another parent, such as
                        // another row's frame. The catch detaches it from that parent and adds it
                        // again.
                        if(progressBar.getParent() != null)
                            ((ViewGroup)progressBar.getParent()).removeView(progressBar);
                        frameLayout.addView(progressBar);
                    }
                }
            }
        }

        @Override
        public void onClick(View v)
        {
            // Offline clicks are refused with a toast before any state changes.
            if(!app.isNetworkConnected())
            {
                Toast.makeText(host, host.getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                return;
            }

            int adapterPosition = getAdapterPosition();
            // A holder that is being removed has no position, so the click is ignored.
            if(adapterPosition == RecyclerView.NO_POSITION)
                return;
            RemoteTrack track = (RemoteTrack) sourceList.get(adapterPosition);
            int previousLevel = track.cacheLevel;
            // cacheLevel is set to 3, the preparing state, before the button check. It is restored
            // only when storage permission is missing.
            track.cacheLevel = 3;
            int id = v.getId();
            if(id == R.id.download_track)
            {
                DownloadNotifier notifier = (DownloadNotifier) NotificationHolder.getInstance().delegate;
                NeedPermissionActivity activity = notifier.app.activity;
                // A null activity is handled the same way as refused permission.
                if(activity == null || !activity.checkStoragePermission(true))
                {
                    track.cacheLevel = previousLevel;
                    activity = notifier.app.activity;
                    if(activity!=null)
                        Toast.makeText(activity, activity.getResources().getString(R.string.error) + " CAN'T WRITE, PERMISSION REQUIRED", Toast.LENGTH_LONG).show();
                }
                else if(track.getDisplayName() == null)
                    Toast.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                else
                {
                    // Notifier parts are created lazily on the first download. These are the map,
                    // the NotificationManager, the channel state and the reporter, which reuses
                    // the DownloadManager singleton or creates it with this notifier.
                    if(notifier.notificationMap==null)
                        notifier.notificationMap = new LongSparseArray<>();
                    if (notifier.notificationManager == null)
                        notifier.notificationManager = (NotificationManager) notifier.app.getSystemService(Context.NOTIFICATION_SERVICE);
                    notifier.notificationStates[0] = MediaFileUtils.ensureNotificationChannel(notifier.notificationStates[0], notifier.channelIds[0], notifier.notificationManager);
                    if(notifier.reporter==null)
                    {
                        if(DownloadManager.instance==null)
                            DownloadManager.instance = new DownloadManager(notifier);
                        notifier.reporter = DownloadManager.instance;
                    }

                    // The track goes into the download manager's task queue.
                    notifier.reporter.taskQueue.add(track);
                    long trackId = track.id;
                }

                // Whatever the outcome of the download click, the row is refreshed with -56, so
                // applyState shows the new or restored cacheLevel. The refresh is posted if layout
                // is being computed.
                int position = sourceList.indexOf(track);
                if (position != -1)
                {
                    if(recyclerView != null)
                    {
                        if(recyclerView.isComputingLayout())
                        {
                            recyclerView.post(new PostDownloadRunnable(WebItemAdapter.this, position));
                        }
                        else
                            notifyItemChanged(position, -56);
                    }
                }
            }
        }

        @Override
        public void setListeners(){}

        @Override
        public boolean handlePayload(Object data, RemoteTrack track)
        {
            // Negative codes rerun applyState, and -56 and -5 stop there. 1000 to 1999 are loading
            // progress. 0 to 999 are download progress, capped at 100. Non-Integer payloads and
            // codes of 2000 and above are not handled.
            boolean handled = true;
            if(data instanceof Integer)
            {
                int what = (Integer) data;
                if (what < 0)
                {
                    applyState(0, track);
                    if (what == -56 || what == -5)
                        return true;
                    // Negative codes other than -56 and -5 go on to the base handlePayload, and
                    // its result is returned.
                    return super.handlePayload(data, track);
                }
                else if(what < 2000)
                {
                    // codes from 1000 carry the loading progress offset by 1000
                    if (what >= 1000)
                    {
                        // Values above 1100 are capped. For example, 1150 becomes 1100, which
                        // gives progress 100 and hides the ring.
                        if (what > 1100)
                            what = 1100;
                        int progress = what - 1000;
                        if (track != null)
                        {
                            // The shared spinner is detached from this frame and from any other
                            // parent, because loading progress now takes its place.
                            frameLayout.removeView(progressBar);
                            if(progressBar.getParent() != null)
                                ((ViewGroup)progressBar.getParent()).removeView(progressBar);
                            // Only the row of the current track shows loading progress. Other rows
                            // hide the ring and still report the payload as handled.
                            if(track.id == app.controller.getPosition())
                            {
                                // A track with a streamPath needs no loading ring. For example,
                                // payload 1040 gives progress 40, which is drawn on the ring.
                                // Payload 1000 gives 0, which is drawn as 3 so the ring is
                                // visible.
                                if (track.streamPath!=null)
                                    loadProgress.setVisibility(View.GONE);
                                else if (progress > 0)
                                {
                                    if (progress >= 100)
                                        loadProgress.setVisibility(View.GONE);
                                    else
                                    {
                                        loadProgress.setVisibility(View.VISIBLE);
                                        loadProgress.progress = progress;
                                        loadProgress.invalidate();
                                    }
                                }
                                else if (progress == 0)
                                {
                                    loadProgress.setVisibility(View.VISIBLE);
                                    loadProgress.progress =
                                            3;
                                    loadProgress.invalidate();
                                }
                                else
                                {
                                    loadProgress.setVisibility(View.GONE);
                                    frameLayout.addView(frameLayout);
                                }
                                return true;
                            }
                            loadProgress.setVisibility(View.GONE);
                        }
                        return true;
                    }

                    // Codes 0 to 999 are download progress, capped at 100 for the ring. For
                    // example, 250 draws as 100.
                    int state = what > 100 ? 100 : what;
                    // applyState uses this value only for rows at level 4.
                    applyState(state, track);
                }
                else
                    return false;
            }
            else
                return false;
            return handled;
        }
    }


    /**
     * Other codes go to the base dispatch. For example, what 40 becomes 1040, which shows as 40 on
     * the loading ring of the current track's row.
     */
    @Override
    public void dispatchAction(MediaEntity trackSourceItem, int code, final int what, String oops)
    {
        // -8 forwards a progress value to the row as 1000 + progress
        if(code != -8)
            super.dispatchAction(trackSourceItem, code, what, oops);
        else
        {
            // A track that is not in the list, or an adapter with no RecyclerView, drops the
            // update.
            int position = sourceList.indexOf(trackSourceItem);

            long now = System.currentTimeMillis();

            final int value = what + 1000;

            if(recyclerView != null && position != -1)
                if(recyclerView.isComputingLayout())
                {
                    // Deferred while layout runs, for the same reason as in playTrack.
                    Runnable processUpdates = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyItemChanged(position, value);
                        }
                    };

                    recyclerView.post(processUpdates);
                }
                else
                {
                    notifyItemChanged(position, value);
                }
        }
    }

    /**
     * Refreshes one track's row with payload -56 so that applyState shows its cacheLevel. The
     * refresh is posted while layout is being computed. A track that is not in the list is
     * ignored.
     */
    public void notifyTrackChanged(final RemoteTrack track)
    {
        final int position = sourceList.indexOf(track);
        if(position != -1)
        {
            if (recyclerView != null)
            {
                if (recyclerView.isComputingLayout())
                {
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            notifyItemChanged(position, -56);
                        }
                    });
                }
                else
                    notifyItemChanged(position, -56);
            }
        }
    }

    @Override
    public void bindWithPayloads(BaseListAdapter.ItemViewHolder holder, int position, List payloads)
    {
        // Only the first payload is read. The track lookup fails at the footer position, and any
        // failure prints the stack trace and leaves the row as it is. If the holder declines the
        // payload, base payload binding runs. Without payloads, full binding runs everywhere
        // except the footer position, which equals the list size.
        if(payloads != null && payloads.size() > 0)
        {
            final Object data = payloads.get(0);
            MediaTrack track = null;
            try
            {
                track = sourceList.get(position);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                return;
            }
            if(!holder.handlePayload(data, track))
                super.bindWithPayloads(holder, position, payloads);
        }
        else if(position != sourceList.size())
            super.onBindViewHolder(holder, position);
    }


    @Override
    public boolean onLongClick(View view)
    {
        // Long clicks are never consumed by this adapter.
        return false;
    }



    /**
     * Common base for the footer and track holders. It adds click handling to TrackHolder, so
     * onCreateViewHolder can return either kind of holder.
     */
    public abstract class BaseItemHolder extends TrackHolder implements View.OnClickListener
    {
        public BaseItemHolder(View itemView)
        {
            super(itemView);
        }
    }

}
