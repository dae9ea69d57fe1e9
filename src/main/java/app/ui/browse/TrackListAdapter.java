/*
 * Adapter for the local track list. It reuses BaseTrackAdapter with one row layout for both
 * themes, the library's tracks and kind 3.
 */
package app.ui.browse;

import app.dialog.EntityList;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.playback.ui.MainDrawerActivity;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class TrackListAdapter extends BaseTrackAdapter<LocalTrack>
{
    public TrackListAdapter(MainDrawerActivity activity, int[] mTargetIds)
    {
        super(R.layout.list_track_item, R.layout.list_track_item, activity, RingtoneApplication.instance.library.tracks,
              3, mTargetIds);
        name = TrackListAdapter.class.getSimpleName();
        kind = 3;
    }

    @Override
    public EntityList<? extends MediaEntity> createList()
    {
        // sourceList is assigned as well as returned, so the base adapter's rows follow the
        // library's current track list.
        return sourceList = app.library.tracks;
    }

}
