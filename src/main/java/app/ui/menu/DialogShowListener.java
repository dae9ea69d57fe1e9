/*
 * When an alert dialog appears, applies the saved layout direction to its window and tints its
 * positive, negative and neutral buttons with the theme's accent color. The dialog is held through
 * a weak reference, so this listener does not keep it reachable.
 */
package app.ui.menu;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.settings.AppSettings;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.lang.ref.WeakReference;

public class DialogShowListener implements DialogInterface.OnShowListener {

    public WeakReference<AlertDialog> dialogRef;

    public DialogShowListener(AlertDialog dialog) {
        dialogRef = new WeakReference<>(dialog);
    }

    @Override
    public void onShow(DialogInterface dialog) {

        // The layout direction is changed only when the settings hold a direction; otherwise the
        // window keeps its default.
        AppSettings settings = AppSettings.getInstance("CUSTOM_DSHL");

        AlertDialog d = dialogRef.get();

        if (settings.hasLayoutDirection() && (d.getWindow() != null)) {

            int direction = settings.isRightToLeft() ?
                    View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;

            d.getWindow().getDecorView().setLayoutDirection(direction);
        }

        //
        // change dialog button colors
        //

        if (d == null) {
            return;
        }

        // getButton returns null for a button the dialog lacks, so each button is checked
        // separately before tinting.
        Button posButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        if (posButton != null) {
            posButton.setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
        }

        Button negButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negButton != null) {
            negButton.setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
        }

        Button neutral = d.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutral != null) {
            neutral.setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
        }
    }
}
