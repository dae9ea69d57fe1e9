/*
 * Shows the tracks of one opened media entity (a folder, album, artist or playlist) in a
 * RecyclerView under a collapsing toolbar header. onCreate takes the entity from
 * application.openedEntity, builds a PlaylistTrackAdapter that doubles as resultCallback, and
 * queues the header and background image loads; the background bitmap comes back through
 * handleMessage. Between onResume and onPause the activity is registered with the player
 * controller, so onTrackAction can keep the playing row marked. Results from child screens and
 * list edits are passed to the adapter through dispatchAction and reported to the caller through
 * setResult: -2 for an empty non-playlist list, -4 after a playlist track removal or cover change,
 * RESULT_OK otherwise.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.RingtoneApplication;
import app.image.BitmapLoader;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import app.ui.browse.PlaylistTrackAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;
import media.receiver.TrackActionListener;
import app.media.info.MediaEntity;
import app.media.info.EntityManager;
import app.media.info.LocalTrack;
import app.media.info.MediaTrack;
import app.dialog.EntityList;
import app.dialog.TrackLoader;
import app.playback.ui.MultiSelectActivity;
import app.playback.ui.PlaylistActivity;
import com.mp3.music.player.invenio.reborn.R;
import app.settings.ThemeSettings;

import java.lang.reflect.Method;

/**
 * Acts as player listener (TrackActionListener), click target for the floating button
 * (OnClickListener) and receiver of the background bitmap message (Handler.Callback).
 */
public class ContentListActivity extends MultiSelectActivity implements TrackActionListener, View.OnClickListener, Handler.Callback {
    /**
     * Entity whose contents are listed; assigned once in onCreate and read by the title, the
     * adapter and loadHeaderImage.
     */
    public MediaEntity entity;
    public RecyclerView recyclerView;
    public ImageView headerImage;
    /**
     * Swapped for a new adapter in onItemSelected; a SwipeCallback keeps the adapter that was
     * current when it was created.
     */
    public PlaylistTrackAdapter adapter;

    @Override
    public void onBeforeBack() {
        // The back key reports the same empty-list result as the toolbar home button.
        setResultIfEmpty();
    }

