/*
 * Shows the sleep timer either as a live countdown or as editable hour, minute and second fields.
 * The constructor reads the stored end time from ThemeSettings; if one is set, it locks the
 * fields, sets running and starts a one-second tick that redraws the remaining time until it
 * reaches zero. The start button doubles as stop. While running, it clears the stored end time,
 * cancels the alarm and unregisters the service's receiver. Otherwise it parses the fields and
 * hands a duration in milliseconds to the playback controller.
 */
package app.dialog;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mp3.music.player.invenio.MusicService;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.reborn.R;

import app.playback.ui.PlaybackReceiver;
import app.player.BaseApplication.PlaybackController;
import app.settings.ThemeSettings;

public class SleepTimerDialog extends Dialog implements View.OnClickListener {
	public EditText hoursEdit;
	public EditText minutesEdit;
	public EditText secondsEdit;

	public Button startButton;
	public Button cancelButton;

	/**
	 * Shared by the ticker and the click handler; clearing it makes any already queued tick do
	 * nothing, which ends the countdown loop.
	 */
	public boolean running = false;
	public int tickWhat = 1;
	public String zeroText = "00";

	/**
	 * Without a Looper argument the handler runs on the thread that builds the dialog. Each tick
	 * reschedules itself only while time remains.
	 */
	public Handler ticker = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (running) {
				long endTime = ThemeSettings.getInstance().sleepTimerEndTime;
				long timeRemaining = endTime - System.currentTimeMillis();
				if (timeRemaining > 0) {
					String sec = String.valueOf((int) (timeRemaining / 1000) % 60);
					String min = String.valueOf((int) (timeRemaining/(1000 * 60) % 60));
					// Parts are not zero-padded: 90,061,000 ms remaining
					// shows 25, 1, 1.
					String hours = String.valueOf((int) (timeRemaining/(1000 * 60 * 60)));
					setFields(hours, min, sec, false);
					ticker.sendEmptyMessageDelayed(tickWhat, 1000);
				} else {
					running = false;
					setFields(zeroText, zeroText, zeroText, true);
				}
			}
			return true;
		}
	});

	public SleepTimerDialog(Context context) {
		super(context);
		View view = getLayoutInflater().inflate(R.layout.timer_layout, null);
		
		hoursEdit = view.findViewById(R.id.etHours);
	    minutesEdit = view.findViewById(R.id.etMinutes);
	    secondsEdit = view.findViewById(R.id.etSeconds);  
		
		setTitle(getContext().getString(R.string.drawer_timer_for_sleep));

		startButton = view.findViewById(R.id.start);
		startButton.setOnClickListener(this);

		cancelButton = view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		long endTime = ThemeSettings.getInstance().sleepTimerEndTime;
		if (ThemeSettings.getInstance().sleepTimerEndTime > 0) {
			running = true;
			long timeRemaining = endTime - System.currentTimeMillis();
			String sec = String.valueOf((int) (timeRemaining / 1000) % 60);
			String min = String.valueOf((int) (timeRemaining/(1000 * 60) % 60));
			String hours = String.valueOf((int) (timeRemaining/(1000 * 60 * 60)));
			setFields(hours, min, sec, false);
			ticker.sendEmptyMessageDelayed(tickWhat, 1000);
		}
		setContentView(view);
	}

	/**
	 * editable true unlocks the three fields and labels the button start; false locks them and
	 * labels it stop, matching the running state.
	 */
	public final void setFields(String hours, String min, String sec, boolean editable) {
		hoursEdit.setText(hours);
		if (editable) {
			hoursEdit.setFocusableInTouchMode(true);
			minutesEdit.setFocusableInTouchMode(true);
			secondsEdit.setFocusableInTouchMode(true);
		} else {
			hoursEdit.setFocusable(false);
			minutesEdit.setFocusable(false);
			secondsEdit.setFocusable(false);
		}
		hoursEdit.setEnabled(editable);

		minutesEdit.setText(min);
		minutesEdit.setEnabled(editable);

		secondsEdit.setText(sec);
		secondsEdit.setEnabled(editable);
		String butText = getContext().getString(editable ? R.string.dialog_timer_btn_start : R.string.dialog_timer_btn_stop);
		startButton.setText(butText);
	}
	
	@Override
	public void onClick(View clicked) {
		int clickedId = clicked.getId();
		switch (clickedId) {
			case R.id.start: {
				if (running) {
					running = false;
					setFields(zeroText, zeroText, zeroText, true);
					PlaybackController controller = RingtoneApplication.instance.controller;
					// The stored end time and the alarm are cleared only when the controller
					// reports a bound service. Otherwise only the dialog's own state is reset.
					if (controller.ensureBound()) {
						// cancel the pending sleep timer alarm and its receiver
						MusicService service = controller.service;
						ThemeSettings.getInstance().setSleepTimerEndTime(0L);
						((AlarmManager) service.getSystemService(Context.ALARM_SERVICE))
								.cancel(PendingIntent.getBroadcast(service, 0, new Intent("TFS"), 0));
						PlaybackReceiver receiver = service.sleepTimerReceiver;
						if (receiver != null) {
							// Unregistering a receiver that is not registered throws, so the
							// failure is ignored and the reference is dropped either way.
							try {
								service.app.unregisterReceiver(receiver);
							} catch (Exception e) {
								// ignored
							}
							service.sleepTimerReceiver = null;
						}
					}
				} else {
					String hourString = hoursEdit.getText().toString();
					String minuteString = minutesEdit.getText().toString();
					String secondString = secondsEdit.getText().toString();

					// True when at least one field has text. A field left empty then makes
					// parseInt throw, which lands in the catch and shows the same message.
					boolean isEmpty = (!hourString.isEmpty() || !minuteString.isEmpty()
							|| !secondString.isEmpty());
					if (isEmpty) {
						try {
							int hours = Integer.parseInt(hourString);
							int minutes = Integer.parseInt(minuteString);
							int seconds = Integer.parseInt(secondString);
							// e.g. 1 h 30 min 0 s gives 5,400 s, so the timer is set for 5,400,000
							// ms; a zero total is rejected.
							int total = hours * 3600 + minutes * 60 + seconds;
							long duration = total * 1000;
							if (duration > 0) {
								RingtoneApplication.instance.controller.setSleepTimer(duration);
								Toast.makeText(getContext(), R.string.timer_is_set, Toast.LENGTH_SHORT).show();
								dismiss();
							} else Toast.makeText(getContext(), R.string.dialog_msg_enter_valid_values, Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), R.string.dialog_msg_enter_valid_values, Toast.LENGTH_SHORT).show();
						}
					} else Toast.makeText(getContext(), R.string.dialog_msg_enter_valid_values, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case R.id.cancel:
				dismiss();
		}
	}
}
