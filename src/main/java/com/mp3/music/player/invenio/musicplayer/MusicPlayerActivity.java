package com.mp3.music.player.invenio.musicplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.TrackLoader;
import app.image.BitmapLoader;
import app.media.info.MediaTrack;
import app.media.info.UriTrack;
import app.playback.ui.CoverAnimationListener;
import app.playback.ui.PlayerPageChangeListener;
import app.playback.ui.PlayerTouchListener;
import app.playback.ui.TrackInfoLoader;
import app.player.BaseApplication;
import media.receiver.TrackActionListener;

/**
 * Full-screen "now playing" screen: cover, title, artist, album, progress with seeking, play mode
 * and the transport buttons, plus the codec details of local files. A swipe on the pager over the
 * cover changes the track. Callers start it for request 1111 with the "whcta" extra naming who
 * opened it; a file Uri in the intent data (file browser, download notification) is played first.
 * Results: RESULT_OK (-1) when closed, and 5820784 with
 * "redirect_ent_id" and "redirect_id" when the album (0) or the artist (2) is tapped.
 */
public class MusicPlayerActivity extends NeedPermissionActivity implements View.OnClickListener, TrackActionListener {

	public static final int WHAT_UPDATE_PROGRESS = 22;

	public ViewPager viewPager;
	public PlayerPagesAdapter pagerAdapter;
	/** true while the pager is dragged or settling; set by PlayerPageChangeListener. */
	public boolean pageScrolling = false;

	public MediaTrack currentTrack;
	public ImageView coverView;
	public Animation coverInAnimation;
	public Animation coverOutAnimation;
	public LinearLayout deepTrackDataLayout;
	public TextView deepTrackDataText;

	public TextView titleText;
	public TextView artistText;
	public TextView albumText;
	public TextView elapsedText;
	public TextView durationText;
	public SeekBar songProgress;
	public ImageView playButton;
	public ImageView modeButton;
	public ProgressBar loadProgress;

	public static RingtoneApplication applicationOf(MusicPlayerActivity activity) {
		return activity.application;
	}

