package net.galriren;

import static org.junit.Assert.*;

import com.mp3.music.player.invenio.AppHost;
import com.mp3.music.player.invenio.OnlineConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.locale.strings.ConfigPrefs;
import common.text.PathBuilder;

/** Reporting is on only when the remote configuration (not downloaded by this source) enables it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteReporterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        new AppHost(folder.newFolder("Music"));
    }

    @After
    public void tearDown() {
        OnlineConfig.reset();
    }

    @Test
    public void reportsWhileReportingIsDisabledSendNothingAndDoNotFail() throws Exception {
        assertFalse(ConfigPrefs.getInstance().enabled);
        long start = System.currentTimeMillis();

        RemoteReporter reporter = new RemoteReporter();
        reporter.report(42, "log & more");
        reporter.report(47, "failure");
        reporter.report(52, "start");
        reporter.reportFailure();
        reporter.reportDndFailure("conversion");
        reporter.reportDndSuccess();
        PathBuilder.report(127, "alias");

        // an enabled reportFailure would retry for 15 s, a started report for 10 s
        assertTrue(System.currentTimeMillis() - start < 2000);
        Thread.sleep(300);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                assertNotEquals("a report is being sent", ReportSender.class.getName(), frame.getClassName());
    }
}
