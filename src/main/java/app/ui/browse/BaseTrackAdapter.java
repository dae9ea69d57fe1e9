/*
 * Shows a list of tracks, which a title filter can narrow, and links each row to playback. A tap
 * queues and plays the track, or toggles its selection while multi-select is active.
 * getCurrentList returns the filtered list when one exists and the source list otherwise, and
 * adapter positions index into that list. Playback changes reach the rows as integer payloads
 * through notifyItemChanged, and TrackHolder.handlePayload turns them into equalizer, badge and
 * image updates without a full rebind. One animated equalizer drawable is created lazily and
 * shared by the adapter's rows through equalizerDrawable.
 */
package app.ui.browse;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DrawableCycler;
import app.dialog.EntityList;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.ui.MediaFileUtils;
import app.playback.ui.LoadingProgressDialog;
import app.playback.ui.MultiSelectActivity;
import app.player.PlaybackService;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import net.galriren.RemoteReporter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTrackAdapter<K extends MediaTrack> extends BaseListAdapter<EntityList<K>>

{

    /**
     * This is non-null only while a non-empty filter query is active, and filter, setList and
     * createSecondaryList set it back to null.
     */
    public EntityList<K> filteredTracks;
    /**
     * The unfiltered list, which is replaced whenever setList is called.
     */
    public EntityList<K> sourceList;


    /**
     * The playing row's equalizer, built on first use by getEqualizerDrawable and reused after
     * that.
     */
    public DrawableCycler equalizerDrawable;
    /**
     * -1 means no row is selected. markPlayingTrack only notifies a stored position that lies inside
     * the current list.
     */
    public int selectedPosition;

    public BaseTrackAdapter(int rowLayout, int rowDrawable, MultiSelectActivity host,
                            EntityList<K> entityList, int entKind, int[] colors)
    {
        super(rowLayout, rowDrawable, host, entityList,entKind, colors);

        // These scale and pivot fields are inherited from the base adapter and get these values
        // for track rows.
        startScale=0.8F;
        endScale=1.0F;
        startScaleY=0.8F;
        endScaleY=1.0F;
        pivotX=0.1F;
        pivotY=0.5F;

        sourceList=entityList;

        if (app.controller != null && app.controller.ensureBound() )
        {
            app.controller.getCurrentSong();

        }

        selectedPosition=-1;

    }



    @Override
    public void onClick(View v)
    {
        // The adapter position indexes the current list, which is the filtered one when a filter
        // is set.
        int pos = recyclerView.getChildAdapterPosition(v);
        MediaTrack mediaTrack=null;
        try {
            mediaTrack = (MediaTrack) getCurrentList().get(pos);
        }catch (Exception ex)
        {
            // If the position is outside the current list, the click sends the list sizes in a
            // report, reloads the list from createList and plays nothing.
            String report=name+" cpos:"+pos+"  c l size "+ (sourceList==null ? "NULL absSList ":sourceList.size())
                    +"  m l size "+(app.library.webTracks==null ? "NULL webSlist": app.library.webTracks.size())
                    +"  rv ch count:"+recyclerView.getChildCount()+"   KIND:";
            new RemoteReporter().report(12,report);
            setList(1,createList());
            ex.printStackTrace();
            return;
        }
        // When checkedItems is null, multi-select is off and a tap plays the track, otherwise the
        // tap only toggles the row.
        if(checkedItems==null)
        {
            host.hideKeyboard();
            if (app.controller.ensureBound())
            {
                // The queue is set before play is called, and while a filter is active it is built
                // with the filtered list.
                playTrack(mediaTrack);
                app.controller.play(mediaTrack);
                // The first track played brings up the player bar, as onResume does for a current one.
                if (app.playbackSession == null) {
                    host.attachPlayerView();
                    app.playbackSession.setTrack(mediaTrack);
                }
            }


        }else
        {
            toggleSelection(v, mediaTrack);
        }


    }

    /**
     * filteredTracks is null when no filter is active.
     */
    public void playTrack(MediaTrack mediaTrack)
    {
        app.controller.updateQueue(null, mediaTrack, filteredTracks, false);
    }

    public void playTrackAsync(final K mediaTrack)
    {
        Runnable r=new Runnable() {
            @Override
            public void run() {
                LoadingProgressDialog dlg=new LoadingProgressDialog(host, true);
                app.library.scan(dlg, -1, true);
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        host.onUpdateProgress(-1, 2);
                    }
                });

            }
        };

        Thread th=new Thread(r);
        th.start();

    }

    public void refreshPlayingIndicator(MediaTrack mediaTrack)
    {
        if(mediaTrack==null){return;}

        boolean foundInThisList=false;
        if(app.controller.ensureBound())
        {
            PlaybackService s=app.controller.service;
            if(s.playlist!=null && s.currentTrack!=null)
            {
                // The refresh runs only when the service's playlist contains its own current
                // track. It then sends payload -3, which pauses the equalizer and shows the badge
                // again on mediaTrack's row in the current list.
                if(s.playlist.contains(s.currentTrack)){foundInThisList=true;}
            }


        }
        if(foundInThisList)
        {
            if(filteredTracks !=null)
            {
                notifyItemChanged(filteredTracks.indexOf(mediaTrack),-3);
            }else
            {
                notifyItemChanged(sourceList.indexOf(mediaTrack),-3);
            }
        }


    }

    @Override
    public EntityList<MediaEntity> createSecondaryList() {
        // Clearing filteredTracks makes getCurrentList fall back to sourceList.
        filteredTracks=null;
        return null;
    }

    @Override
    public EntityList<K> getCurrentList()
    {
       return filteredTracks ==null? sourceList: filteredTracks;
    }


    @Override
    public void initLayout() {
        imageType=10;
        placeholderResId=R.drawable.track_preview_small;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
        bindWithPayloads(holder, position, payloads);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return newTrackHolder(parent, viewType);
    }

    public TrackHolder newTrackHolder(ViewGroup parent, int viewType)
    {
        View v=inflateItemView(parent);
        return new TrackHolder(v);
    }


    public void bindWithPayloads(ItemViewHolder h, int position, List<Object> payloads) {
        // Only the first payload is looked at, and the track is taken from the current list at the
        // same position the holder is being bound to.
        if (payloads != null && payloads.size() > 0) {
            // a payload the holder cannot handle falls back to a full bind
            if (!h.handlePayload(payloads.get(0),(MediaTrack) getCurrentList().get(position)))
            {
                onBindViewHolder(h, position);
            }
        }
        else
        {
            onBindViewHolder(h, position);
        }

    }


    @Override
    public EntityList<MediaEntity> filter(String text) {

        EntityList result=null;

        // Titles are lowercased but text is not, so the query has to arrive in lowercase. For
        // example, "rock" matches "Rock Anthem", but "Rock" matches nothing.
        if (text.length()> 0 && sourceList!=null)
        {

            filteredTracks=new EntityList<K>();
            K temp;

            for(int i=0;i<sourceList.size();i++)
            {
                temp=sourceList.get(i);
                if(temp.title.toLowerCase().contains(text))
                {
                    filteredTracks.add(temp);
                }

            }
            result=filteredTracks;
        }else
        {
            // An empty query, or a missing source list, clears the filter and the method returns
            // null.
            filteredTracks=null;
        }
        return result;
    }

    @Override
    public void applyFilter(String query)
    {

        // filter() runs first so the refresh sees the new filteredTracks.
        filteredList = filter(query);

        logState(111111);

        // An empty query has just cleared the filter, so during playback the queue is re-set with
        // filteredTracks now null.
        if(query.equals(""))
        {
            if (app.controller.isPlaying())
            {
                playTrack(app.controller.getCurrentSong());
            }

        }
    }


    public void markPlayingTrack(MediaTrack mediaTrack)
    {
        if(mediaTrack==null){return;}
        // pos is -1 when the track is not in the current list, and in that case no row is
        // notified.
        int pos= getCurrentList().indexOf(mediaTrack);

        if(pos>=0)
        {
            notifyItemChanged(pos,-1);
        }

        // The previously selected row gets payload -2, which turns it back into a normal row with
        // its badge, and the selection is then cleared. For example, with selectedPosition 4 in a
        // 10-row list, row 4 is notified and selectedPosition becomes -1.
        if (selectedPosition>=0 && selectedPosition< getCurrentList().size())
        {
            notifyItemChanged(selectedPosition,-2);
            selectedPosition=-1;
        }
    }

    @Override
    public void setList(int code, EntityList entities)
    {
        // A new source makes any filter and selection meaningless, because their positions refer
        // to the old list, so both are reset before the base class stores the list.
        sourceList=entities;
        filteredTracks=null;
        selectedPosition=-1;
        super.setList(code, entities);
    }



