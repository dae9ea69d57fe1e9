/*
 * Loads one audio file's tags into an editing screen, lets the user change text, lyrics and cover
 * art, then writes them back on a worker thread. onCreate reads the tags through a TagWriter on
 * first start, or restores them from the Bundle and the retained CoverFragment after recreation.
 * TagFieldWatcher copies every edit into the activity's string fields, and saveTags sends those
 * fields to TagWriter.writeTags. A result of 3 leads to saveTagChanges, which patches the
 * in-memory library's album and artist lists; other codes go to handleSaveResult. Cover art
 * arrives from the file, from a picked image through handleMessage, or from a search result chosen
 * in CoverAdapter.
 */
package com.mp3.music.player.invenio.tageditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.view.customedittext.CustomEditText;
import com.mp3.music.player.invenio.reborn.R;

import d.g.b.a.g.a.qd;
import app.image.BitmapLoader;
import app.image.ImageCache;
import app.lyrics.LyricsDialog;
import app.media.info.AlbumEntity;
import app.media.info.ArtistEntity;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.dialog.TrackLoader;
import app.media.ui.AppConstants;
import app.media.ui.ItunesSearcher.SearchResult;
import app.player.BaseApplication;
import app.tagedit.cover.ActivityActionListener;
import app.tagedit.cover.CloseActivityListener;
import app.tagedit.cover.CoverFragment;
import app.tagedit.cover.SearchClickListener;
import app.tagedit.cover.TagWriter;

import java.util.ArrayList;

/**
 * Acts as click listener for the buttons and as Handler.Callback, so an image load started in
 * onActivityResult reports its bitmap back to handleMessage.
 */
public class TagEditorActivity extends NeedPermissionActivity implements View.OnClickListener, Handler.Callback
{
    public ImageView toolbarImage;

    public CustomEditText artistField, albumField, titleField, albumArtistField, genreField, composerField;

    /**
     * Path of the edited file, taken from the launching intent. It is the key for every library
     * lookup and for the tag read and write calls.
     */
    public String trackPath;

    /**
     * Current cover. It can come from the file, from CoverFragment after recreation, from a picked
     * image (handleMessage) or from a search result. saveTags writes whatever it holds, and null
     * means no cover.
     */
    public Bitmap coverBitmap;
    /**
     * Working tag values. TagFieldWatcher keeps them equal to the edit fields, onSaveInstanceState
     * stores them, and saveTags writes them.
     */
    public String artist,album,albumArtist,title,genre,composer;
    /**
     * Album and artist as first read from the file. saveTagChanges compares them with the edited
     * values to decide whether the library's album or artist lists must change. They are carried
     * through the Bundle so that comparison survives recreation.
     */
    public String originalArtist,originalAlbum;
    /**
     * Read live by CoverAdapter for both item count and binding, so it must not change while the
     * adapter is attached.
     */
    public ArrayList<SearchResult> searchResults;
    public RecyclerView recommendedImages;
    /**
     * Headless fragment found under the tag "data". A Bitmap is not put in the Bundle, so
     * onSaveInstanceState parks the cover here and onCreate reads it back.
     */
    public CoverFragment coverFragment;
    public TagWriter tagWriter;
    public ImageView lyricsToggleButton,lyricsAddButton;
    public EditText lyricsText;

    /**
     * Static entry points: the delayed action shows the ads, showSearchResults forwards to the
     * instance method.
     */
    public static void runDelayedAction(TagEditorActivity activity)
    {
        activity.showAds();
    }

    public static void showSearchResults(TagEditorActivity activity)
    {
        activity.showSearchResults();
    }

