/*
 * Copies each animated ARGB integer from a ValueAnimator onto a view's background, so the view's
 * color follows the animation frame by frame.
 */
package app.explorer.ui;

import android.animation.ValueAnimator;
import android.view.View;

public class BackgroundColorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final View view;

    public BackgroundColorUpdater(FileListAdapter adapter, View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        this.view.setBackgroundColor((Integer) animator.getAnimatedValue());
    }

}
