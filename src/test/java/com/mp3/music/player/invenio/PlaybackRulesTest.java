package com.mp3.music.player.invenio;

import static com.mp3.music.player.invenio.PlaybackRig.app;
import static com.mp3.music.player.invenio.PlaybackRig.waitFor;
import static com.mp3.music.player.invenio.PlaybackRig.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import app.dialog.SleepTimerDialog;
import app.settings.ThemeSettings;

/** The rules playback rests on: play modes at a track's end, media keys, headset, sleep timer and a file that will not play. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTrackEndFollowsThePlayModeAndTheModeIsKept() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        rig.start();
        MusicService service = rig.tapTrack(2);

        java.util.List<String> started = new java.util.ArrayList<>();
        app().controller.addListener((track, event) -> { if (event == 6) started.add(track.title); });

        service.setPlayMode(0);                       // repeat all: the last track wraps to the first
        assertEquals(0, app().getSharedPreferences("s_p_p", 0).getInt("PM", -1));
        waitForPlaying(rig.rowTitle(0));

        service.setPlayMode(1);                       // repeat one: the same track starts again
        started.clear();
        waitFor(() -> started.size() > 0);
        assertEquals(rig.rowTitle(0), started.get(0));

        service.setPlayMode(3);                       // no repeat: the end of the last track stops
        rig.tapTrack(2);
        waitFor(() -> !service.isPlaying());
        assertEquals(rig.rowTitle(2), service.currentTrack.title);
        assertEquals(3, app().getSharedPreferences("s_p_p", 0).getInt("PM", -1));
    }

    @Test
    public void shuffleFromTheNowPlayingScreenVisitsEveryTrackOnceBeforeRepeating() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        rig.start();
        MusicService service = rig.tapTrack(1);
        app().playbackSession.findViewById(R.id.player_layout).performClick();
        android.app.Activity player = rig.host.next(5000);

        player.findViewById(R.id.playerMode).performClick();      // no repeat (3) -> shuffle with repeat (4)
        assertEquals(4, service.repeatMode);

        java.util.Set<String> visited = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            String before = service.currentTrack.title;
            player.findViewById(R.id.btn_next).performClick();
            waitFor(() -> !service.currentTrack.title.equals(before) && service.isPlaying() && !service.isLoading());
            visited.add(service.currentTrack.title);
        }
        assertFalse(visited.contains(rig.rowTitle(1)));
        assertEquals(2, visited.size());
        player.findViewById(R.id.btn_next).performClick();
        waitForPlaying(rig.rowTitle(1));
    }

    @Test
    public void mediaKeysToggleOnOnePressAndSkipOnTwo() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        rig.start();
        MusicService service = rig.tapTrack(1);

        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitFor(() -> !service.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        waitForPlaying(rig.rowTitle(1));

        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitForPlaying(rig.rowTitle(2));

        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        waitForPlaying(rig.rowTitle(1));
    }

    /** A key press as the system hands it to the receiver the service registered for media buttons. */
    private static void press(int keyCode) {
        app().controller.service.mediaButtonReceiver.onReceive(app(), new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        PlaybackRig.idle();
    }

    @Test
    public void unpluggingTheHeadsetOrNoisyAudioPausesAndPluggingInDoesNot() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        rig.start();
        MusicService service = rig.tapTrack(1);

        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        PlaybackRig.idle();
        assertTrue(service.isPlaying());

        app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor(() -> !service.isPlaying());

        rig.tapTrack(2);                              // audio about to come out of the speaker pauses too
        app().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> !service.isPlaying());
    }

    @Test
    public void sleepTimerRefusesZeroAndStoppingItCancelsTheAlarm() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        rig.start();
        MusicService service = rig.tapTrack(1);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);

        SleepTimerDialog dialog = openTimer(rig);
        dialog.hoursEdit.setText("0");
        dialog.minutesEdit.setText("0");
        dialog.secondsEdit.setText("0");
        dialog.startButton.performClick();
        assertEquals(app().getString(R.string.dialog_msg_enter_valid_values), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        dialog.hoursEdit.setText("25");
        dialog.minutesEdit.setText("2");
        dialog.startButton.performClick();
        assertTrue(ThemeSettings.getInstance().sleepTimerEndTime > System.currentTimeMillis());

        dialog = openTimer(rig);                      // a running timer opens with its stop button
        assertEquals(app().getString(R.string.dialog_timer_btn_stop), dialog.startButton.getText().toString());
        assertEquals("25", dialog.hoursEdit.getText().toString());   // the time left, hours past a day included
        dialog.startButton.performClick();

        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(0L, ThemeSettings.getInstance().sleepTimerEndTime);
        assertNull(service.sleepTimerReceiver);
        assertTrue(service.isPlaying());
    }

    private static SleepTimerDialog openTimer(PlaybackRig rig) {
        rig.library.navigationView.getMenu().performIdentifierAction(R.id.timerSleep, 0);
        PlaybackRig.idle();
        return (SleepTimerDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aFileThePlayerCannotOpenShowsAnErrorAndStops() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        File broken = new File(rig.music, "two.mp3");
        ShadowMediaPlayer.addException(DataSource.toDataSource("file://" + broken.getPath()), new IOException("setDataSource failed."));
        rig.start();

        rig.library.pagerAdapter.getPage(3).recyclerView.getChildAt(1).performClick();

        waitFor(() -> app().getString(R.string.dialog_msg_unknown_error).equals(ShadowToast.getTextOfLatestToast()));
        MusicService service = app().controller.service;
        assertFalse(service.isPlaying());
        assertFalse(service.isLoading());
        assertNull(service.mediaPlayer);
    }
}
