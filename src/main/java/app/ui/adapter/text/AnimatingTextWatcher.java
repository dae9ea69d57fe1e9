package app.ui.adapter.text;

import android.text.Editable;
import android.text.TextWatcher;

import com.mp3.music.player.invenio.musicplayer.view.customedittext.CustomEditText;

/**
 * Shows the floating label when the text goes from empty to non-empty, and hides it when the text
 * becomes empty again.
 */
public class AnimatingTextWatcher implements TextWatcher {
    // The edit text whose floating label is animated
    public final CustomEditText editText;

    /**
     * Constructor. Accepts reference to the
     * EditText to animate.
     *
     * @param et the edit text to animate
     */
    public AnimatingTextWatcher(CustomEditText et) {
        editText = et;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editText.floatingLabelEnabled) {
            if (s.length() == 0) {
                // The shown flag makes the animator run only on a transition, not on every edit.
                // It is flipped before the animation starts.
                if (editText.floatingLabelShown) {
                    editText.floatingLabelShown = false;
                    CustomEditText.getLabelAnimator(editText).reverse();
                }
            } else {
                if (!editText.floatingLabelShown) {
                    editText.floatingLabelShown = true;
                    CustomEditText.getLabelAnimator(editText).start();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

}