/**
 * Binds one track row: title, artist, duration and either artwork or the shared equalizer. It also
 * reacts to the negative payload codes sent by markPlayingTrack, refreshPlayingIndicator and
 * DelayedPositionCall.
 */
public class TrackHolder extends ItemViewHolder<K>

{
    public TextView durationView;

    public View addToPlaylistButton;



    public TrackHolder(View itemView)
    {
        super(itemView);
    }


    @Override
    public void bindViews(View itemView)
    {
        super.bindViews(itemView);
        durationView=itemView.findViewById(R.id.tvDuration);
        addToPlaylistButton=itemView.findViewById(R.id.add_to_playlist);
        itemView.findViewById(R.id.track_animation_container);
        TextView trackFormat=(TextView) itemView.findViewById(R.id.track_format);
    }

    public void setListeners()
    {
        // A new listener is attached on every bind and replaces the one set before.
        addToPlaylistButton.setOnClickListener(new AddToPlaylistClickListener());
    }


    @Override
    public PopupMenu createMenu(View v)
    {
        PopupMenu p = new PopupMenu(v.getContext(), v);

        p.inflate(R.menu.context_menu);
        return p;
    }

    @Override
    public void bindEntity(K track)
    {
        try {

            MediaTrack mediaTrack=track;
            setListeners();
            upperText.setText(mediaTrack.title);
            String artistName =mediaTrack.artist;
            lowerText.setText(artistName);

            durationView.setText( MediaFileUtils.formatDuration(mediaTrack.durationMs));

            boolean matchToSong=false;
            MediaEntity mt=app.controller != null ? app.controller.getCurrentSong() : null;

            int pos=filteredTracks ==null? sourceList.indexOf(track): filteredTracks.indexOf(track);
            // The playing song is matched by id, not by object identity, so an equal track held in
            // another list still shows the equalizer.
            if(mt!=null && track.id==mt.id)
            {
                // the track that is currently playing shows the animated equalizer
                equalizerDrawable = getEqualizerDrawable(BaseTrackAdapter.this);
                super.applyBackground(equalizerDrawable, app.getThemeDrawable(R.drawable.ic_equalizer_black_1));
                setBadgeVisibility(View.GONE);
                matchToSong=true;
                try{
                    // The equalizer animates only while playback is running, and if resuming
                    // throws, the row shows a play arrow instead.
                    if (app.controller.isPlaying())
                    {
                        equalizerDrawable.resume();


                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    super.applyBackground(equalizerDrawable, app.getThemeDrawable(R.drawable.ic_play_arrow_black));

                }
            }

            // Rows that are not playing load their artwork from the track's own URI.
            if (!matchToSong)
            {

                loadImage(mediaTrack, mediaTrack.getArtworkUri(false));
            }

            int trackNumber=mediaTrack.selectedIndex;

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    @Override
    public boolean handlePayload(Object payload, K track)
    {

        int index = getCurrentList().indexOf(track);

        // A payload that is not an Integer becomes -100, which matches no code, so the row gets a
        // full bind.
        int code= payload instanceof Integer? ((Integer) payload).intValue() : -100;

        // Non-negative codes are never handled here and always lead to a full bind.
        if(code>=0)
        {
            return false;
        }

        // -1 comes from markPlayingTrack and turns this row into the playing row, with the shared
        // equalizer in place of the image and the badge hidden.
        if ( code==-1)
        {

            onTrackUnbound(track);
            equalizerDrawable = getEqualizerDrawable(BaseTrackAdapter.this);

            applyBackground(equalizerDrawable, (Drawable) null);
            setBadgeVisibility(View.GONE);

            try {
                if (app.controller.isPlaying())
                {
                    equalizerDrawable.resume();


                }
            }catch (Exception ex)
            {
                ex.printStackTrace();
                applyBackground(equalizerDrawable, app.getThemeDrawable(R.drawable.ic_play_arrow_black));

            }
            return true;




        }

        else if(code==-2)
        {


            // -2 turns a row back into a normal one, and the shared equalizer is paused only if
            // playback has stopped.
            if(equalizerDrawable!=null && !app.controller.isPlaying())
            {
                equalizerDrawable.pause(false);
            }
            onTrackUnbound(track);

            setBadgeVisibility(View.VISIBLE);


            // Artwork is reloaded only when the image view was left empty, so artwork already
            // showing is kept.
            if(imageView.getDrawable()==null)
            {
                loadImage(track, track.getArtworkUri(false));
            }
            return true;

        }else if(code==-3)
        {

            // -3 comes from refreshPlayingIndicator, and it pauses the equalizer and shows the
            // badge again.
            if(equalizerDrawable!=null)
            {
                equalizerDrawable.pause(true);
            }
            if(imageView.getDrawable()==null)
            {
                loadImage(track, track.getArtworkUri(false));
            }
            setBadgeVisibility(View.VISIBLE);
            return true;


        }
        else if(code==-4)//unbind position
        {


            onTrackUnbound(track);
            return true;

        }
        else if(code==-8)//reload image
        {
            // -8 reloads the image but still returns false, so bindWithPayloads follows it with a
            // full bind.
            onTrackUnbound(track);
            loadImage(track, (Uri) null);
        }

        return false;


    }

    /**
     * Called at the start of payloads -1, -2, -4 and -8. It does nothing here, and a subclass can
     * override it.
     */
    public void onTrackUnbound(K track)
    {

    }


    public class AddToPlaylistClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            if(checkedItems==null)
            {
                // The button sits three levels below the row view, so changing how the row layout
                // nests its views breaks this position lookup.
                int pos=recyclerView.getChildAdapterPosition((View) view.getParent().getParent().getParent());
                if(pos == RecyclerView.NO_POSITION)
                    return;
                MediaTrack sng= (MediaTrack) getCurrentList().get(pos);
                ArrayList<MediaTrack> ims=new ArrayList<>(1);
                ims.add(sng);
                host.showAddToPlaylistDialog(ims);

            }
        }
    }


}

    /**
     * Returns the adapter's shared equalizer, building it once from three theme frames. Later
     * calls return the same instance, even if the theme has changed since.
     */
    public static DrawableCycler getEqualizerDrawable(BaseTrackAdapter baseTrackAdapter)
    {
        if(baseTrackAdapter.equalizerDrawable ==null)
        {
            Drawable[] drawables=new Drawable[3];

            drawables[0]=baseTrackAdapter.app.getThemeDrawable(R.drawable.ic_equalizer_black_1);
            drawables[1]=baseTrackAdapter.app.getThemeDrawable(R.drawable.ic_equalizer_black_2);
            drawables[2]=baseTrackAdapter.app.getThemeDrawable(R.drawable.ic_equalizer_black_3);


            if (RingtoneApplication.instance.themeConfig.isDark()) //tint the frames white
            {
                for(int i=0;i<drawables.length;i++)
                {
                    Drawable d=drawables[i];
                    d.setColorFilter(baseTrackAdapter.host.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);

                    drawables[i]=d;
                }
            }

            baseTrackAdapter.equalizerDrawable = new DrawableCycler(drawables);
        }
        return baseTrackAdapter.equalizerDrawable;
    }

}
