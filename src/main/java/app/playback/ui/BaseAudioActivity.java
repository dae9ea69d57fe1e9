/*
 * Base activity for the audio screens. On creation it applies a stored layout direction from
 * config, and it passes permission results and converter requests to optional classes loaded by
 * name through reflection. For request codes 234 and 244, permission callbacks build a wrapper
 * object with this activity. A grant also passes the values the requestCode and permissionUri
 * fields hold at that moment. A cover image chosen in a picker comes back through
 * onCoverImagePicked, which queues it on the shared image loader. Subclasses must supply bindItems
 * and may override the empty progress, selection, load and ready hooks.
 */
package app.playback.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.dialog.EntityList;
import app.image.BitmapLoader;
import app.media.info.MediaEntity;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.reborn.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Objects;

public abstract class BaseAudioActivity extends NeedPermissionActivity {

    /**
     * URI handed to performGrantPermission when permission for code 234 or 244 is granted; it
     * stays null until something assigns it.
     */
    public Uri permissionUri = null;
    /**
     * Passed as the second int to performGrantPermission, separate from the code the permission
     * callback receives; it starts at -1.
     */
    public int requestCode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the superclass marks the activity as launching, setup stops here and no layout
        // direction is applied.
        if(launching) {
            return;
        }

        RingtoneApplication.PlayerController controller = application.controller;
        // The layout direction is forced only where the settings hold a stored direction.
        if(config.hasLayoutDirection()) {

            getWindow().getDecorView().setLayoutDirection(config.isRightToLeft()?View.LAYOUT_DIRECTION_RTL:
                    View.LAYOUT_DIRECTION_LTR);
        }
    }

    public void startAudioConverter(EntityList<MediaEntity> items) {

        try {

            // The converter module is optional and loaded by reflection
            Class<?> c = Class.forName("com.mp3.music.player.invenio.audioconverter.ConverterItemWrapper");
            // newInstance needs a public no-argument constructor. Any failure in lookup,
            // construction or the call goes to the catch below, and the converter is not opened.
            Object obj = c.newInstance();

            Method method = c.getDeclaredMethod("callAudioConverterActivity", new Class[]{NeedPermissionActivity.class, EntityList.class});
            method.invoke(obj, new Object[]{this, items});

        } catch (Exception e) {

        }
    }

    public abstract void bindItems(EntityList<MediaEntity> songList, final EntityList<MediaEntity> newSongList);

    public void onUpdateProgress(int position, int duration) {

    }

    public void onItemSelected(MediaEntity queuedItem) {
    }

    public void onItemsLoaded(MediaEntity[] entities) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        RingtoneApplication.PlayerController controller = application.controller;
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Only codes 234 and 244 are handled here: the wrapper is built with this activity and
        // told the denied code, and other codes are ignored.
        switch (requestCode) {
            case 234:
            case 244:
                try {

                    Class<?> c = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
                    Constructor<?> constructor = c.getConstructor(NeedPermissionActivity.class);
                    Object obj = constructor.newInstance(this);
                    Method method = c.getDeclaredMethod("performDeniedPermission", int.class);
                    method.invoke(obj, requestCode);
                } catch (Exception e) {
                }
                break;
            default:
                // Nothing
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 234:
            case 244:
                try {
                        Class<?> c = Class.forName("com.mp3.music.player.invenio.ringtonemaker.RingtoneItemWrapper");
                        Constructor<?> constructor = c.getConstructor(NeedPermissionActivity.class);
                        Object obj = constructor.newInstance(this);
                        Method method = c.getDeclaredMethod("performGrantPermission" ,new Class[]{int.class, int.class, Uri.class});
                        // The arguments are the callback's code, then this activity's requestCode
                        // field, then permissionUri. The parameter shadows the field, which is why
                        // the field is read as this.requestCode.
                        method.invoke(obj, requestCode, this.requestCode, permissionUri);
                } catch (Exception e) {
                }
                break;
            default:
                // Nothing
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onCoverImagePicked(int resultCode, Intent intent) {

        // The picked URI is queued on the image loader with the entity stored in pendingEntity before
        // the picker opened, and a progress dialog is shown. requireNonNull throws if there is no
        // loader.
        if (resultCode == RESULT_OK && intent != null) {
            MediaEntity songToEdit = application.pendingEntity;

            Uri audioUri = intent.getData();
            BitmapLoader loader = ImageLoader.getInstance();
            BitmapLoader.LoadRequest request = Objects.requireNonNull(loader)
                    .new LoadRequest(audioUri, this, songToEdit, -2, 1);
            loader.queue.add(request);
            showWaitDialog();
        }
        else if(resultCode == RESULT_CANCELED) {
            // A cancelled pick shows a dialog whose only button is a cancel that just closes it.
            // Other result codes, or RESULT_OK with a null intent, do nothing.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_no_matches_found);
            builder.setNegativeButton(this.getString(R.string.button_cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
            // The dialog is skipped while the activity is finishing, because showing a dialog on a
            // finishing activity can fail.
            if (!isFinishing())
            {
                builder.show();
            }
        }
    }

    public void onReady() {

    }

}
