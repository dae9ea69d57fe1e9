package com.mp3.music.player.invenio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The program's start with Robolectric as the host (not a test; see README): the folder given as
 * -Dmusic is the device's music storage, -Dpermission=grant|deny answers the storage request, and
 * the screen that shows is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(new File(System.getProperty("music", ".")).getAbsoluteFile());
        host.launch(!"deny".equals(System.getProperty("permission", "grant")));
        host.next(60000);
        host.next(2000);
        System.out.println("Showing: " + host.current.getClass().getName());
        for (String text : host.visibleTexts())
            System.out.println("  " + text);
        // then each tab of the screen in turn, as a user would look at them
        ViewPager pager = AppHost.find(host.current.getWindow().getDecorView(), ViewPager.class);
        for (int i = 0; pager != null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
            System.out.println("Tab " + pager.getAdapter().getPageTitle(i) + ":");
            for (int c = 0; c < pager.getChildCount(); c++)
                if (pager.getChildAt(c).getLeft() == pager.getScrollX())
                    for (String text : AppHost.texts(pager.getChildAt(c)))
                        System.out.println("  " + text);
        }
    }
}