	/**
	 * A ring of empty pages laid over the cover. Moving to a neighbour page changes the track;
	 * PlayerPageChangeListener wraps around at both ends.
	 */
	public static class PlayerPagesAdapter extends PagerAdapter {
		public int pageCount = 3;

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = new View(container.getContext());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Message 2 brings the cover from the image loader (BitmapLoader request type 2), message 22
	 * polls the position once a second while playing.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					changeCover((Bitmap) msg.obj);
					break;
				case WHAT_UPDATE_PROGRESS:
					handler.removeMessages(WHAT_UPDATE_PROGRESS);
					updateProgress();
					if (application.controller.isPlaying())
						handler.sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, 1000L);
					break;
			}
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (launching) {
			return;
		}

		setTheme(RingtoneApplication.instance.getThemeNoActionBar());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_player_layout);

		coverView = findViewById(R.id.album_image);
		titleText = findViewById(R.id.tvTitle);
		artistText = findViewById(R.id.tvArtist);
		albumText = findViewById(R.id.song_title);
		elapsedText = findViewById(R.id.time_elapsed);
		durationText = findViewById(R.id.tvDuration);
		songProgress = findViewById(R.id.songProgress);
		playButton = findViewById(R.id.btn_play);
		modeButton = findViewById(R.id.playerMode);
		loadProgress = findViewById(R.id.load_track_progress);

		coverInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		coverOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		viewPager = findViewById(R.id.viewpager);
		pagerAdapter = new PlayerPagesAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(1, false);
		viewPager.addOnPageChangeListener(new PlayerPageChangeListener(this));
		viewPager.setOnTouchListener(new PlayerTouchListener(this));

		playButton.setOnClickListener(this);
		modeButton.setOnClickListener(this);
		findViewById(R.id.btn_prev).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		artistText.setOnClickListener(this);
		albumText.setOnClickListener(this);

		songProgress.setMax(1000);
		songProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only a drag seeks. Progress is in thousandths of the track, as in the player bar.
				BaseApplication.PlaybackController controller = application.controller;
				if (fromUser && currentTrack != null && currentTrack.durationMs > 0 && controller.ensureBound()) {
					controller.service.seekTo((int) (progress * currentTrack.durationMs / 1000L));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		setResult(RESULT_OK);

		// A file handed over by the file browser or a download is looked up in the library and
		// played; one the library does not hold plays alone, as a UriTrack with no playlist.
		Uri fileUri = getIntent().getData();
		if (fileUri != null) {
			String path = TrackLoader.getPathFromUri(fileUri);
			MediaTrack track = path == null ? null : application.library.findTrackByPath(path);
			boolean inLibrary = track != null;
			if (!inLibrary) {
				track = new UriTrack(fileUri.toString().hashCode(), fileUri.getLastPathSegment(), path, fileUri.toString());
			}
			BaseApplication.PlaybackController controller = application.controller;
			MediaTrack playing = controller.getCurrentSong();
			// play() pauses a track that is already playing, so that one is left alone.
			if (playing == null || playing.id != track.id || !controller.isPlaying()) {
				if (inLibrary) {
					controller.updateQueue(null, track, null, false);
				} else if (controller.ensureBound()) {
					controller.service.setQueue(null, track);
				}
				controller.play(track);
			}
			setTrack(track);
		} else {
			MediaTrack track = application.controller.getCurrentSong();
			if (track != null) {
				setTrack(track);
			}
		}
		updateModeButton();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (launching) {
			return;
		}
		application.controller.addListener(this);
		MediaTrack track = application.controller.getCurrentSong();
		if (track != null && (currentTrack == null || track.id != currentTrack.id)) {
			setTrack(track);
		}
		updatePlayButton();
		handler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
	}

	@Override
	public void onPause() {
		if (application.listeners != null) {
			application.listeners.remove(this);
		}
		handler.removeMessages(WHAT_UPDATE_PROGRESS);
		super.onPause();
	}

	/**
	 * Shows the track's texts, asks the image loader for its cover and reads the codec details of a
	 * local file on a worker thread.
	 */
	public void setTrack(MediaTrack track) {
		currentTrack = track;
		titleText.setText(track.title);
		artistText.setText(track.artist);
		albumText.setText(track.album);
		durationText.setText(formatTime(track.durationMs));
		updatePlayButton();
		updateProgress();

		BitmapLoader loader = ImageLoader.getInstance();
		loader.queue.add(loader.new LoadRequest(track.getArtworkUri(true), handler, track, R.drawable.track_preview, 2));

		if (track.data != null && track.data.startsWith("/")) {
			new Thread(new TrackInfoLoader(this, track.data)).start();
		} else {
			if (deepTrackDataLayout == null) {
				deepTrackDataLayout = findViewById(R.id.deep_track_data);
				deepTrackDataText = deepTrackDataLayout.findViewById(R.id.deep_track_data_text);
			}
			deepTrackDataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fades the old cover out; CoverAnimationListener then sets the new one and fades it in.
	 */
	public void changeCover(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			coverView.setImageResource(R.drawable.track_preview);
			return;
		}
		coverOutAnimation.setAnimationListener(new CoverAnimationListener(this, bitmap));
		coverView.startAnimation(coverOutAnimation);
	}

	public void updatePlayButton() {
		BaseApplication.PlaybackController controller = application.controller;
		// isLoading is true while the service is still loading a track.
		if (controller.isLoading()) {
			playButton.setVisibility(View.GONE);
			loadProgress.setVisibility(View.VISIBLE);
		} else {
			loadProgress.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
			playButton.setImageResource(controller.isPlaying() ? R.drawable.ic_pause_black : R.drawable.ic_play_arrow_black);
		}
	}

	/**
	 * Same icons as the player bar: 0 repeat, 1 repeat one, 2 shuffle, 3 none, 4 shuffle with
	 * repeat.
	 */
	public void updateModeButton() {
		switch (application.controller.getPlayMode()) {
			case 0:
				modeButton.setImageResource(R.drawable.ic_repeat);
				break;
			case 1:
				modeButton.setImageResource(R.drawable.ic_repeat_one);
				break;
			case 2:
			case 4:
				modeButton.setImageResource(R.drawable.ic_shuffle);
				break;
			default:
				modeButton.setImageResource(R.drawable.ic_remove_black);
				break;
		}
	}

	public void updateProgress() {
		BaseApplication.PlaybackController controller = application.controller;
		long position = controller.getPosition();
		if (currentTrack == null || position < 0) {
			return;
		}
		elapsedText.setText(formatTime(position));
		if (currentTrack.durationMs > 0) {
			songProgress.setProgress((int) (position * 1000L / currentTrack.durationMs));
		}
	}

	/** 83000 ms gives "1:23". */
	public static String formatTime(long ms) {
		long seconds = Math.max(0, ms) / 1000;
		return (seconds / 60) + ":" + ((seconds % 60) < 10 ? "0" : "") + (seconds % 60);
	}

	public void playNext() {
		application.controller.skipToNext();
	}

	public void playPrevious() {
		application.controller.skipToPrevious();
	}

	/**
	 * Passes the album or artist to open back to the caller with result code 5820784.
	 */
	public void returnRedirect(long entityId, int redirectId) {
		Intent intent = new Intent();
		intent.putExtra("redirect_id", redirectId);
		intent.putExtra("redirect_ent_id", entityId);
		setResult(5820784, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		BaseApplication.PlaybackController controller = application.controller;
		switch (v.getId()) {
			case R.id.btn_play:
				if (currentTrack != null) {
					controller.play(currentTrack);
				} else {
					controller.playCurrent();
				}
				break;
			case R.id.btn_prev:
				playPrevious();
				break;
			case R.id.btn_next:
				playNext();
				break;
			case R.id.playerMode: {
				// Cycles through the five play modes; an unbound service takes it on connection.
				int mode = (controller.getPlayMode() + 1) % 5;
				if (controller.ensureBound()) {
					controller.service.setPlayMode(mode);
				} else {
					controller.pendingMode = mode;
				}
				updateModeButton();
				break;
			}
			case R.id.tvArtist:
				if (currentTrack != null) {
					returnRedirect(currentTrack.artistId, 2);
				}
				break;
			case R.id.song_title:
				if (currentTrack != null) {
					returnRedirect(currentTrack.albumId, 0);
				}
				break;
		}
	}

	@Override
	public void onTrackAction(MediaTrack track, int command) {
		switch (command) {
			case 1:
			case 2:
				updatePlayButton();
				handler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
				break;
			case 3:
			case 4:
			case 9:
			case 10:
			case 11:
			case 12:
				updatePlayButton();
				break;
			case 5:
				updateModeButton();
				break;
			case 6:
			case 8:
				setTrack(track);
				break;
			case 7:
				finish();
				break;
		}
	}
}
