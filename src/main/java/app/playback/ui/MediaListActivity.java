/*
 * Abstract base activity for media lists. It inflates the subclass's layout and moves the one
 * player view kept in application.playbackSession into its holder. It also sets up the search
 * action and drives the multiselect bar. parentActivity on the player view marks which list
 * currently hosts it. onResume claims the view, while onPause and onDestroy give it up only when
 * the owner has the same listId. Subclasses must set layoutResId, an optional fallbackLayoutResId
 * and listId before onCreate inflates the layout, and must build their own views in setupViews.
 */
package app.playback.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.player.BaseApplication;
import net.galriren.RemoteReporter;
import app.dialog.EntityList;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.ui.menu.MultiSelectCallback;
import app.ui.menu.MultiSelectClickListener;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.ContentListActivity;
import com.mp3.music.player.invenio.reborn.R;

import java.util.ArrayList;

/**
 * Base Activity for content lists.
 * It hosts the player view, the search view and the MultiSelect controls.
 */
public abstract class MediaListActivity extends PlaylistActivity {

    public LinearLayout playerHolder;

    /**
     * fallbackLayoutResId is inflated only when layoutResId runs out of memory; 0 means there is
     * no fallback.
     */
    public int layoutResId;
    public int fallbackLayoutResId;
    /**
     * Compared in onPause and onDestroy to decide whether this list still owns the shared player
     * view.
     */
    public int listId;

    // Search View
    public SearchView searchView;
    /**
     * Attached to the search view only in onCreateOptionsMenu, so it must be set before the menu
     * is created.
     */
    public SearchView.OnQueryTextListener queryListener;

    // Multi Select checkboxes
    public MultiSelectCallback resultCallback;
    public RelativeLayout multiselectControl;
    public MultiSelectClickListener multiselectAdapter;
    public View selectAllView;

    /**
     * Runs after the player holder is filled but before multiselectControl and selectAllView are
     * looked up, so these fields are still unset inside it.
     */
    public abstract void setupViews();

    /**
     * Hook called before the default back handling; it does nothing by default.
     */
    public void onBeforeBack() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the inherited launching flag is set, nothing is inflated, and playerHolder and the
        // multiselect fields stay null; the null checks in onResume, onPause and onDestroy allow
        // for this.
        if (launching) return;

        try {
            setContentView(layoutResId);
        } catch (OutOfMemoryError e) {
            // Runs the garbage collector, then retries with the fallback layout. When the fallback
            // is 0, no content view is set.
            System.gc();
            if (fallbackLayoutResId != 0) {
                setContentView(fallbackLayoutResId);
            }
        }

        playerHolder = (LinearLayout) findViewById(R.id.player_holder);

        // The player view belongs to the application and is handed between list activities, not
        // created per activity.
        final PlayerControllerView playerView = application.playbackSession;
        if (playerView != null) {
            playerHolder.addView(playerView);
            playerView.parentActivity = this;
        } else playerHolder.removeAllViews();

        // Subclass views are built after the player is placed and before the multiselect bar is
        // looked up.
        setupViews();

        multiselectControl = (RelativeLayout) findViewById(R.id.floating_multiselect_control_view);
        multiselectControl.setBackgroundColor(RingtoneApplication.instance.themeConfig.transparentColor);
        selectAllView = multiselectControl.findViewById(R.id.select_all);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a player view, one is created only when the controller has a current song, and
        // the song is shown on it; otherwise the holder is emptied.
        final PlayerControllerView playerView = application.playbackSession;
        if (playerView == null) {
            BaseApplication.PlaybackController controller = application.controller;
            if(controller != null && controller.getCurrentSong() != null) {
                attachPlayerView();
                application.playbackSession.setTrack(application.controller.getCurrentSong());
            }
            else if (playerHolder != null) {
                playerHolder.removeAllViews();
            }
        }
        else {
            playerView.parentActivity = this;
            // The view is added only when the holder is empty, so it is not added twice.
            if (playerHolder != null && playerHolder.getChildCount() == 0) playerHolder.addView(application.playbackSession);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final PlayerControllerView playerView = application.playbackSession;
        // Ownership is cleared only for a list with the same listId, so pausing or destroying one
        // list does not undo a claim by a list with a different id.
        if (playerView != null && playerView.parentActivity != null && playerView.parentActivity.listId == listId) {
            playerView.parentActivity = null;
        }
        // Taking the view out of this holder frees it to be added to another activity's holder.
        if (playerHolder != null)
            playerHolder.removeAllViews();
    }

