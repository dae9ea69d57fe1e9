/*
 * Runs a root-access prompt, either in its own dialog window or as a view inflated for the host to
 * place. Grant starts a su shell, writes one command to it, then swaps the decline and grant
 * buttons for a continue button. The first continue click checks the external volume and shows
 * success or failure, and the second refreshes the host and closes the window. Decline hides the
 * prompt and dismisses both the host and the window. The checkbox stores a do-not-show preference,
 * and the started shell is kept in process so it can be destroyed later.
 */
package app.media.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.settings.AppSettings;
import app.ui.menu.DialogHost;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.utils.JustifyTextView;

import java.io.DataOutputStream;

public class RootAccessDialog implements View.OnClickListener {

    public Process process;
    public DialogHost callback;
    public Dialog dialog;
    public View contentView;
    public LinearLayout layout;
    public JustifyTextView messageText;
    public View goOnButton;
    /**
     * Set by the first continue click whatever the check returns, which turns the next click into
     * refresh-and-close.
     */
    public boolean rootGranted = false;


    /**
     * With useDialog set, this builds a RootDialogWindow 90% of the display width wide, 972 px on
     * a 1080 px screen. Otherwise it inflates the layout with no parent and leaves placement to
     * the caller.
     */
    public RootAccessDialog(DialogHost callback, boolean useDialog) {
        this.callback = callback;

        if (useDialog) {
            dialog = new RootDialogWindow(callback.getDialog(), null);
            contentView = dialog.findViewById(R.id.root_access_layot);
            ViewGroup.LayoutParams lp = contentView.getLayoutParams();
            DisplayMetrics metrics = callback.getDialog().getResources().getDisplayMetrics();
            double displayWidth = metrics.widthPixels;
            lp.width = (int) (displayWidth * 0.90);// 90% of the screen width

        } else {
            contentView = callback.getDialog().getLayoutInflater().inflate(R.layout.root_access_request_layout, null);
        }

        // The continue button is not wired here; it gets this listener only after grant is
        // pressed.
        contentView.findViewById(R.id.root_access_do_not_show_checkbox_id).setOnClickListener(this);
        layout = contentView.findViewById(R.id.root_access_layot);
        messageText = contentView.findViewById(R.id.root_access_required_text);
        messageText.setTextColor(RingtoneApplication.instance.themeConfig.textPrimaryColor);
        layout.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.root_access_decline_id).setOnClickListener(this);
        contentView.findViewById(R.id.root_access_grant_id).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.root_access_do_not_show_checkbox_id:
                AppSettings settings = AppSettings.getInstance("ROOT_ACCESS_LAYOUT_HOLDER");
                // The stored value is the inverse of the box state: checked stores false and
                // unchecked stores true, both in raHidden and under "ra_hide".
                boolean doNotShowAgain = !((CheckBox) v).isChecked();
                settings.raHidden = doNotShowAgain;
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putBoolean("ra_hide", doNotShowAgain);
                editor.apply();
                break;


            case R.id.root_access_goon_after_root:
                if (rootGranted) {
                    callback.refresh();
                    if (dialog != null)
                        dialog.dismiss();
                } else {
                    // The result only chooses which message is shown; rootGranted becomes true
                    // either way.
                    boolean rootAccess = StorageHelper.getInstance().detectExternalVolume(true);
                    if (rootAccess) {
                        messageText.setText(callback.getDialog().getResources().getString(R.string.root_access_succeded));
                    } else {
                        messageText.setText(callback.getDialog().getResources().getString(R.string.root_access_failed));
                    }
                    rootGranted = true;
                }
                // Any running shell is destroyed after either step of the continue button.
                if (process != null)
                    process.destroy();
                break;
            case R.id.root_access_decline_id:
                layout.setVisibility(View.GONE);

                callback.dismiss();

                if (dialog != null) {
                    dialog.dismiss();
                }
                break;

            case R.id.root_access_grant_id:

                try {
                    // Starts a su process and sends one command through its stdin; the process
                    // object stays in the field so the continue button or the listeners can
                    // destroy it.
                    process = Runtime.getRuntime().exec("su\n");
                    DataOutputStream os = new DataOutputStream(process.getOutputStream());
                    os.writeBytes("sm set-force-adoptable true\n");
                    os.flush();
                    os.close();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // Runs in finally, so the continue button appears even when su could not be
                    // started.
                    contentView.findViewById(R.id.root_access_buttons_layout).setVisibility(View.GONE);
                    goOnButton = contentView.findViewById(R.id.root_access_goon_after_root);
                    goOnButton.setVisibility(View.VISIBLE);
                    goOnButton.setOnClickListener(this);
                }
                break;
        }
    }

    public final class RootDialogWindow extends Dialog {

        /**
         * Sets the root access layout as content immediately, so the caller can look up its views
         * right after construction.
         */
        public RootDialogWindow(final Activity activity, final ProcessDismissListener processDismissListener) {
            super(activity);
            setContentView(R.layout.root_access_request_layout);
        }

    }

}
