package app.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

/** Finding rows and waiting on the screens of the library tests. */
final class LibraryScreens {

    private LibraryScreens() {}

    /** Runs the main looper until the condition holds (or the time is up) and tells whether it held. */
    static boolean waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Goes back from the current screen to the one under it, which gets the result it asked for. */
    static Activity back(com.mp3.music.player.invenio.AppHost host, Activity under) throws InterruptedException {
        Activity top = host.current;
        top.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(under).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        host.current = under;
        waitFor(300, () -> false);
        return under;
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    static View row(Activity activity, String text) {
        TextView view = textView(activity.getWindow().getDecorView(), text);
        View child = view;
        while (child != null && !(child.getParent() instanceof RecyclerView))
            child = child.getParent() instanceof View ? (View) child.getParent() : null;
        return child;
    }

    static TextView textView(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