    @Override
    public void onDestroy() {
        final PlayerControllerView playerView = application.playbackSession;
        if (playerView != null && playerView.parentActivity != null && playerView.parentActivity.listId == listId) {
            playerView.parentActivity = null;
        }
        if (playerHolder != null)
            playerHolder.removeAllViews();
        // The player view is released before the superclass teardown runs.
        super.onDestroy();
    }

    /**
     * Removes the player view from this activity and releases it in the application.
     */
    public void detachPlayerView() {
        // Removes only the player view when it exists; otherwise the whole holder is emptied.
        if (playerHolder != null) {
            final PlayerControllerView playerView = application.playbackSession;
            if (playerView != null) {
                playerHolder.removeView(playerView);
            } else {
                playerHolder.removeAllViews();
            }
        }

        final PlayerControllerView playerView = application.playbackSession;
        if (playerView != null) {
            playerView.parentActivity = null;
        }
        application.clearSession();
    }

    public void attachPlayerView() {
        // Creates the shared view lazily and registers it with the controller returned by
        // createPlaybackController.
        if (application.playbackSession == null) {
            application.playbackSession = new PlayerControllerView(application);
            application.createPlaybackController().addListener(application.playbackSession);
        }

        final PlayerControllerView playerView = application.playbackSession;
        // Ownership is set before the early returns, so this activity claims the view even when it
        // has no holder.
        if (playerView != null)
            playerView.parentActivity = this;

        // Nothing to do when the view is already the holder's first child.
        if (playerHolder != null && playerHolder.getChildCount() > 0 && playerHolder.getChildAt(0) == playerView)
            return;
        if (playerHolder == null)
            return;

        playerHolder.removeAllViews();
        // addView throws when the view still has a parent, such as another activity's holder. The
        // catch empties that parent, and the finally retries the add even if emptying failed.
        try {
            playerHolder.addView(playerView);
        } catch (Exception e) {
            ViewParent parentViewHolder = playerView.getParent();
            try {
                ((ViewGroup) parentViewHolder).removeAllViews();
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                playerHolder.addView(playerView);
            }
        }
    }

    @Override
    public void onItemsLoaded(MediaEntity[] items) {
        // Only the first entry is checked; an empty array throws ArrayIndexOutOfBoundsException
        // here.
        MediaEntity currentInfo = items[0];

        if (currentInfo != null) {
            // check if the current song is on this list and tint it accordingly
            MediaTrack currentSong = application.controller != null ? application.controller.getCurrentSong() : null;
            boolean isInList = false;

            if (currentSong != null) {
                // Type 3 entities are matched against the song's id and type 2 against its
                // artistId; entities of any other type never match.
                if (currentInfo.type == 3 && currentInfo.id == currentSong.id) {
                    isInList = true;
                }
                if (currentInfo.type == 2 && currentInfo.id == currentSong.artistId) {
                    isInList = true;
                }
            }

            if (isInList && application.playbackSession != null) {
                // Sets the current song on the player view again when it belongs to this list.
                application.playbackSession.setTrack(currentSong);
            }
        }
    }

