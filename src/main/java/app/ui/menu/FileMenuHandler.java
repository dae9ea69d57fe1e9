/*
 * Popup menu handling for file entries in a playlist activity. It adds delete,
 * remove-from-playlist, add-to-playlist, share and details actions and hands any other id to the
 * base handler. Playlists pass the permission check at once; other entities use the base check,
 * which can start an SD card access request.
 */
package app.ui.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.explorer.ui.FileManager;
import app.media.ui.AppConstants;
import app.playback.ui.PlaylistActivity;
import app.dialog.EntityDetailsDialog;
import app.dialog.EntityList;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.settings.AppSettings;

import com.mp3.music.player.invenio.reborn.R;

import java.util.ArrayList;

public final class FileMenuHandler extends BaseMenuHandler {

    public FileMenuHandler(PlaylistActivity ctx, MediaEntity item) {
        // Passes true for fullVersion, so the full-version actions start enabled.
        super(ctx, item, true);
    }

    @Override
    public boolean checkPermission(int checkedItemId) {

        // playlist
        if (item.type == 4) {
            // isAvailable already treats playlists as available, so this only skips calling it.
            return true;
        }

        return super.checkPermission(checkedItemId);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {

            case R.id.menu_delete:
                if (checkPermission(itemId)) {
                    MediaEntity entity = this.item;
                    EntityList<MediaEntity> adds = new EntityList<>(1);
                    adds.add(entity);

                    // Deletion goes through the activity's confirmation step; nothing is removed
                    // here.
                    activity.confirmDelete(adds);
                }
                return true;

            case R.id.menu_remove_from_playlist:
                // The item must be a MediaTrack. It is removed from the playlist whose contents are
                // shown, which openContentList stored as the application's openedEntity.
                activity.removeTrackFromPlaylist((MediaTrack) this.item, application.openedEntity);
                return true;

            case R.id.menu_add_to_playlist:
                if (fullVersion) {
                    ArrayList<MediaTrack> adds = new ArrayList<>(1);
                    // The cast sits outside any try, so an entity that is not a track makes the
                    // click throw.
                    adds.add((MediaTrack) this.item);
                    activity.showAddToPlaylistDialog(adds);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.msg_need_full_application), Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.menu_share:

                Intent share = new Intent(Intent.ACTION_SEND);
                // NEW_TASK is set on both the send intent and the chooser.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType(AppConstants.getInstance().audioMimeFilter);

                final ArrayList<String> uris = new FileManager().getShareUris(new String[]{this.item.data});

                // Only the first share URI is used. When the list is empty or its first entry is
                // null, nothing starts, but the click still counts as handled.
                if (uris.size() > 0 && uris.get(0) != null) {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(uris.get(0)));
                    Intent intent = Intent.createChooser(share, activity.getString(R.string.drdown_menu_item_share));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                return true;

            case R.id.file_details:
                EntityDetailsDialog dialog = new EntityDetailsDialog(activity, this.item);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        // Only the layout direction is applied; the button colors are left as the
                        // dialog sets them.
                        AppSettings settings = AppSettings.getInstance("MULTICLICKLISTENER");

                        if (settings.hasLayoutDirection()) {
                            final int LAYOUT_DIRECTION = settings.isRightToLeft() ?
                                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
                            dialog.getWindow().getDecorView().setLayoutDirection(LAYOUT_DIRECTION);
                        }
                    }
                });

                dialog.show();
                return true;
        }

        // Ids without a case here reach the base class, including rename, edit and tag edit.
        return super.onMenuItemClick(item);
    }



}
