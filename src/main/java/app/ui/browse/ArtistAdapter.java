/*
 * Lists the artists from the application library in a RecyclerView. Each row shows only the artist
 * name with an image, because the lower text line is hidden. The constructor and createList both
 * read the library's artist list, and ArtistHolder binds every row.
 */
package app.ui.browse;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EntityList;
import app.media.info.ArtistEntity;
import app.media.info.MediaEntity;
import app.playback.ui.MainDrawerActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class ArtistAdapter extends BaseListAdapter<EntityList<ArtistEntity>>
{
    public ArtistAdapter(MainDrawerActivity host, int[] colors)
    {
        // The entity kind passed to the base class, 2, is the same value the kind field gets
        // below.
        super(R.layout.container_list_item,R.layout.container_list_item_light, host,
                RingtoneApplication.instance.library.artists, 2, colors);

        name=ArtistAdapter.class.getSimpleName();


        kind=2;
    }



    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=inflateItemView(parent);
        return new ArtistHolder(v);
    }

    @Override
    public EntityList<? extends MediaEntity> createList() {

        // Reads the library's artist list again on each call, so a reload picks up whatever list
        // the library currently holds.
        return app.library.artists;
    }

    @Override
    public void initLayout() {
        imageType=13;
        placeholderResId=R.drawable.artist_preview;
    }

    public class ArtistHolder extends ItemViewHolder<ArtistEntity>
    {

        public ArtistHolder(View itemView) {
            super(itemView);
        }

        @Override
        public boolean handlePayload(Object payload, ArtistEntity track) {
            // No payload is handled here, so any partial update becomes a full bindEntity.
            return false;
        }

        @Override
        public void bindEntity(ArtistEntity artist)
        {
            upperText.setText(artist.title);
            // Artists have no second line, so the lower text view is removed from the layout
            // instead of left blank.
            lowerText.setVisibility(View.GONE);

            // No artwork URI is given, and initLayout supplies the artist placeholder.
            loadImage(artist, (Uri) null);
        }

    }
}
