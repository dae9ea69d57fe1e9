/*
 * Lists the albums from the application library in a RecyclerView. Each row shows the album title
 * above its artist name, with an image loaded through the base adapter. The constructor and
 * createList both read the library's album list, and AlbumHolder binds every row.
 */
package app.ui.browse;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.EntityList;
import app.media.info.AlbumEntity;
import app.media.info.MediaEntity;
import app.playback.ui.MainDrawerActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class AlbumAdapter extends BaseListAdapter<EntityList<AlbumEntity>>
{

    public AlbumAdapter(MainDrawerActivity host, int[] colors) {
        // The entity kind passed to the base class, 0, is the same value the kind field gets
        // below.
        super(R.layout.container_list_item,R.layout.container_list_item_light, host, RingtoneApplication.instance.library.albums, 0, colors);

        name=AlbumAdapter.class.getSimpleName();
        kind=0;

    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v=inflateItemView(parent);
        return new AlbumHolder(v);
    }

    @Override
    public EntityList<? extends MediaEntity> createList() {

        // Reads the library's album list again each time it is called, so a reload picks up the
        // list the library holds at that moment.
        return app.library.albums;
    }

    @Override
    public void initLayout() {
        imageType=12;
        placeholderResId=R.drawable.album_preview;
    }


    public class AlbumHolder extends ItemViewHolder<AlbumEntity>
    {


        public AlbumHolder(View itemView) {super(itemView);}

        @Override
        public boolean handlePayload(Object code, AlbumEntity entity) {
            // Returning false means no payload is handled here, so any partial update falls back
            // to a full bindEntity.
            return false;
        }

        @Override
        public void bindEntity(AlbumEntity album)
        {
            AlbumEntity alB=album;
            upperText.setText(alB.title);
            lowerText.setText(alB.artistName);

            // Only the entity is passed, with no artwork URI, and the placeholder set in
            // initLayout is the drawable the base loader has for this list.
            loadImage(alB, (Uri) null);
        }


    }



}