    /**
     * Theme and window feature are set before super.onCreate and setContentView, because a window
     * feature requested after content exists is rejected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setTheme(RingtoneApplication.instance.getThemeNoActionBar());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Applies the configured text direction to the whole window, so the toolbar title gravity
        // and the back arrow below can match it.
        if(config.hasLayoutDirection()){
            getWindow().getDecorView().setLayoutDirection(config.isRightToLeft()
                                                          ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        super.onCreate(savedInstanceState);

        // When the inherited launching flag is set, creation stops with no layout. toolbarImage
        // then stays null, so the delayed action at the end is never posted.
        if(launching)
            return;

        setContentView(R.layout.tag_editor);

        // Without storage permission the screen is closed before any view is wired. As above,
        // toolbarImage stays null and nothing is posted.
        if(!checkStoragePermission(false)){
            releaseAndFinish();
        }
        else{
            Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(tb);

            if(getSupportActionBar() != null){
                final float scale = getResources().getDisplayMetrics().density;
                Drawable drawable = ContextCompat.getDrawable(this,
                                                                  R.drawable.ic_menu_back);

                // Only theme id 5 tints the back arrow with the theme's white colour.
                if(application.themeConfig.themeId == 5){
                    drawable.setColorFilter(application.themeConfig.whiteColor,
                                            PorterDuff.Mode.MULTIPLY);
                }

                // In right-to-left layouts the back arrow is wrapped and drawn rotated 180 degrees
                // about the centre of the bounds captured here, so it points the other way.
                if(config.hasLayoutDirection() && config.isRightToLeft()){
                    final Rect bounds = drawable.getBounds();

                    drawable = new LayerDrawable(new Drawable[]{drawable}){
                        @Override
                        public void draw(Canvas canvas){
                            canvas.save();
                            canvas.rotate(180.0F, bounds.width()/2, bounds.height()/2);
                            super.draw(canvas);
                            canvas.restore();
                        }
                    };
                }

                getSupportActionBar().setHomeAsUpIndicator(drawable);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            View titleScrim = findViewById(R.id.title_scrim);
            // Scrim runs from the bottom up: primary colour at alpha 0xB4 (180 of 255), then black
            // at alpha 0x78 (120), then fully transparent. For example, primary 0xFF3F51B5 gives a
            // start colour of 0xB43F51B5.
            int adapter_color_selected = application.themeConfig.primaryColor;
            int startColor = Color.argb(0xB4,
                    Color.red(adapter_color_selected), Color.green(adapter_color_selected),
                    Color.blue(adapter_color_selected));
            int endColor = Color.argb(0x78,0,0,0);
            int endColor2 = Color.argb(0,0,0,0);
            float density = getResources().getDisplayMetrics().density;
            GradientDrawable gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {startColor, endColor, endColor2});
            titleScrim.setBackground(gradientDrawable);

            Intent intent = getIntent();
            trackPath = intent.getStringExtra(AppConstants.getInstance().pathKey);
            tagWriter = qd.c();
            toolbarImage = (ImageView) findViewById(R.id.im_toolbar_title);

            // Each field gets its own watcher before any setText call. The setText calls further
            // down therefore also pass through afterTextChanged, and a null tag comes back as ""
            // in the string field.
            artistField = (CustomEditText) findViewById(R.id.tag_artist);
            artistField.addTextChangedListener(new TagFieldWatcher(artistField));
            albumField = (CustomEditText) findViewById(R.id.tag_album);
            albumField.addTextChangedListener(new TagFieldWatcher(albumField));
            albumArtistField = (CustomEditText) findViewById(R.id.tag_album_artist);
            albumArtistField.addTextChangedListener(new TagFieldWatcher(albumArtistField));

            titleField = (CustomEditText) findViewById(R.id.tag_title);
            titleField.addTextChangedListener(new TagFieldWatcher(titleField));
            composerField = (CustomEditText) findViewById(R.id.tag_composer);
            composerField.addTextChangedListener(new TagFieldWatcher(composerField));
            genreField = (CustomEditText) findViewById(R.id.tag_genre);
            genreField.addTextChangedListener(new TagFieldWatcher(genreField));

            Button saveButton = (Button) findViewById(R.id.save);
            saveButton.setOnClickListener(this);

            // Horizontal strip that shows cover search results once showSearchResults attaches a
            // CoverAdapter.
            recommendedImages = (RecyclerView) findViewById(R.id.recommended_images);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                                                                        LinearLayoutManager
                                                                                .HORIZONTAL,false);
            recommendedImages.setLayoutManager(layoutManager);

            lyricsToggleButton = (ImageView) findViewById(R.id.lyrics_open_clos_btn);
            lyricsToggleButton.setOnClickListener(this);
            lyricsAddButton = (ImageView) findViewById(R.id.lyrics_add);
            lyricsAddButton.setOnClickListener(this);
            lyricsText = (EditText) findViewById(R.id.lyrics_text);

            FragmentManager fm = getSupportFragmentManager();
            // Reuses the fragment kept by the FragmentManager across recreation, and creates and
            // adds it only on the first start.
            coverFragment = (CoverFragment) fm.findFragmentByTag("data");

            if(coverFragment == null){
                coverFragment = new CoverFragment();
                FragmentTransaction t = fm.beginTransaction();
                t.add(coverFragment, "data");
                t.commit();
            }

            // On a first start every value is read from the file. findTrackId must return 3 before
            // any read happens. Other codes go to handleSaveResult, where 1 asks for SD card
            // access, 2 shows the edit error, and anything else does nothing.
            if(savedInstanceState == null){
                int result = tagWriter.findTrackId(trackPath);

                if(result == 3){
                    // Each tag is read in its own try, so one unreadable tag sets only that field
                    // to TAG_ERROR_MESSAGE and leaves the others intact.
                    try{
                        artist = tagWriter.readComposer();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        artist = tagWriter.TAG_ERROR_MESSAGE;
                    }

                    try{
                        album = tagWriter.readTitle();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        album = tagWriter.TAG_ERROR_MESSAGE;
                    }

                    try{
                        title = tagWriter.readComment();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        title = tagWriter.TAG_ERROR_MESSAGE;
                    }

                    try{
                        composer = tagWriter.readGenre();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        composer = tagWriter.TAG_ERROR_MESSAGE;
                    }

                    try{
                        genre = tagWriter.readYear();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        genre = tagWriter.TAG_ERROR_MESSAGE;
                    }
                    try{
                        albumArtist = tagWriter.readAlbum();
                    }
                    catch(Exception e){
                        e.printStackTrace();
                        albumArtist = tagWriter.TAG_ERROR_MESSAGE;
                    }

                    try{
                        // If the library has no track for this path, the .title access throws. The
                        // catch then leaves coverBitmap null instead of failing the screen.
                        coverBitmap = tagWriter.readCover(RingtoneApplication.instance
                                .library.findTrackByPath(trackPath).title);
                    }
                    catch(Exception e)
                    {
                        coverBitmap = null;
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Runs in finally, so the original album and artist are recorded even when
                        // reading the cover fails.
                        originalAlbum = album;
                        originalArtist = artist;
                    }
                }
                else{
                    handleSaveResult(result);
                }
            }
            else{
                // After recreation the cover comes from CoverFragment. Only when it is null is the
                // file read again, and that read still needs findTrackId to return 3.
                coverBitmap = coverFragment.cover;

                if(coverBitmap == null){
                    String path = trackPath;
                    int result = tagWriter.findTrackId(path);
                    if(result == 3){
                        try{
                            coverBitmap = tagWriter.readCover(RingtoneApplication.instance.library
                                                                      .findTrackByPath(path)
                                                                      .title);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            coverBitmap = null;
                        }
                    }
                    else{
                        handleSaveResult(result);
                    }
                }

                // Tag strings default to "" when missing. The original album and artist have no
                // default and come back null if they were never stored.
                artist = savedInstanceState.getString("artist", "");
                album = savedInstanceState.getString("album", "");
                title = savedInstanceState.getString("song_title", "");
                composer = savedInstanceState.getString("composer", "");
                genre = savedInstanceState.getString("genre", "");
                albumArtist = savedInstanceState.getString("album_artist", "");
                originalAlbum = savedInstanceState.getString("original_album");
                originalArtist = savedInstanceState.getString("original_artist");
            }

            // The library entry supplies fallback artist and title when the file gave none. The
            // toolbar title is "artist - title", for example "Nina - Song".
            MediaTrack track = RingtoneApplication.instance.library.findTrackByPath(trackPath);

            if(getSupportActionBar() != null && track != null){
                if(artist == null || artist.equals(""))
                    artist = track.artist;

                if(title == null || title.equals(""))
                    title = track.title;

                String titleString = artist + " - " + title;
                CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) findViewById(
                        R.id.collapsing_toolbar);

                toolbarLayout.setTitle(titleString);

                if(config.hasLayoutDirection() && config.isRightToLeft()){
                    toolbarLayout.setCollapsedTitleGravity(Gravity.END);
                    toolbarLayout.setExpandedTitleGravity(Gravity.END | Gravity.BOTTOM);
                }
            }

            // With a cover, the placeholder info text is hidden. Without one, the large default
            // artwork is tried first, and on OutOfMemoryError the smaller preview is loaded after
            // System.gc.
            if(coverBitmap != null){
                toolbarImage.setImageBitmap(coverBitmap);
                toolbarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                findViewById(R.id.info_text).setVisibility(View.GONE);
            }
            else
            {
                try
                {
                    toolbarImage.setImageResource(R.drawable.album_big);
                    toolbarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                catch (OutOfMemoryError e)
                {
                    System.gc();
                    toolbarImage.setImageResource(R.drawable.album_preview);
                    toolbarImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            if(artistField != null)
                artistField.setText(artist);

            if(albumField != null)
                albumField.setText(album);

            if(albumArtistField != null)
                albumArtistField.setText(albumArtist);

            if(titleField != null)
                titleField.setText(title);

            if(composerField != null)
                composerField.setText(composer);

            if(genreField != null)
                genreField.setText(genre);

            // Requests lyrics for this track with false, the same call the add button makes with
            // true.
            LyricsDialog.DEFAULT.refreshLyrics(this, track, false);

            FloatingActionButton upload = (FloatingActionButton) findViewById(
                    R.id.upload_image_button_tageditor);

            if(upload != null)
                upload.setOnClickListener(this);
        }

        // Run the deferred action two seconds after creation
        if(toolbarImage != null){
            // Posting through toolbarImage runs the action on the UI thread. The static
            // runDelayedAction shows the ads.
            final Runnable wakeup = new Runnable(){
                @Override
                public void run(){
                    TagEditorActivity.runDelayedAction(TagEditorActivity.this);
                }
            };
            // Posting on toolbarImage runs the action on the UI thread two seconds (2000 ms)
            // later.
            toolbarImage.postDelayed(wakeup, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.done_menu, menu);
        Drawable icon = menu.findItem(R.id.done_item).getIcon();
        // SRC_IN replaces the done icon's colours with the theme white while keeping its shape.
        icon.setColorFilter(application.themeConfig.whiteColor, PorterDuff.Mode.SRC_IN);

        return true;
    }

    /**
     * Home closes the screen without saving, and done starts the same save as the save button. The
     * super call runs in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        else if(item.getItemId() == R.id.done_item){
            saveTags();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The cover goes to the fragment, not the Bundle. Every key here must match the one read in
     * onCreate; note that the title uses "song_title".
     */
    @Override
    public void onSaveInstanceState(Bundle bundle){
        coverFragment.cover = coverBitmap;
        bundle.putString("artist", artist);
        bundle.putString("album", album);
        bundle.putString("song_title", title);
        bundle.putString("composer", composer);
        bundle.putString("genre", genre);
        bundle.putString("album_artist", albumArtist);
        bundle.putString("original_album", originalAlbum);
        bundle.putString("original_artist", originalArtist);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Shows a progress dialog and stops playback first when the current song is this file, so the
     * file is not in use while it is rewritten.
     */
    public final void saveTags()
    {
        showTitledProgressDialog(getResources().getString(R.string.progress_dialog_saving));
        BaseApplication.PlaybackController controller = RingtoneApplication.instance.controller;
        MediaEntity info = controller.getCurrentSong();

        if(info != null && info.data.equals(trackPath))
            controller.stopPlayback();

        Thread saveThread = new Thread(new Runnable()
        {
            public void run()
            {
                // Starts at 0, a code that handleSaveResult ignores. An exception reports code 22
                // and forces 2, which leads to the edit error dialog.
                int result = 0;

                try
                {
                    result = tagWriter.writeTags(trackPath, album, artist, albumArtist, title,
                            composer, genre, lyricsText.getText().toString(), coverBitmap);
                 }
                catch(Exception e){
                    e.printStackTrace();
                    common.text.PathBuilder.report(22,
                    "1 " + e.getMessage() + " | " + e.getClass().getName() + " |");
                    result = 2;
                }

                dismissProgressDialog();
                // Only code 3 counts as success. The library patch then runs on the UI thread,
                // because it changes lists the UI reads.
                if(result == 3){
                    runOnUiThread(new Runnable(){
                        public void run(){
                            saveTagChanges(TagEditorActivity.this);
                        }
                    });
                }
                else{
                    handleSaveResult(result);
                }
            }
        });

        saveThread.start();
    }

    /**
     * Brings the in-memory library in line with a successful write. The title is always updated.
     * Album and artist change only when they differ from the values read at load time. A new cover
     * replaces the cached one, and the track is returned as the result under "RET".
     */
    public static void saveTagChanges(TagEditorActivity activity)
    {
        MediaTrack track = activity.application.library
                .findTrackByPath(activity.trackPath);
        track.setTitle(activity.title);
        AlbumEntity targetAlbum = null;
        boolean change = false;
        int count;

        // Album bookkeeping runs only when the album text differs from the value read at load
        // time. The loop records every album id. It moves the track to the first album whose title
        // equals the new name and raises that album's childCount. It keeps as targetAlbum the
        // first entry whose id equals the track's album id from before the loop, so the old
        // album is found wherever it sits in the list.
        if(!activity.originalAlbum.equals(activity.album))
        {
            // sourceId holds the album name that the matching loop compares with album titles.
            track.sourceId = activity.album;
            ArrayList<AlbumEntity> albums = RingtoneApplication.instance.library
                    .albums;
            count = albums.size();
            long[] ids = new long[count];
            int i = 0;
            long oldAlbumId = track.albumId;
            for(AlbumEntity al : albums)
            {
                ids[i] = al.id;

                if(!change && al.title.equals(track.sourceId))
                {
                    track.albumId = al.id;
                    al.childCount++;
                    change = true;
                }

                if(targetAlbum == null && ids[i] == oldAlbumId)
                    targetAlbum = al;
                i++;
            }

            // If the track joined an existing album, the old album is removed when the track was
            // its only member, and loses one count otherwise.
            if(change) // Add to existing album, remove old entry if needed
            {
                if(targetAlbum.childCount == 1) // Remove old entry
                    albums.remove(targetAlbum);
                else // Deduce
                    targetAlbum.childCount--;
            }
            else if(targetAlbum != null && targetAlbum.childCount == 1)
                targetAlbum.title = track.sourceId;
            else
            {
                // A new album gets an id 10 above the largest existing id; for example, ids 4, 9
                // and 7 give a new id of 19. It is inserted at the index binarySearch returns with
                // mode 0, so the list order is kept.
                long id = ids[0];
                for(i = 1;i < count;i++)
                    if(ids[i] > id)
                        id = ids[i];
                track.albumId = id + 10;
                AlbumEntity album = new AlbumEntity(track.albumId,track.sourceId,track.artist);
                album.childCount = 1;
                TrackLoader player = RingtoneApplication.instance.library;
                int index = player.new TrackSearcher().binarySearch(album, player.albums, 0);
                player.albums.add(index, album);
            }
        }

        // Mirrors the album steps for artists. A matching name moves the track there, a
        // sole-member old artist is renamed, and otherwise a new artist is created with the
        // largest id plus 10 and inserted by binarySearch mode 2.
        if(!activity.originalArtist.equals(activity.artist)) {
            track.artist = activity.artist;
            ArtistEntity targetArtist = null;
            ArrayList<ArtistEntity> artists = RingtoneApplication.instance.library
                    .artists;

            change = false;
            count = artists.size();
            long[] ids = new long[count];
            int i = 0;
            long oldArtistId = track.artistId;
            for (ArtistEntity album : artists) {
                ids[i] = album.id;
                if (!change && album.title.equals(track.artist)) {
                    track.artistId = album.id;
                    album.childCount++;
                    change = true;
                }

                if (targetArtist == null && ids[i] == oldArtistId)
                    targetArtist = album;
                i++;
            }

            if (change) // Add to existing artist, remove old entry if needed
            {
                if (targetArtist.childCount == 1) // Remove old entry
                    artists.remove(targetArtist);
                else // Deduce
                    targetArtist.childCount--;
            } else if (targetArtist != null && targetArtist.childCount == 1) {
                targetArtist.title = track.artist;
            } else {
                long id = ids[0];
                for (i = 1; i < count; i++)
                    if (ids[i] > id)
                        id = ids[i];
                track.artistId = id + 10;
                ArtistEntity artist = new ArtistEntity(track.artistId, track.artist);
                artist.childCount = 1;
                TrackLoader player = RingtoneApplication.instance.library;
                int index = player.new TrackSearcher().binarySearch(artist, player.artists, 2);
                player.artists.add(index, artist);
            }
        }

        // Any existing cache entry for the track is removed first, so the new bitmap takes its
        // place.
        if(activity.coverBitmap != null)
        {
            ImageCache cache = ImageCache.getInstance();

            if(activity.originalAlbum != null)
                cache.remove(track);

            cache.put(track, activity.coverBitmap,true);
        }

        // Hands the updated track back to the caller as an extra under "RET", with RESULT_OK.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RET",track);
        activity.setResult(RESULT_OK, returnIntent);
    }

    /**
     * Request code 3 means the permission needed for writing was granted, so the save is retried.
     */
    @Override
    public void onPermissionGranted(int requestCode){
        if(requestCode == 3){
            saveTags();
        }
    }

    /**
     * Can be called from the save thread, so the dialogs are posted to the UI thread. Code 1 asks
     * for SD card access and code 2 shows the edit error. Other codes, including 0 and 3, do
     * nothing here.
     */
    public void handleSaveResult(final int result)
    {
        dismissProgressDialog();
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                switch(result)
                {
                    case 1:
                        requestSdCardAccess();
                        break;
                    case 2:
                        showEditError(TagEditorActivity.this);
                        break;
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // What 5 is the code given to the LoadRequest in onActivityResult. A null bitmap still
        // clears coverBitmap but leaves the image view unchanged and returns false.
        switch(msg.what)
        {
            case 5:
            {
                coverBitmap = (Bitmap) msg.obj;

                if(coverBitmap != null)
                {
                    toolbarImage.setImageBitmap(coverBitmap);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Request 147 is the local image pick. The image is decoded through ImageLoader's queue,
        // and Handler(this) is created on the main thread, so the result reaches handleMessage
        // there.
        if(requestCode == 147
                && resultCode == RESULT_OK)
        {
            Uri uri = data.getData();

            BitmapLoader loader = ImageLoader.getInstance();
            BitmapLoader.LoadRequest request = loader.new LoadRequest(uri,new Handler(this),
                    RingtoneApplication.instance.library.findTrackByPath(trackPath),
                    R.drawable.track_big, 5);
            loader.queue.add(request);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.save:

                saveTags();
                break;
            // Asks for lyrics again, this time with true.
            case R.id.lyrics_add:
                MediaTrack track = RingtoneApplication.instance.library
                        .findTrackByPath(trackPath);
                LyricsDialog.DEFAULT.refreshLyrics(this, track, true);
                break;
            // Toggles the lyrics box, with the arrow pointing up while it is open and down while
            // it is closed.
            case R.id.lyrics_open_clos_btn:
                if (lyricsText.getVisibility() == View.VISIBLE) {
                    lyricsText.setVisibility(View.GONE);
                    lyricsToggleButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black);
                } else {
                    lyricsText.setVisibility(View.VISIBLE);
                    lyricsToggleButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black);
                }
                break;
            // The positive button takes art from local storage and the negative button starts an
            // internet search.
            case R.id.upload_image_button_tageditor:


                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.dialog_title_get_album_art_from);
                alertDialog.setPositiveButton(R.string.dialog_btn_select_image_location_local,new ActivityActionListener(this));
                alertDialog.setNegativeButton(R.string.dialog_btn_select_image_location_internet,
                        new SearchClickListener(this));
                alertDialog.create().show();
                break;
        }
    }

    /**
     * With no results, a "no matches" dialog is shown unless the activity is finishing. Otherwise
     * a fresh CoverAdapter over searchResults is attached and the strip is made visible. The
     * progress dialog is dismissed on both paths.
     */
    public final void showSearchResults()
    {
        if (searchResults == null || searchResults.size() <= 0) {
            dismissProgressDialog();

            if (!isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getString(R.string.dialog_title_no_matches_found));
                dialog.setMessage(getString(R.string.dialog_msg_check_input_data));
                dialog.setCancelable(true);

                dialog.setNegativeButton(getResources().getString(R.string.button_cancel),
                                         new DialogInterface.OnClickListener(){
                                             @Override
                                             public void onClick(DialogInterface dialog,int which){
                                                 dialog.dismiss();
                                             }
                                         });

                dialog.show();
            }
        }
        else {
            CoverAdapter adapter = new CoverAdapter();
            recommendedImages.setAdapter(adapter);
            recommendedImages.setVisibility(View.VISIBLE);
            dismissProgressDialog();
        }
    }

    /**
     * Routes each field's text to the matching activity string by view id. Only afterTextChanged
     * does work, so the strings always hold the final text.
     */
    public class TagFieldWatcher implements TextWatcher{

        public View field;

        public TagFieldWatcher(View view){
            field = view;
        }

        public void afterTextChanged(Editable editable){
            String text = editable.toString();

            switch(field.getId()){
                case R.id.tag_album:
                    album = text;
                    break;
                case R.id.tag_album_artist:
                    albumArtist = text;
                    break;
                case R.id.tag_artist:
                    artist = text;
                    break;
                case R.id.tag_composer:
                    composer = text;
                    break;
                case R.id.tag_genre:
                    genre = text;
                    break;
                case R.id.tag_title:
                    title = text;
                    break;
            }
        }

        public void beforeTextChanged(CharSequence s,int start,int count,int after){}

        public void onTextChanged(CharSequence s,int start,int before,int count){}
    }

    /**
     * Shows the search results' artwork. A tap on an item opens a dialog for taking that result's
     * cover and tags.
     */
    public class CoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
                 implements View.OnClickListener{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
            View imageItem = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cover_image_item,parent,false);
            imageItem.setOnClickListener(this);
            return new CoverAdapter.CoverViewHolder(imageItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
            CoverAdapter.CoverViewHolder coverHolder = (CoverAdapter.CoverViewHolder) holder;
            SearchResult result = searchResults.get(position);
            coverHolder.imageView.setImageBitmap(result.artwork);
        }

        @Override
        public void onClick(View v){
            // The tapped view's adapter position selects the result, so it must index the same
            // searchResults the adapter is showing.
            int itemPosition = recommendedImages.getChildAdapterPosition(v);
            final SearchResult result = searchResults.get(itemPosition);
            final View dialogView = LayoutInflater.from(TagEditorActivity.this).inflate(
                    R.layout.tag_recommend_item,null);
            ImageView imageView = (ImageView) dialogView.findViewById(R.id.im_title);
            imageView.setImageBitmap(result.artwork);

            final LinearLayout trackHolder = (LinearLayout) dialogView.findViewById(
                    R.id.track_holder);
            final LinearLayout artistHolder = (LinearLayout) dialogView.findViewById(
                    R.id.artist_holder);
            final LinearLayout albumHolder = (LinearLayout) dialogView.findViewById(
                    R.id.album_holder);
            final LinearLayout genreHolder = (LinearLayout) dialogView.findViewById(
                    R.id.genre_holder);

            final CheckBox trackCheck = (CheckBox) dialogView.findViewById(R.id.chbTrack);
            final CheckBox artistCheck = (CheckBox) dialogView.findViewById(R.id.chbArtist);
            final CheckBox albumCheck = (CheckBox) dialogView.findViewById(R.id.chbAlbum);
            final CheckBox genreCheck = (CheckBox) dialogView.findViewById(R.id.chbGenre);

            final EditText trackText = (EditText) dialogView.findViewById(R.id.etTrack);
            final EditText artistText = (EditText) dialogView.findViewById(R.id.etArtist);
            final EditText albumText = (EditText) dialogView.findViewById(R.id.etAlbum);
            final EditText genreText = (EditText) dialogView.findViewById(R.id.etGenre);

            // A row is hidden when the result's value is empty or already equals the current tag.
            // For example, result artist "X" with current artist "X" hides the artist row.
            if(result.trackName.isEmpty() || result.trackName.equals(title))
                trackHolder.setVisibility(View.GONE);
            else
                trackText.setText(result.trackName);

            if(result.artistName.isEmpty() || result.artistName.equals(artist))
                artistHolder.setVisibility(View.GONE);
            else
                artistText.setText(result.artistName);

            if(result.albumName.isEmpty() || result.albumName.equals(album))
                albumHolder.setVisibility(View.GONE);
            else
                albumText.setText(result.albumName);

            if(result.genre.isEmpty() || result.genre.equals(genre))
                genreHolder.setVisibility(View.GONE);
            else
                genreText.setText(result.genre);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TagEditorActivity.this);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setPositiveButton(R.string.button_ok,
                                         new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    // OK always applies the artwork. Each checked tag is set through its edit
                    // field, so its watcher also updates the activity's string.
                    coverBitmap = result.artwork;
                    toolbarImage.setImageBitmap(coverBitmap);

                    if (trackCheck.isChecked())
                        titleField.setText(result.trackName);
                    if (artistCheck.isChecked())
                        artistField.setText(result.artistName);
                    if (albumCheck.isChecked())
                        albumField.setText(result.albumName);
                    if (genreCheck.isChecked())
                        genreField.setText(result.genre);
                }
            });

            dialogBuilder.setNegativeButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which){}
                    });

            dialogBuilder.show();
        }

        @Override
        public int getItemCount()
        {
            // The count is read from searchResults each time, so a null list here would throw.
            return searchResults.size();
        }

        public class CoverViewHolder extends RecyclerView.ViewHolder{

            public ImageView imageView;

            public CoverViewHolder(View itemView){
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image);
            }
        }
    }

    /**
     * Shown only while the activity is not finishing. Cancel is handled by a CloseActivityListener
     * for this activity.
     */
    public static void showEditError(TagEditorActivity activity)
    {
        if(!activity.isFinishing())
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getString(R.string.error));
            dialog.setMessage(activity.getString(R.string.dialog_error_edit_tags));
            dialog.setCancelable(true);

            dialog.setNegativeButton(activity.getResources().getString(R.string.button_cancel),
                                     new CloseActivityListener(activity));
            dialog.show();

        }
    }

    /**
     * Empty lyrics, or the "not available" text itself, show only the add button, plus a toast
     * when animation is true. Otherwise the add button becomes a refresh icon, and animation
     * decides whether the text starts open with an up arrow or collapsed with a down arrow,
     * matching the toggle in onClick.
     */
    public void showLyrics(String lyrics, boolean animation)
    {
        if (lyrics.isEmpty() || lyrics.equals(getString(R.string.lyrics_not_available)))
        {
            lyricsAddButton.setVisibility(View.VISIBLE);
            lyricsToggleButton.setVisibility(View.GONE);
            lyricsText.setVisibility(View.GONE);
            if (animation) Toast.makeText(this, R.string.lyrics_not_available, Toast.LENGTH_LONG).show();
        } else {
            lyricsAddButton.setImageResource(R.drawable.ic_refresh_black);
            lyricsToggleButton.setVisibility(View.VISIBLE);
            if (animation)
                lyricsToggleButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black);
            else
                lyricsToggleButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black);
            lyricsText.setText(lyrics);
            if (animation)
                lyricsText.setVisibility(View.VISIBLE);
            else
                lyricsText.setVisibility(View.GONE);
        }

    }

    @Override
    public String getAdPlacement(){
        // Placement code this screen reports for ads.
        return "TE";
    }

    /**
     * The cover search needs an artist or a title.
     */
    public void showEmptyQueryError()
    {
        Toast.makeText(this, R.string.dialog_msg_check_input_data, Toast.LENGTH_LONG).show();
    }
}
