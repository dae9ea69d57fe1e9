/*
 * Base for pages whose adapter is a BaseTrackAdapter and that follow playback: the constructor and
 * onResume register the page with the application controller, while onPause and release remove it
 * from RingtoneApplication.instance.listeners. onTrackAction turns event codes into adapter
 * updates, such as refreshing or marking the playing track, pausing or resuming the equalizer
 * drawable, starting playback, or redrawing one row with a payload. Rows are laid out by a
 * vertical CustomLinearLayoutManager instead of the grid ListPage uses.
 */
package app.ui.pages;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.info.MediaTrack;
import app.playback.ui.MainDrawerActivity;
import app.ui.browse.BaseTrackAdapter;
import app.ui.browse.DelayedPositionCall;
import app.ui.browse.TabPagerAdapter;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;
import media.receiver.TrackActionListener;

import java.util.HashSet;

public abstract class ActionablePage extends ListPage implements TrackActionListener {

    public ActionablePage(MainDrawerActivity activity, TabPagerAdapter pagerAdapter, int tabIndex, int viewId, int[] savedList) {
        super(activity, pagerAdapter,tabIndex,  viewId, savedList);
        // Registration comes after super() returns, so the adapter already exists when events
        // start arriving.
        RingtoneApplication.instance.controller.addListener(this);
    }

    @Override
    public void release() {
        // Super clears the adapter first, so any event that still reaches this page returns early
        // in onTrackAction.
        super.release();
        // The application's listener set can be null, so the removal is guarded.
        HashSet<TrackActionListener> listeners = RingtoneApplication.instance.listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
    }

    @Override
    public LinearLayoutManager createLayoutManager() {

        LinearLayoutManager manager = new CustomLinearLayoutManager(this.activity);
        manager.setOrientation(RecyclerView.VERTICAL);

        return manager;
    }

    @Override
    public void onPause() {
        HashSet<TrackActionListener> listeners = RingtoneApplication.instance.listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
        // Redraws the playing indicator for the current song before the page stops receiving
        // events.
        if (RingtoneApplication.instance.controller.getCurrentSong() != null)
            ((BaseTrackAdapter) adapter).refreshPlayingIndicator(RingtoneApplication.instance.controller.getCurrentSong());
    }

    @Override
    public void onResume() {
        // Re-registers because onPause removed the page, then marks the current song so playback
        // changes made while paused show up.
        RingtoneApplication.instance.controller.addListener(this);
        if (RingtoneApplication.instance.controller.getCurrentSong() != null)
            ((BaseTrackAdapter) adapter).markPlayingTrack(RingtoneApplication.instance.controller.getCurrentSong());
    }

    @Override
    public void onTrackAction(MediaTrack track, int code) {

        // The instanceof test also rejects null, so released pages and pages with another adapter
        // type ignore every event.
        if (adapter == null || !(adapter instanceof BaseTrackAdapter))
            return;

        // This local shadows the field, so below adapter means the cast BaseTrackAdapter.
        BaseTrackAdapter adapter = (BaseTrackAdapter) this.adapter;

        switch (code) {
            case 3:
            case 7:
                adapter.refreshPlayingIndicator(track);
                break;

            case 4:
                // The index comes from the unfiltered sourceList, not the shown list, and is -1
                // when the track is absent.
                adapter.selectedPosition = adapter.sourceList.indexOf(track);
                if (adapter.equalizerDrawable != null) adapter.equalizerDrawable.pause(false);
                break;

            case 2:
                if (adapter.equalizerDrawable != null) adapter.equalizerDrawable.resume();
                break;

            case 1:
                adapter.markPlayingTrack(track);
                break;

            case 6:
                // The row is looked up in the list currently shown and redrawn with payload -4; a
                // track not shown gives -1 and is skipped.
                if (track == null) return;
                int position = adapter.getCurrentList().indexOf(track);
                if (position >= 0) adapter.notifyItemChanged(position, -4);
                break;

            case 9:
                // A ClassCastException from playTrackAsync is caught and dropped, so this event
                // never propagates that failure to the caller.
                try {
                    adapter.playTrackAsync(track);
                } catch (ClassCastException c) {
                }
                break;

            case 10:
                int targetPosition = adapter.getCurrentList().indexOf(track);
                if (targetPosition < 0) break;
                RecyclerView list = adapter.recyclerView;
                if (list != null) {
                    // defer the update while the list is still laying out
                    if (list.isComputingLayout()) {
                        // RecyclerView rejects change notifications during a layout pass, so the
                        // update is posted with the adapter and position to run afterwards.
                        adapter.recyclerView.post(new DelayedPositionCall(adapter, targetPosition));
                        break;
                    }
                    adapter.notifyItemChanged(targetPosition, -8);
                }
                break;

            case 12:
                // With no activity this throws a NullPointerException; otherwise code 12 does
                // nothing.
                if (this.activity == null) throw null;
                break;

            default:
                break;
        }
    }
}
