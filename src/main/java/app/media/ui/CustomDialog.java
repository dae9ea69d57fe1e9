/*
 * Builds a dialog panel inside the activity's main_frame view rather than a system window. The
 * constructor inflates a fixed-size or wrap-content layout and fills in an optional title, an
 * optional HTML message and an optional two-button bar. It also prepares the open and close
 * animations, then calls attach as its last step. The base attach throws, so only a subclass that
 * overrides it can be constructed. dismiss clears the activity's back handling, starts the close
 * animations and removes the views, and dismissAction runs once when scaleOut ends.
 */
package app.media.ui;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

public class CustomDialog {

    /**
     * Filled only when buttonCodes is non-null; index 0 is the left button labelled Cancel, index
     * 1 the right button labelled OK.
     */
    public Button[] buttons;
    /**
     * Posted to the UI thread when scaleOut ends, then reset to null, so one assignment runs at
     * most once.
     */
    public Runnable dismissAction = null;
    public DisplayMetrics displayMetrics;
    public RelativeLayout mainFrame;
    public RelativeLayout dataViewHolder;
    public View dialogView;
    public View closeView;
    /**
     * LayoutParams.WRAP_CONTENT selects the dynamic-size layout; any other value keeps the
     * fixed-size one.
     */
    public int sizeMode;
    public Animation fadeIn;
    public Animation fadeOut;
    public Animation scaleIn;
    public Animation scaleOut;
    /**
     * Made clickable in the constructor, so touches on it are consumed instead of reaching views
     * behind it.
     */
    public LinearLayout overlay;
    public NeedPermissionActivity activity;
    public RingtoneApplication app;


    public CustomDialog(final NeedPermissionActivity activity, int[] buttonCodes, String dialogTitle, String dialogMessage, int sizeMode) {
        app = RingtoneApplication.instance;

        this.activity = activity;
        this.sizeMode = sizeMode;

        displayMetrics = activity.getResources().getDisplayMetrics();

        // main_frame must exist in the activity's current layout; it supplies the inflation
        // parameters and is the parent that dismiss removes views from.
        mainFrame = activity.findViewById(R.id.main_frame);

        overlay = new LinearLayout(activity);
        overlay.setClickable(true);


        LayoutInflater inflater = LayoutInflater.from(activity);

        int lid = R.layout.invenio_dialog_fixed_size;
        if (sizeMode == LayoutParams.WRAP_CONTENT)
            lid = R.layout.invenio_dialog_dynamic_size;

        Resources res = activity.getResources();
        XmlResourceParser layout = res.getLayout(lid);

        // attachToRoot is false, so mainFrame only provides layout params; adding the view to the
        // frame is left to attach.
        dialogView = inflater.inflate(layout, mainFrame, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogView.setElevation(20f);
        }

        dataViewHolder = dialogView.findViewById(R.id.dialog_data_view_holder);

        // A pivot of 0.5/0.5 relative to itself grows the dialog from its centre over 400 ms,
        // while the alpha fades take 600 ms.
        scaleIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleIn.setDuration(400);

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(600);

        scaleOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOut.setDuration(400);

        scaleOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (dismissAction != null) {
                    CustomDialog.this.activity.runOnUiThread(dismissAction);
                    dismissAction = null;
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(600);


        getClass().getSimpleName();

        closeView = dialogView.findViewById(R.id.close_dialog);
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // Only a non-null array shows the button bar; both buttons get the same accent colour from
        // the theme.
        if (buttonCodes != null) {
            buttons = new Button[2];

            buttons[0] = dialogView.findViewById(R.id.left_dialog_button);
            buttons[1] = dialogView.findViewById(R.id.right_dialog_button);

            RelativeLayout buttonLayout = dialogView.findViewById(R.id.videobuttonslayout);
            buttonLayout.setVisibility(View.VISIBLE);

            buttons[1].setText(app.getString(R.string.button_ok));
            buttons[0].setText(app.getString(R.string.button_cancel));

            buttons[0].setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
            buttons[1].setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
        }

        if (dialogTitle != null) {
            TextView titleText = dialogView.findViewById(R.id.dialog_title_text);
            titleText.setTypeface(null, Typeface.BOLD);
            // getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX; a 42 px title
            // becomes 46 px, for example.
            float textSize = titleText.getTextSize();

            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 4);
            titleText.setText(dialogTitle);
            titleText.setVisibility(View.VISIBLE);
            titleText.setTextColor(ContextCompat.getColor(this.activity, R.color.black));

        } else if (dialogView != null) {
            // With no title, the whole title bar is hidden if the layout contains one.
            RelativeLayout titleLayout = dialogView.findViewById(R.id.dialog_title);
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
        }

        if (dialogMessage != null) {
            // The message is parsed as HTML, and LinkMovementMethod makes any links in it
            // tappable.
            Spanned sp = Html.fromHtml(dialogMessage);
            View innerView;
            TextView message = new TextView(this.activity);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setText(sp);

            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            message.setTextColor(ContextCompat.getColor(this.activity, R.color.black));

            innerView = null;
            // long messages are wrapped in a scroll view
            if (dialogMessage.length() > 400) {
                innerView = new ScrollView(this.activity);
                // The 400-character test counts the raw HTML source, not the rendered text, so a
                // 401-character message goes into the ScrollView. The left margin is 50 raw
                // pixels, not dp.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                lp.leftMargin = 50;

                message.setLayoutParams(lp);
                message.setGravity(Gravity.CENTER_VERTICAL);

                ((ScrollView) innerView).addView(message);

            }

            // Short messages are added directly, using RelativeLayout params to match
            // dataViewHolder.
            if (innerView == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                lp.leftMargin = 50;

                message.setLayoutParams(lp);
                message.setGravity(Gravity.CENTER_VERTICAL);

                dataViewHolder.addView(message);

            } else {
                dataViewHolder.addView(innerView);
            }

            dataViewHolder.setVisibility(View.VISIBLE);
        }

        // Called last, so an override sees every view already built; the base version throws at
        // this point.
        attach(this.activity);
    }


    /**
     * Clears the activity's back handler first, then starts both close animations and removes
     * dialogView and overlay from mainFrame in the same call, without waiting for the animations.
     */
    public void dismiss() {
        activity.backHandler = null;
        activity.hasBackHandler = false;
        dialogView.startAnimation(scaleOut);
        overlay.startAnimation(fadeOut);

        mainFrame.removeView(dialogView);
        mainFrame.removeView(overlay);
    }

    // subclasses supply the attaching behaviour
    public void attach(NeedPermissionActivity activity) {
        // Any subclass must override this without calling super.
        throw new NullPointerException();

    }

}
