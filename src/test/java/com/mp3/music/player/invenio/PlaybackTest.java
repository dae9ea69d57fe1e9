package com.mp3.music.player.invenio;

import static com.mp3.music.player.invenio.PlaybackRig.app;
import static com.mp3.music.player.invenio.PlaybackRig.playingTitle;
import static com.mp3.music.player.invenio.PlaybackRig.waitFor;
import static com.mp3.music.player.invenio.PlaybackRig.waitForPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.mp3.music.player.invenio.musicplayer.EqualizerActivity;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.musicplayer.widget.LiteWidgetProvider;
import com.mp3.music.player.invenio.reborn.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.dialog.SleepTimerDialog;
import app.playback.ui.PlayerControllerView;
import app.settings.AppSettings;
import media.receiver.MediaButtonReceiver;

/** Playback from the start: three tracks as the device's music, the second one tapped in the Tracks tab. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PlaybackRig startAndPlaySecond() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        rig.start();
        rig.tapTrack(1);
        return rig;
    }

    @Test
    public void tappedTrackPlaysAndTheBarMovesThroughTheQueue() throws Exception {
        PlaybackRig rig = startAndPlaySecond();
        MusicService service = app().controller.service;
        assertEquals(rig.rowTitle(1), playingTitle());
        ShadowMediaPlayer player = shadowOf(service.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(DataSource.toDataSource("file://" + new File(rig.music, "two.mp3").getPath()), player.getDataSource());

        PlayerControllerView bar = app().playbackSession;
        bar.findViewById(R.id.btn_next).performClick();
        waitForPlaying(rig.rowTitle(2));
        bar.findViewById(R.id.btn_prev).performClick();
        waitForPlaying(rig.rowTitle(1));

        bar.findViewById(R.id.btn_play).performClick();
        waitFor(() -> !service.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.mediaPlayer).getState());
        bar.findViewById(R.id.btn_play).performClick();
        waitForPlaying(rig.rowTitle(1));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.mediaPlayer).getState());
    }

    @Test
    public void playerBarShowsTheTitleAndOpensTheNowPlayingScreen() throws Exception {
        PlaybackRig rig = startAndPlaySecond();
        PlayerControllerView bar = app().playbackSession;
        assertTrue(bar.isShown());
        assertEquals("Second Song", ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());

        bar.findViewById(R.id.player_layout).performClick();
        Activity player = rig.host.next(5000);

        assertEquals(MusicPlayerActivity.class, player.getClass());
        assertEquals("Second Song", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void notificationIsPostedAndItsNextActionMovesTheTrack() throws Exception {
        PlaybackRig rig = startAndPlaySecond();
        MusicService service = app().controller.service;
        // While a track loads, its notification is posted without the action intents; they come once it plays.
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null
                && shadowOf(service).getLastForegroundNotification().actions[2].actionIntent != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Second Song", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(4, notification.actions.length);

        notification.actions[2].actionIntent.send();

        waitForPlaying(rig.rowTitle(2));
    }

    @Test
    public void mediaButtonNextMovesTheTrack() throws Exception {
        PlaybackRig rig = startAndPlaySecond();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app(), MediaButtonReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));

        app().sendBroadcast(button);

        waitForPlaying(rig.rowTitle(2));
    }

    @Test
    public void widgetShowsThePlayingTitle() throws Exception {
        PlaybackRig rig = new PlaybackRig(folder.newFolder("Music"));
        rig.start();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        int widget = shadowOf(widgets).createWidget(LiteWidgetProvider.class, R.layout.widget_lite_layout);

        rig.tapTrack(1);

        View view = shadowOf(widgets).getViewFor(widget);
        waitFor(() -> "Second Song".equals(((TextView) view.findViewById(R.id.tvTitle)).getText().toString()));
    }

    @Test
    public void oneMinuteSleepTimerStopsPlaybackWhenItFires() throws Exception {
        PlaybackRig rig = startAndPlaySecond();
        MusicService service = app().controller.service;
        rig.library.navigationView.getMenu().performIdentifierAction(R.id.timerSleep, 0);
        SleepTimerDialog dialog = (SleepTimerDialog) ShadowDialog.getLatestDialog();
        dialog.hoursEdit.setText("0");
        dialog.minutesEdit.setText("1");
        dialog.secondsEdit.setText("0");
        long now = System.currentTimeMillis();
        dialog.startButton.performClick();

        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        assertTrue(service.isPlaying());

        alarm.operation.send();

        waitFor(() -> !service.isPlaying());
    }

    @Test
    public void equalizerPresetReachesTheServiceAndIsKept() throws Exception {
        PlaybackRig rig = startAndPlaySecond();
        MusicService service = app().controller.service;
        rig.library.navigationView.getMenu().performIdentifierAction(R.id.equalizer, 0);
        EqualizerActivity screen = (EqualizerActivity) rig.host.next(5000);
        if (!screen.equalizerSwitch.isChecked())
            screen.equalizerSwitch.performClick();
        PlaybackRig.idle();

        Spinner presets = screen.findViewById(R.id.spinner);
        assertTrue(presets.getCount() > 2);
        presets.setSelection(1);
        PlaybackRig.idle();

        assertEquals(HostEqualizer.PRESETS[1], presets.getSelectedItem());
        assertEquals(1, service.getEqualizer().getCurrentPreset());
        assertEquals(1, AppSettings.getInstance("test").eqPreset);
        assertEquals(1, app().getSharedPreferences("RingtonePreference", 0).getInt("eqp", -5));
    }
}