    /**
     * Hides the player's settings button when the current track is among the new items.
     */
    @Override
    public void bindItems(EntityList<MediaEntity> items, EntityList<MediaEntity> additionalItems) {
        final PlayerControllerView playerView = application.playbackSession;

        // Only additionalItems are scanned. A type 3 entry with the current track's id hides the
        // settings button, and nothing in this method shows it again.
        if (playerView != null && playerView.currentTrack != null) {
            for (MediaEntity item : additionalItems) {
                if (item.type == 3 && item.id == playerView.currentTrack.id) {
                    playerView.settingsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /****************************************************************************************************
     *                                       Options menu / Search String
     ****************************************************************************************************/

    /**
     * Opens ContentListActivity for the given entity.
     */
    public void openContentList(MediaEntity entity) {
        try {
            // The entity reaches ContentListActivity through application.openedEntity, not through
            // intent extras. The result comes back with request code 2.
            Intent i = new Intent(this, ContentListActivity.class);
            // Any exception while starting the activity is swallowed, so a failed launch leaves
            // openedEntity set and shows nothing to the user.
            application.openedEntity = entity;
            startActivityForResult(i, 2);
        } catch (Exception ignored) {}
    }

    @Override
    public void onBackPressed() {
        // Subclass cleanup runs before the default handling finishes the activity.
        onBeforeBack();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main, menu);

            // Assigned before the tint steps so that the failure report below can include it; it
            // stays null if the lookup failed first.
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            if (queryListener != null)
                searchView.setOnQueryTextListener(queryListener);

            // The search and service menu icons are both tinted with the theme's white color.
            menu.findItem(R.id.action_search).getIcon().setColorFilter(application.themeConfig.whiteColor, PorterDuff.Mode.MULTIPLY);
            menu.findItem(R.id.action_servmenu).getIcon().setColorFilter(application.themeConfig.whiteColor, PorterDuff.Mode.SRC_IN);

            // Colors the query text and hint only when the search view's inner text field is
            // found.
            EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
            if (et != null) {
                et.setTextColor(application.themeConfig.whiteColor);
                et.setHintTextColor(application.themeConfig.whiteColor);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            // Builds a single-line report of the exception's class, its message, and the menu and
            // searchView as text. The report is sent with code 39 and a toast is shown. The method
            // then returns false, so Android shows no options menu.
            StringBuilder exception = new StringBuilder();
            exception.append(" ex:");
            exception.append(e.getClass().getSimpleName());

            exception.append("  message:");
            exception.append(e.getMessage());

            exception.append("  menu:");
            exception.append(menu);

            exception.append("  searchView:");
            exception.append(searchView);

            new RemoteReporter().report(39, exception.toString());
            Toast.makeText(this, "FAILED TO CREATE CONTEXT MENU. It is recommended to restart application", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    public void dispatchItemEvent(final int action, final int position, final MediaEntity info) {
        // Posted to the UI thread so callers on any thread can dispatch; resultCallback must be
        // set by the time the runnable runs.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultCallback.onActionSelected(action, position, info);
            }
        });
    }

    public void updateMultiselect(MediaEntity info, EntityList<MediaEntity> selectedItems, boolean hidePlaylistControl) {
        // An empty selection hides the bar, makes it non-clickable and drops the adapter. A
        // non-empty selection expects multiselectAdapter to be set already, because it is used
        // without a null check.
        if (selectedItems.size() < 1) {
            multiselectControl.setVisibility(View.GONE);
            multiselectControl.setClickable(false);
            multiselectAdapter = null;
            System.gc();
        } else {
            selectAllView.setVisibility(View.VISIBLE);
            multiselectAdapter.selectedItems = selectedItems;
        }

        if (!hidePlaylistControl) {
            View changePlaylistControl = multiselectControl.findViewById(R.id.add_to_playlist_multichecked_group);
            // The add-to-playlist group is shown only for type 3 info, so info must not be null
            // when this branch runs.
            changePlaylistControl.setVisibility(info.type == 3 ? View.VISIBLE : View.GONE);
        }

        updateSelectedCountLabel(info, selectedItems);
    }

    public TextView updateSelectedCountLabel(MediaEntity info, ArrayList<MediaEntity> selectedItems) {
        TextView fileCount = (TextView) multiselectControl.findViewById(R.id.multiselect_items_selected);
        // Three selected items give the tracks title followed by " (3)".
        fileCount.setText(new StringBuilder(getResources().getString(R.string.tab_title_tracks)).append(" (").append(selectedItems.size()).append(")").toString());
        return fileCount;
    }
}
