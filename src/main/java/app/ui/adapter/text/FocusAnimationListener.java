package app.ui.adapter.text;

import android.view.View;

import com.mp3.music.player.invenio.musicplayer.view.customedittext.CustomEditText;

/**
 * Listener that animates the floating label when the EditText gains or loses focus
 * and forwards the event to the outer focus listener.
 */
public class FocusAnimationListener implements View.OnFocusChangeListener {
    // The edit text whose floating label is animated
    public final CustomEditText editText;

    /**
     * Constructor. Accepts reference to the
     * EditText to animate.
     *
     * @param et the edit text to animate
     */
    public FocusAnimationListener(CustomEditText et) {
        editText = et;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Animate only if flag is true
        if (editText.floatingLabelEnabled && editText.highlightFloatingLabel) {
            // Animation runs only when both the floating label and its highlight are enabled.
            if (hasFocus) {
                CustomEditText.getLabelFocusAnimator(editText).start();
            } else {
                CustomEditText.getLabelFocusAnimator(editText).reverse();
            }
        }

        boolean checkOnFocusLost = editText.checkOnFocusLost;

        // The outer listener is called after any animation, whether or not animation is enabled.
        if (editText.outerFocusChangeListener != null) {
            editText.outerFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

}