    @Override
    public void setupViews() {
        // Stored in the inherited queryListener field; both callbacks lowercase the text before
        // filtering, so "Rock" reaches the adapter as "rock".
        queryListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newTextValue) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no active network the submit is consumed (returns true) after a toast, and
                // the filter is left unchanged.
                if(cm.getActiveNetworkInfo() == null) {
                    Toast.makeText(ContentListActivity.this, getResources().getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    return true;
                }
                searchView.clearFocus();
                // Blank submits such as "   " have trimmed length 0 and leave the current filter
                // as it is.
                if (newTextValue != null && TextUtils.getTrimmedLength(newTextValue) > 0) {
                    adapter.applyFilter(newTextValue.toLowerCase());
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newTextValue) {
                // Runs on every keystroke, so clearing the box passes "" to the adapter.
                adapter.applyFilter(newTextValue.toLowerCase());
                return true;
            }
        };

    }

    /**
     * Chooses a placeholder drawable and a trailing request number for each entity kind and queues
     * the load on the shared BitmapLoader queue. The folder test comes first, so a folder takes
     * that branch whatever its type. The title view is hidden first and shown only for folders,
     * with entity.data as its text. Entities that match no branch get no image request.
     */
    public final void loadHeaderImage() {
        TextView tvCurrTitle = findViewById(R.id.tv_curr_title);
        tvCurrTitle.setVisibility(View.GONE);

        BitmapLoader imageLoader = ImageLoader.getInstance();
        if (EntityManager.getInstance().isFolder(entity)) {
            BitmapLoader.LoadRequest imageLoader1 = imageLoader.new LoadRequest(headerImage, this,
                    entity, R.drawable.folder_big, 20);
            imageLoader.queue.add(imageLoader1);

            tvCurrTitle.setText(entity.data);
            tvCurrTitle.setVisibility(View.VISIBLE);
        } else if (entity.type == 0) {
            BitmapLoader.LoadRequest imageLoader1 = imageLoader.new LoadRequest(headerImage, this,
                    entity, R.drawable.album_big, 22);
            imageLoader.queue.add(imageLoader1);
        } else if (entity.type == 2) {
            BitmapLoader.LoadRequest imageLoader1 = imageLoader.new LoadRequest(headerImage, this,
                    entity, R.drawable.artist_big, 21);
            imageLoader.queue.add(imageLoader1);
        } else if (EntityManager.getInstance().isPlaylist(entity)) {
            BitmapLoader.LoadRequest imageLoader1 = imageLoader.new LoadRequest(headerImage, this,
                    entity, R.drawable.playlist_big, 23);
            imageLoader.queue.add(imageLoader1);
            // Only playlists get drag reordering; each call of this branch attaches a fresh
            // ItemTouchHelper bound to the adapter current at that moment.
            SwipeCallback callback = new SwipeCallback(adapter);

            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Sets -2 only for a non-playlist entity whose adapter exists and has an empty sourceList;
     * playlists never get this result.
     */
    public final void setResultIfEmpty() {
        if (!EntityManager.getInstance().isPlaylist(entity))
            if (adapter != null && adapter.sourceList.size() == 0)
                setResult(-2);
    }

    @Override
    public String getAdPlacement() {
        return "C";
    }

    @Override
    public void removeTrackFromPlaylistDb(MediaEntity playlist, MediaTrack item) {
        // The row is removed from the adapter first, then -4 tells the caller the playlist
        // changed, and then the superclass removes the track from the database.
        adapter.dispatchAction(item, -2, 2000, "0.44431");
        setResult(-4);
        super.removeTrackFromPlaylistDb(playlist, item);
    }

   @Override
    public void onDestroy() {
        // The listener is removed only when both the controller and the listener list exist.
        if (application.controller != null && application.listeners != null) {
            application.listeners.remove(this);
        }
        if (adapter != null && adapter.equalizerDrawable != null) {
            // Stop the animation thread and release the drawable
            adapter.equalizerDrawable.paused = true;
            adapter.equalizerDrawable.thread.interrupt();
            // Clearing imageView and overlayView drops the drawable's references to views before
            // the adapter lets go of it.
            adapter.equalizerDrawable.imageView = null;
            adapter.equalizerDrawable.overlayView = null;
            adapter.equalizerDrawable = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they are already set when the
        // superclass runs.
        layoutResId = R.layout.content_layout;
        fallbackLayoutResId = R.layout.content_layout_light;
        listId = 6661;

        // The theme and the no-title feature have to be applied before super.onCreate, because
        // Android rejects requestWindowFeature once content has been added.
        setTheme(application.getThemeNoActionBar());
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        super.onCreate(savedInstanceState);

        // When the superclass sets launching, the rest of the setup is skipped.
        if (this.launching)
            return;

        // Without storage permission the player view is removed and the activity finishes before
        // any entity data is read.
        if (!checkStoragePermission(false)) {
            playerHolder.removeAllViews();
            releaseAndFinish();
            return;
        }

        // Everything below reads entity, so the title, adapter and header image all depend on
        // application.openedEntity being set.
        entity = application.openedEntity;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Show backbutton
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_menu_back);
            // Theme 5 tints the back arrow with its whiteColor using MULTIPLY.
            if (application.themeConfig.themeId == 5) {
                drawable.setColorFilter(application.themeConfig.whiteColor, PorterDuff.Mode.MULTIPLY);
            }
            if (config.hasLayoutDirection() && config.isRightToLeft()) {
                // Mirror the back arrow for right-to-left layouts
                final Rect rect = drawable.getBounds();
                drawable = new LayerDrawable(new Drawable[]{drawable}) {

                    @Override
                    public void draw(Canvas canvas) {
                        canvas.save();
                        canvas.rotate(180, rect.width() / 2, rect.height() / 2);
                        super.draw(canvas);
                        canvas.restore();
                    }
                };
            }
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.upload_image_button_content);
        CollapsingToolbarLayout collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        View scrim = findViewById(R.id.title_scrim);

        int color = application.themeConfig.primaryColor;

        // The bottom of the scrim is the primary colour at alpha 180 of 255; for example,
        // 0xFF3366CC becomes 0xB43366CC. It fades through black at alpha 0x78 (120) to fully
        // transparent at the top, because of the BOTTOM_TOP orientation.
        int startColor = Color.argb(180, Color.red(color), Color.green(color), Color.blue(color));
        int midColor = Color.argb(0x78, 0, 0, 0);
        int endColor = Color.argb(0, 0, 0, 0);

        float density = getResources().getDisplayMetrics().density;
        GradientDrawable scrimDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {startColor, midColor, endColor});
        scrim.setBackground( scrimDrawable ) ;

        collapsingToolbar.setTitle(entity.title);

        if (config.hasLayoutDirection() && config.isRightToLeft()) {
            // 0x800005 is Gravity.END, and 0x800055 is END | BOTTOM (0x50), which keeps the titles
            // at the end side in right-to-left layouts.
            collapsingToolbar.setCollapsedTitleGravity(0x800005);
            collapsingToolbar.setExpandedTitleGravity(0x800055);
        }

        // A tap on the floating button goes to onClick, which hands the entity to the tag editor's
        // image changer.
        fab.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.listView);

        // Passing the entity to the adapter requires entity to be set, which happened above.
        adapter = new PlaylistTrackAdapter(this, entity);
        // resultCallback must point at the same adapter, because onActivityResult refreshes through
        // resultCallback.
        resultCallback = adapter;

        LinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        headerImage = findViewById(R.id.imTitle);

        loadHeaderImage();


        ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
        if(backgroundImage != null) {
            // A backgroundImageId of -2 means no background. Otherwise the request carries a
            // Handler wrapping this activity and the code 24, which handleMessage checks for.
            if(ThemeSettings.getInstance().backgroundImageId != -2){
                BitmapLoader imageLoader = ImageLoader.getInstance();
                BitmapLoader.LoadRequest imageLoader1 = imageLoader.new LoadRequest(new Handler(this),
                        24, ThemeSettings.getInstance().backgroundImageId);
                ImageLoader.getInstance().queue.add(imageLoader1);
            } else
                backgroundImage.setVisibility(View.GONE);
        }

        if(recyclerView != null) {
            Runnable r = new Runnable() {
                public void run() {
                    reloadData();
                }
            };
            // reloadData runs on the UI thread two seconds (2000 ms) after creation, not at once.
            recyclerView.postDelayed(r, 2000);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the background bitmap message (what 24) is handled. Returning false even then lets
        // the Handler run its own handleMessage as well.
        if (msg.what != 24)
            return false;
        ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
        Bitmap bitmap = (Bitmap) msg.obj;
        // A null bitmap means there is nothing to show, so the background view is hidden.
        if (bitmap == null) {
            backgroundImage.setVisibility(View.GONE);
        } else {
            backgroundImage.setImageBitmap(bitmap);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass builds the menu; returning true makes it visible.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int actionId = item.getItemId();

        if (actionId == android.R.id.home) {
            // Home behaves like back: it reports an empty list before finishing.
            setResultIfEmpty();
            finish();
        }
        else if (actionId == R.id.action_servmenu) {
            Resources res = getResources();
            String[] sortItems = new String[]{
                    res.getString(R.string.alphabet_sort),
                    res.getString(R.string.date_sort),
                    res.getString(R.string.sort_size)
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            int[] sort_modes = RingtoneApplication.instance.library.sortModes;
            // Sort mode slot 3 is stored 1-based, while the dialog index is 0-based; a stored 2
            // preselects the second entry (date), and SortDialogListener adds the 1 back.
            int i = sort_modes[3] - 1;
            SortDialogListener sort = new SortDialogListener(i);

            builder.setTitle(getString(R.string.title_choose_server))
                    .setSingleChoiceItems(sortItems, i, sort)
                    .setNegativeButton(R.string.button_cancel, sort)
                    .setPositiveButton(R.string.button_ok, sort);

            AlertDialog conf = builder.create();

            conf.show();
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with addListener in onResume, so player events reach this
        // activity only while it is in the foreground.
        if (RingtoneApplication.instance.listeners != null) {
            RingtoneApplication.instance.listeners.remove(this);
        }
        if (RingtoneApplication.instance.controller.isPlaying())
            adapter.refreshPlayingIndicator(RingtoneApplication.instance.controller.getCurrentSong());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When playback is already running, the current song's row is marked at once instead of
        // waiting for the next player event.
        RingtoneApplication.instance.controller.addListener(this);
        if (RingtoneApplication.instance.controller.isPlaying())
            adapter.markPlayingTrack(RingtoneApplication.instance.controller.getCurrentSong());
    }

    @Override
    public void onItemSelected(MediaEntity item) {
        // The header is reloaded for the field entity, not for item. Only an item of type 0
        // replaces the adapter, and resultCallback is reassigned with it so that later refreshes
        // reach the visible list.
        loadHeaderImage();
        if (item.type == 0) {
            adapter = new PlaylistTrackAdapter(this, item);
            resultCallback = adapter;
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch catches its own exceptions, including a null data Intent, prints them and
        // goes on.
        switch (requestCode) {

            case 1:
                try {
                    handleReturnedItem(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1111:
                try {
                    // A 5820784 result redirects using the returned entity and redirect ids; a
                    // missing extra comes through as -1.
                    if (resultCode == 5820784) {
                        returnRedirect(
                                data.getLongExtra("redirect_ent_id", -1),
                                data.getIntExtra("redirect_id", -1));
                    } else {
                        if (resultCode == RESULT_OK) {

                            // On RESULT_OK the player queue is refreshed, the whole list is
                            // reloaded through a null item with action -1, and the same result
                            // code is passed to the caller.
                            application.controller.refreshQueue();
                            adapter.dispatchAction(null, -1, 2000, "0.44448888");
                            setResult(resultCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    // Codes 11 and 66 both trigger a full refresh through resultCallback and
                    // report RESULT_OK.
                    resultCallback.onEntityAction(null, -1, "0.4442");
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 66:
                try {
                    resultCallback.onEntityAction(null, -1, "0.4446");
                    setResult(RESULT_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // This calls the superclass handler directly and then sets -4, the same effect as this
            // class's onCoverImagePicked override.
            case 147:
                try {
                    super.onCoverImagePicked(resultCode, data);
                    setResult(-4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCoverImagePicked(int resultCode, Intent data) {
        // The same -4 result as request 147, so the caller knows the cover changed.
        super.onCoverImagePicked(resultCode, data);
        setResult(-4);
    }

    public void handleReturnedItem(Intent data) {


        // The local entity shadows the field, so this.entity below is the opened folder. The list
        // is refreshed only when the returned track sits directly in that folder, for example a
        // track under "/music/a" while "/music/a" is open.
        LocalTrack entity = (LocalTrack) data.getSerializableExtra("RET");

        if (entity != null) {
            if (EntityManager.getInstance().isFolder(this.entity)) {
                String parentPath = TrackLoader.getParentDir(entity.data);
                if (this.entity.data.equals(parentPath)) resultCallback.onEntityAction(null, -1, "0.4445");


            }
            // RESULT_OK is set for any returned track, even when the list was not refreshed.
            setResult(RESULT_OK);
        }
    }

    @Override
    public void bindItems(EntityList<MediaEntity> items, EntityList<MediaEntity> itemsNeUpdate) {
        // Items already in the list are passed to the adapter with action -2. Items not in it are
        // taken out of the library's track list. The superclass then binds both lists.
        for (MediaEntity curr : items) {
            if (adapter.sourceList.contains(curr)) {
                adapter.dispatchAction(curr, -2, 2000, "0.4446");
            }
            else
                application.library.tracks.remove(curr);
        }
        super.bindItems(items, itemsNeUpdate);
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View view) {
        // The tag editor is loaded by reflection; failures are ignored
        try {
            // The class is loaded by name. If it is absent, or has no public no-argument
            // constructor, or the method is missing, the exception is swallowed and the tap does
            // nothing. invoke needs this activity to be a PlaylistActivity, because that is the
            // declared parameter type.
            Class<?> taskClass = Class.forName("com.mp3.music.player.invenio.tageditor.TagItemWrapper");

            Object[] params = new Object[2];
            params[0] = this;
            params[1] = entity;

            Object object = taskClass.newInstance();
            Method method = taskClass.getDeclaredMethod("changeEntityImage", PlaylistActivity.class, MediaEntity.class);
            method.invoke(object, params);

        } catch (Exception e) {
        }
    }

    @Override
    public void onUpdateProgress(int progress, int pos) {
        // The progress is applied to application.pendingEntity, not to a row chosen by pos, and
        // pos is not used.
        MediaEntity song = application.pendingEntity;
        adapter.dispatchAction(song, progress, 2000, "0.4448");
        setResult(RESULT_OK);
    }

    @Override
    public void onTrackAction(MediaTrack track, int action) {

        // Action 4 selects the track's row (indexOf gives -1 when the track isn't listed) and
        // resumes the equalizer animation. Action 7 detaches the player view and then falls
        // through to 3's indicator refresh. Actions 1 and 2 mark the playing track.
        switch (action) {
            case 4:
                if (adapter != null) {
                    adapter.selectedPosition = adapter.sourceList.indexOf(track);

                    if (adapter.equalizerDrawable != null)
                        adapter.equalizerDrawable.pause(false);
                }
                break;
            case 7:
                detachPlayerView();
            case 3:
                if (adapter != null)
                    adapter.refreshPlayingIndicator(track);
                break;
            case 1:
            case 2:
                if (adapter != null)
                    adapter.markPlayingTrack(track);
                break;
        }
    }

    @Override
    public void onItemsLoaded(MediaEntity[] items) {
        super.onItemsLoaded(items);
        // Only the first loaded item is forwarded, with action -4, and only when it is not null.
        if (items[0] != null)
            adapter.dispatchAction(items[0], -4, 2000, "0.4447");
    }

    /**
     * Allows long-press dragging of playlist rows; swiping is disabled through the movement flags,
     * so onSwiped is never reached.
     */
    public class SwipeCallback extends ItemTouchHelper.Callback {

        public PlaylistTrackAdapter adapter;

        public SwipeCallback(PlaylistTrackAdapter listAdapter) {
            adapter = listAdapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        /**
         * (UP 1 | DOWN 2) shifted left 16 bits gives 3 × 65536 = 196608, with zero swipe bits.
         */
        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // Drag flags UP | DOWN, no swipe
            return 196608;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            // Reports each move as accepted without changing the adapter's list or notifying it.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, final int i) {
        }
    }

    /**
     * which follows the radio selection, and which_cur keeps the index the dialog opened with.
     * Button constants are negative, so they never collide with item indexes of 0 and up.
     */
    public final class SortDialogListener implements android.content.DialogInterface.OnClickListener {
        public int which;
        public int which_cur;

        public SortDialogListener(int index) {
            which = index;
            which_cur = index;
        }

        @Override
        public void onClick(DialogInterface dialog, int thisWhich) {
            switch (thisWhich) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (which != which_cur)
                        adapter.dispatchAction(null, -10, which + 1, "0.44432");
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                default:
                    // A radio tap only records the index; nothing is applied until OK.
                    which = thisWhich;
                    break;
            }
        }
    }

    /**
     * Static entry point that reloads the given activity's data.
     */
    public static void reloadContent(ContentListActivity activity) {
        activity.reloadData();
    }
}
