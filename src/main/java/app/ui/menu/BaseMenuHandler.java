/*
 * Handles popup menu choices for one library entity shown in a playlist activity. Edit, assign,
 * image, lyrics, tag and rename actions go through reflection on helper classes named by string;
 * any exception from the lookup or the call is caught and ignored, and the action then does
 * nothing. Edit, tag edit and format conversion need fullVersion and otherwise show a toast.
 * Rename first passes through checkPermission, which may store the entity on the application and
 * start an SD card access request. Subclasses handle their own ids and pass the rest here.
 */
package app.ui.menu;

import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.media.ui.MediaFileUtils;
import app.playback.ui.BaseAudioActivity;
import app.playback.ui.PlaylistActivity;
import app.dialog.EntityList;
import app.media.info.EntityManager;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.settings.AppSettings;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import java.lang.reflect.Method;

public abstract class BaseMenuHandler implements PopupMenu.OnMenuItemClickListener {

    /**
     * The entity the menu acts on; subclasses read it directly.
     */
    public PlaylistActivity activity;
    public MediaEntity item;

    /**
     * When false, the full-version actions show a toast instead of running.
     */
    public boolean fullVersion = true;
    public RingtoneApplication application;


    public BaseMenuHandler(PlaylistActivity ctx, MediaEntity item, boolean fullVersion) {
        this.activity = ctx;
        this.item = item;
        this.fullVersion = fullVersion;
        this.application = RingtoneApplication.instance;
    }

    /**
     * Returns false and starts an SD card access request when the entity cannot be written and no
     * custom root is set. Before that request starts, the entity is stored on the application as
     * pendingEntity. checkedItemId is not read here.
     */
    public boolean checkPermission(int checkedItemId) {

        MediaEntity entity = item;

        if (!EntityManager.getInstance().isAvailable(entity)) {
            AppSettings settings = AppSettings.getInstance(MediaFileUtils.class.getSimpleName());
            if (!settings.hasCustomRoot()) {
                application.pendingEntity = entity;
                activity.requestSdCardAccess();
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {

            case R.id.menu_edit:
                if (fullVersion) {
                    // Playback is stopped before the editor opens, whatever the entity type.
                    application.controller.stopPlayback();
                    try {
                        Class<?> clazz = Class.forName(RINGTONE_ITEM_WRAPPER);
                        // The constructor is looked up by its NeedPermissionActivity parameter
                        // type, and the activity is passed as that argument.
                        Object ins = clazz.getDeclaredConstructor(NeedPermissionActivity.class).newInstance(activity);
                        Method method = clazz.getDeclaredMethod("callAudioEditorActivity", String.class);
                        method.invoke(ins, this.item.data);
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.msg_need_full_application), Toast.LENGTH_LONG).show();
                }
                // The click counts as consumed whether or not the action ran.
                return true;

            case R.id.menu_assign_to:
                try {
                    Class<?> clazz = Class.forName(RINGTONE_ITEM_WRAPPER);
                    // getConstructor and getMethod find only public members, while several other
                    // cases use getDeclaredMethod.
                    Object ins = clazz.getConstructor(BaseAudioActivity.class, MediaEntity.class).newInstance(activity, this.item);
                    Method method = clazz.getMethod("assignTo");
                    method.invoke(ins);
                } catch (Exception e) {

                }
                return true;

            case R.id.menu_change_image:
                try {
                    Class<?> clazz = Class.forName(TAG_ITEM_WRAPPER);
                    Object ins = clazz.newInstance();
                    Method method = clazz.getDeclaredMethod("changeEntityImage", PlaylistActivity.class, MediaEntity.class);
                    method.invoke(ins, activity, this.item);
                } catch (Exception e) {

                }
                return true;

            case R.id.menu_lyrics:
                try {
                    Class<?> clazz = Class.forName(TAG_ITEM_WRAPPER);
                    Object ins = clazz.newInstance();
                    Method method = clazz.getDeclaredMethod("getLyrics", NeedPermissionActivity.class, MediaTrack.class);
                    // The cast throws ClassCastException for an entity that is not a track. It
                    // sits inside the try, so the lyrics action then does nothing.
                    method.invoke(ins, activity, (MediaTrack) this.item);
                } catch (Exception e) {

                }
                return true;

            case R.id.menu_tag_edit:
                if (fullVersion) {
                    // Equality is by id, so playback is stopped whenever the current song has the
                    // same id as the entity being tag-edited.
                    if (this.item.equals(application.controller.getCurrentSong())) {
                        application.controller.stopPlayback();
                    }

                    try {
                        Class<?> clazz = Class.forName(TAG_ITEM_WRAPPER);
                        Object ins = clazz.getConstructor().newInstance();
                        Method method = clazz.getDeclaredMethod("callTagEditorActivity", NeedPermissionActivity.class, String.class);
                        method.invoke(ins, activity, this.item.data);
                    } catch (Exception e) {

                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.msg_need_full_application), Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.menu_rename:
                // When checkPermission returns false, the access request is already under way, and
                // the click is still reported as handled.
                if (checkPermission(itemId)) {
                    try {
                        Class<?> clazz = Class.forName(TAG_ITEM_WRAPPER);
                        Object ins = clazz.getConstructor().newInstance();
                        Method method = clazz.getMethod("renameEntity", PlaylistActivity.class, MediaEntity.class);
                        method.invoke(ins, activity, this.item);
                    } catch (Exception e) {

                    }
                }
                return true;

            case R.id.menu_format_conversion:
                if (fullVersion) {
                    EntityList<MediaEntity> adds = new EntityList<>();
                    adds.add(this.item);
                    activity.startAudioConverter(adds);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.msg_need_full_application), Toast.LENGTH_LONG).show();
                }
                // Unlike the other cases this one breaks, so the method returns false and the
                // click counts as not consumed.
                break;
        }

        return false;
    }

    /**
     * Fully qualified names of the helper classes loaded by reflection. Class.forName needs them
     * to match those classes exactly.
     */
    private static final String RINGTONE_ITEM_WRAPPER = "com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper";
    private static final String TAG_ITEM_WRAPPER = "com.mp3.music.player.invenio.tageditor.TagItemWrapper";
}
