/*
 * Adapter for the playlist list. The constructor passes a regular and a light row layout, the
 * library's playlists and kind 4 to BaseListAdapter. onCreateViewHolder wraps each inflated row in
 * a ContainerHolder, which binds one PlaylistTrack. initLayout sets the image type and the
 * playlist placeholder used by the base image loading.
 */
package app.ui.browse;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EntityList;
import app.media.info.MediaEntity;
import app.media.info.PlaylistTrack;
import app.playback.ui.MainDrawerActivity;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class ContainerAdapter extends BaseListAdapter<EntityList<PlaylistTrack>>
{
    public ContainerAdapter(MainDrawerActivity activity, int[] mTargetIds)
    {
        super(R.layout.container_list_item,
              R.layout.container_list_item_light,
              activity, RingtoneApplication.instance.library.playlists,
              4, mTargetIds);
        name = ContainerAdapter.class.getSimpleName();
        kind = 4;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every view type gets the same holder, because this list has no footer or header rows.
        return new ContainerHolder(inflateItemView(parent));
    }


    public class ContainerHolder extends ItemViewHolder<PlaylistTrack>
    {
        public ContainerHolder(View itemView)
        {
            super(itemView);
        }


        @Override
        public void bindEntity(PlaylistTrack item)
        {
            upperText.setText(item.title);
            // Playlist rows show only the title: the second text line is removed from layout, and
            // the image is loaded from the item itself with no explicit Uri.
            lowerText.setVisibility(View.GONE);
            loadImage(item, (Uri) null);
        }

        @Override
        public boolean handlePayload(Object data, PlaylistTrack item)
        {
            // Never handles the payload, whatever it is.
            return false;
        }
    }

    @Override
    public EntityList<? extends MediaEntity> createList()
    {
        // The list is read again from the library on each call rather than cached here.
        return app.library.playlists;
    }

    @Override
    public void initLayout()
    {
        imageType = 11;
        placeholderResId = R.drawable.playlist_preview;
    }
}
