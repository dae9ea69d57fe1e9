/*
 * Application object that keeps a static reference to itself, chooses theme styles from the saved
 * theme index, holds network listeners and starts a purchase query at startup. Its
 * PlayerController wraps calls to the bound music service: each method calls ensureBound first and
 * returns a fixed fallback when no service is bound. initPlayer must run before
 * createPlaybackController, which only returns the controller field and gives null before then.
 */
package com.mp3.music.player.invenio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mp3.music.player.invenio.reborn.R;

import app.download.manager.NetworkChangeReceiver;
import app.media.info.MediaEntity;
import app.player.BaseApplication;
import app.playback.ui.PlaybackReceiver;
import ads.banner.billing.PurchaseManager;
import app.settings.ThemeSettings;

public class RingtoneApplication extends BaseApplication {
	
	public static RingtoneApplication instance;
	public NetworkChangeReceiver networkReceiver = null;
	public PlayerController controller;
	public PurchaseManager bootstrap;
	public long lastTimestamp;
	public long startTimeMillis;
	
	public static RingtoneApplication getInstance() {
		return instance;
	}
	
	@Override
	public int getThemeResId() {
		final int themeIndex = ThemeSettings.getInstance().getThemeIndex();
		// Indexes 1 to 4 pick fixed colour styles, 5 follows the dark or light setting, and any
		// other value, including 0, falls back to indigo; getThemeNoActionBar must use the same
		// mapping so the two variants match.
		switch (themeIndex) {
			case 1:
				return R.style.AppThemeGreen_Base;
			case 2:
				return R.style.AppThemePurple_Base;
			case 3:
				return R.style.AppThemeOrange_Base;
			case 4:
				return R.style.AppThemeGrey_Base;
			case 5:
				return getThemeConfig().isDark() ? R.style.AppDark_Base : R.style.AppLight_Base;
			default:
				return R.style.AppThemeIndigo_Base;
		}
	}
	
	public int getThemeNoActionBar() {
		final int themeIndex = ThemeSettings.getInstance().getThemeIndex();
		switch (themeIndex) {
			case 1:
				return R.style.AppThemeGreen_Base_NoActionBar;
			case 2:
				return R.style.AppThemePurple_Base_NoActionBar;
			case 3:
				return R.style.AppThemeOrange_Base_NoActionBar;
			case 4:
				return R.style.AppThemeGrey_Base_NoActionBar;
			case 5:
				return getThemeConfig().isDark() ? R.style.AppDark_Base_NoActionBar : R.style.AppLight_Base_NoActionBar;
			default:
				return R.style.AppThemeIndigo_Base_NoActionBar;
		}
	}
	
	public void addListener(NetworkChangeReceiver.NetworkListener listener) {
		// The receiver is created on first use, and a listener already in its list is not added
		// again.
		if (networkReceiver == null) networkReceiver = new NetworkChangeReceiver();
		final NetworkChangeReceiver receiver = networkReceiver;
		if (!receiver.listeners.contains(listener))
			receiver.listeners.add(listener);
	}
	
	public boolean isNetworkConnected() {
		final NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that is still connecting counts as connected; when there is no active network,
		// the result is false.
		return (netInfo != null) && netInfo.isConnectedOrConnecting();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.bootstrap = new PurchaseManager();
		this.bootstrap.queryPurchasedItems();
		startTimeMillis = System.currentTimeMillis();
	}
	
	@Override
	public void initPlayer() {
		controller = new PlayerController();
	}
	
	@Override
	public PlayerController createPlaybackController() {
		return controller;
	}
	
	public class PlayerController extends PlaybackController {
		
		/**
		 * When the service is not bound, getNextIndex gives -1, getPlayMode gives 3 and the audio
		 * effect getters give null.
		 */
		public int getNextIndex(int n, final boolean b) {
			if (ensureBound()) {
				return this.service.getNextIndex(n, b);
			}
			return -1;
		}
		
		@Override
		public int getPlayMode() {
			if (ensureBound()) {
				return this.service.repeatMode;
			}
			return 3;
		}
		
		public BassBoost getBassBoost() {
			if (ensureBound())
				return this.service.getBassBoost();
			return null;
		}
		
		public Equalizer getEqualizer() {
			if (ensureBound())
				return this.service.getEqualizer();
			return null;
		}
		
		public PresetReverb getPresetReverb() {
			if (ensureBound())
				return this.service.getPresetReverb();
			return null;
		}
		
		public Virtualizer getVirtualizer() {
			if (ensureBound())
				return this.service.getVirtualizer();
			return null;
		}
		
		/**
		 * Returns 0 when the service is not bound, -1 when it is bound but the current track is
		 * null or not of type 5, and the service's buffering value otherwise.
		 */
		public int getBufferingPercent() {
			if (ensureBound()) {
				MusicService svc = this.service;
				final MediaEntity mediaEntity = svc.currentTrack;
				if (mediaEntity != null && mediaEntity.type == 5) {
					return svc.bufferingPercent;
				}
				return -1;
			}
			return 0;
		}
		
		public LoudnessEnhancer getLoudnessEnhancer(boolean create) {
			if (ensureBound()) {
				return this.service.getLoudnessEnhancer(create);
			}
			return null;
		}
		
		/**
		 * currentTime is a delay in milliseconds added to the present time, so 600000 sets the
		 * alarm ten minutes from now. The end time is saved in ThemeSettings before the alarm is
		 * set. Nothing happens when the service is not bound.
		 */
		public void setSleepTimer(long currentTime) {
			if (ensureBound()) {
				MusicService svc = this.service;
				final long triggerTime = System.currentTimeMillis() + currentTime;
				ThemeSettings.getInstance().setSleepTimerEndTime(triggerTime);
				AlarmManager m = (AlarmManager) svc.getSystemService(Context.ALARM_SERVICE);
				final PlaybackReceiver previous = svc.sleepTimerReceiver;
				if (previous != null) {
					try {
						svc.app.unregisterReceiver(previous);
					} catch (IllegalArgumentException ignored) {
						// Already unregistered.
					}
				}
				final PlaybackReceiver receiver = svc.sleepTimerReceiver = new PlaybackReceiver();
				// Each call unregisters the earlier receiver, registers a new one and replaces
				// svc.sleepTimerReceiver.
				svc.app.registerReceiver(receiver, new IntentFilter("TFS"));
				// Request code 0 with the same action gives the same PendingIntent on every call,
				// so the new alarm replaces any earlier one rather than adding another. setExact
				// is used from KITKAT on because plain set may be deferred there.
				PendingIntent pi = PendingIntent.getBroadcast(svc, 0, new Intent("TFS"), 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					m.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pi);
				} else {
					m.set(AlarmManager.RTC_WAKEUP, triggerTime, pi);
				}
			}
		}
	}
}
