package com.mp3.music.player.invenio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
    }
}
