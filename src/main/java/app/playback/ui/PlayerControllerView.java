/*
 * A compact playback bar that shows the current track's title, artist and artwork, a play or pause
 * button or a loading spinner, play-mode icons and a progress bar, and forwards button taps to the
 * playback controller. The application pushes changes through onTrackAction, which redraws only
 * the affected parts, while setTrack does a full refresh. A Handler polls the service position and
 * re-posts itself while playback runs. It stops once it sees nothing playing, and the constructor
 * and onTrackAction commands 1 and 2 start it again. Tapping the bar body hands off to
 * MusicPlayerLauncher.
 */
package app.playback.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.image.BitmapLoader;
import app.locale.strings.LocalizedStrings;
import app.media.info.EntityManager;
import app.media.info.MediaTrack;
import app.player.BaseApplication;
import app.ui.menu.FileMenuHandler;
import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.view.ColoredView;
import com.mp3.music.player.invenio.reborn.R;
import common.text.PathBuilder;
import media.receiver.TrackActionListener;
import net.galriren.LogBuffer;
import net.galriren.RemoteReporter;

import java.util.HashSet;
import java.util.Objects;

public class PlayerControllerView extends LinearLayout implements View.OnClickListener, TrackActionListener {

	/**
	 * Obtained from the application in the constructor; if that yields null, the view is never
	 * inflated and every other view field stays unset.
	 */
	public BaseApplication.PlaybackController playbackManager;

	public ImageView titleImage = null;
	public ProgressBar songProgress;
	public ProgressBar loadProgress;
	public TextView titleText;
	public TextView artistText;
	public View settingsButton;
	public BaseApplication context;
	public ColoredView playButton;
	/**
	 * The track the buttons act on. setTrack and onTrackAction commands 1 and 2 set it, and a play
	 * tap fills it when it is empty.
	 */
	public MediaTrack currentTrack;
	/**
	 * Used as the image loader's owner for artwork; command 7 detaches it and sets it to null.
	 */
	public MediaListActivity parentActivity;

	public Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_UPDATE_PROGRESS:
					// Checks the application's controller. When nothing plays, the message is not
					// re-posted, so polling stops until something sends WHAT_UPDATE_PROGRESS
					// again.
					if (!((RingtoneApplication) PlayerControllerView.this.context).controller.isPlaying()) {
						break;
					}

					// Position and total both fall back to 0 when the service isn't bound, and a
					// total of 0 skips the update, so the bar keeps its last value.
					int position = 0;
					if (PlayerControllerView.this.playbackManager.ensureBound()) {
						position = PlayerControllerView.this.playbackManager.service.getPosition();
					}

					MediaTrack currentSong = PlayerControllerView.this.playbackManager.getCurrentSong();
					if (currentSong == null) {
						// A missing song is logged and leaves total at 0.
						LogBuffer.getInstance().appendEntry(4, currentSong);
					}

					int total = 0;
					if (PlayerControllerView.this.playbackManager.ensureBound() && currentSong != null) {
						total = (int)currentSong.durationMs;
					}

					if (PlayerControllerView.this.songProgress != null && total > 0) {
						// Scaled to the bar's 0 to 1000 range with long arithmetic, because
						// position times 1000 would overflow an int beyond about 35 minutes. For
						// example, 30000 ms of 120000 gives 250.
						PlayerControllerView.this.songProgress.setProgress((int)((long)position * 1000L / (long)total));
					}

					// poll again: slowly while bound, quickly until the service is bound
					if (PlayerControllerView.this.playbackManager.ensureBound()) {
						// The interval is 2000 ms on API level 28 and 1000 ms elsewhere.
						long timePassed = (long)(Build.VERSION.SDK_INT == 28 ? 2000 : 1000);
						this.sendMessageDelayed(this.obtainMessage(WHAT_UPDATE_PROGRESS), timePassed);
					} else {
						this.sendEmptyMessageDelayed(WHAT_UPDATE_PROGRESS, 100L);
					}
			}
		}
	};
	public static final int WHAT_UPDATE_PROGRESS = 22;

	/**
	 * If the application yields no controller, the host activity, cast to MultiSelectActivity,
	 * starts LaunchActivity, detaches this bar and finishes. Construction then returns before
	 * anything is inflated.
	 */
	public PlayerControllerView(BaseApplication context) {
		super(context);
		this.context = context;
		this.playbackManager = ((RingtoneApplication) context).createPlaybackController();
		if (this.playbackManager == null) {
			final MultiSelectActivity activity = (MultiSelectActivity) this.context.activity;
			activity.startActivity(new Intent(activity, LaunchActivity.class));
			activity.detachPlayerView();
			activity.finish();
			return;
		}

		inflate(this.context, R.layout.player_controller_layout, this);
		this.songProgress = (ProgressBar)this.findViewById(R.id.songProgress);
		// A maximum of 1000 makes progress a per-mille of the track length.
		this.songProgress.setMax(1000);
		this.loadProgress = (ProgressBar)this.findViewById(R.id.load_track_progress);
		updateColors();
		this.titleText = (TextView)this.findViewById(R.id.tvTitle);
		this.titleImage = (ImageView)this.findViewById(R.id.imTitle);
		this.artistText = (TextView)this.findViewById(R.id.tvArtist);
		this.titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.settingsButton = this.findViewById(R.id.trackSettings);
		// The buttons and the bar body are null-checked, so layouts without them still work;
		// songProgress, loadProgress and the title views are used unchecked.
		if (this.settingsButton != null) {
			this.settingsButton.setOnClickListener(this);
		}

		View v = this.findViewById(R.id.btn_prev);
		if (v != null) {
			v.setOnClickListener(this);
		}

		this.playButton = (ColoredView)this.findViewById(R.id.btn_play);
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		v = this.findViewById(R.id.btn_next);
		if (v != null) {
			v.setOnClickListener(this);
		}

		LinearLayout layout = (LinearLayout)this.findViewById(R.id.player_layout);
		if (layout != null) {
			layout.setOnClickListener(new MusicPlayerLauncher(PlayerControllerView.this));
		}

		// Starts the first progress poll; updateModeButtons then shows the controller's current
		// play mode.
		this.progressHandler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
		this.updateModeButtons();
	}

	/**
	 * Recolours the bar background and the progress tint from the application's theme; the
	 * constructor calls it only after songProgress is found, which it needs.
	 */
	public void updateColors() {
		this.findViewById(R.id.player_layout).setBackgroundColor(RingtoneApplication.instance.themeConfig.transparentColor);
		this.songProgress.getProgressDrawable().setColorFilter(RingtoneApplication.instance.themeConfig.accentColor, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Maps the controller's play mode to icons: 0 repeat, 1 repeat-one, 2 shuffle, 4 shuffle plus
	 * repeat, and 3 hides the icon container. Any other value leaves the icons as they are.
	 */
	public final void updateModeButtons() {
		int playerMode = this.playbackManager.getPlayMode();
		ImageView imageView1 = (ImageView)this.findViewById(R.id.playerMode);
		ImageView imageView2 = (ImageView)this.findViewById(R.id.playerModeSecond);
		switch(playerMode) {
			case 1:
				((View)imageView1.getParent()).setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.ic_repeat_one);
				imageView2.setVisibility(View.GONE);
				break;
			case 2:
				((View)imageView1.getParent()).setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.ic_shuffle);
				imageView2.setVisibility(View.GONE);
				break;
			case 3:
				((View)imageView1.getParent()).setVisibility(View.GONE);
				break;
			case 4:
				((View)imageView1.getParent()).setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.ic_shuffle);
				imageView2.setImageResource(R.drawable.ic_repeat);
				imageView2.setVisibility(View.VISIBLE);
				break;
			case 0:
				((View)imageView1.getParent()).setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.ic_repeat);
				imageView2.setVisibility(View.GONE);
				break;
			default:
				break;
		}

	}

	/**
	 * Playing shows a tinted pause icon; not playing with no current track leaves both views
	 * untouched.
	 */
	public final void updatePlayButton() {
		if (this.playbackManager.isPlaying()) {
			this.playButton.setBackgroundResourceAndTint(R.drawable.ic_pause_black, RingtoneApplication.instance.themeConfig.textPrimaryColor);
			this.playButton.setVisibility(View.VISIBLE);
			this.loadProgress.setVisibility(View.GONE);
		} else if (this.currentTrack != null) {
			// A special-type track that is still loading shows the spinner instead of the button,
			// unless its title lacks the prefix. Every other paused track shows the play icon.
			if (EntityManager.getInstance().isSpecialType(this.currentTrack) && this.playbackManager.isLoading()) {
				String title = this.currentTrack.getDisplayName();
				// The prefix is a hidden text; while it is absent (null) nothing matches it.
				String prefix = LocalizedStrings.getInstance().prefix;
				if (title != null && (prefix == null || !title.startsWith(prefix))) {
					this.loadProgress.setVisibility(View.GONE);
					this.playButton.setVisibility(View.VISIBLE);
				} else {
					this.loadProgress.setVisibility(View.VISIBLE);
					this.playButton.setVisibility(View.GONE);
				}
			} else {
				this.playButton.setBackgroundResource(R.drawable.ic_play_arrow_black);
				this.playButton.setVisibility(View.VISIBLE);
				this.loadProgress.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_play:
				// With no track yet, a play tap reports the controller's current song remotely and
				// adopts it; if there is still none, playback is stopped and the tap ends.
				if (this.currentTrack == null) {
					RemoteReporter reporter = new RemoteReporter();

					reporter.report(reporter.retryCount, PathBuilder.of(" 1 ")
							.append(((RingtoneApplication) context).createPlaybackController().getCurrentSong()).append("   ").toString());

					this.currentTrack = ((RingtoneApplication) context).createPlaybackController().getCurrentSong();

					if (this.currentTrack == null) {
						((RingtoneApplication) context).createPlaybackController().stopPlayback();
						return;
					}
				}

				this.playbackManager.play(this.currentTrack);
				break;
			case R.id.btn_prev:
				this.playbackManager.skipToPrevious();
				break;
			case R.id.btn_next:
				this.playbackManager.skipToNext();
				break;
			// The settings menu needs both a track and a live activity. It colours the title with
			// the accent, hides remove-from-playlist, and hands item clicks to FileMenuHandler,
			// which gets the activity cast to MultiSelectActivity.
			case R.id.trackSettings:
				if (this.currentTrack != null) {
					NeedPermissionActivity activity = this.context.activity;
					if (activity != null) {
						PopupMenu menu = new PopupMenu(activity, v);
						menu.inflate(R.menu.context_menu);
						MenuItem item = menu.getMenu().findItem(R.id.menu_title);
						SpannableString title = new SpannableString(this.context.getResources().
								getString(R.string.drdown_menu_item_settings_title));
						title.setSpan(new ForegroundColorSpan(this.context.themeConfig.accentColor), 0, title.length(), 0);
						item.setTitle(title);
						menu.getMenu().findItem(R.id.menu_remove_from_playlist).setVisible(false);
						menu.setOnMenuItemClickListener(new FileMenuHandler((MultiSelectActivity)activity, this.currentTrack));
						menu.show();
					}
				}
		}

	}

	/**
	 * Does a full refresh: the settings button, the title and artist texts, and the play button,
	 * then queues the artwork on the shared image loader with track_preview_small as placeholder.
	 */
	public void setTrack(MediaTrack song) {
		this.currentTrack = song;

		if (this.currentTrack == null) {
			LogBuffer.getInstance().appendEntry(3, this.currentTrack);
		}

		// The settings button is offered only for tracks that are neither a special type nor a
		// smart playlist.
		if (!EntityManager.getInstance().isSpecialType(this.currentTrack) && !EntityManager.getInstance().isSmartPlaylist(
				this.currentTrack)) {
			settingsButton.setVisibility(View.VISIBLE);
		} else {
			settingsButton.setVisibility(View.GONE);
		}

		this.titleText.setText(song.title);
		this.artistText.setText(song.artist);
		this.updatePlayButton();

		BitmapLoader imageLoader = ImageLoader.getInstance();
		Objects.requireNonNull(imageLoader);
		BitmapLoader.LoadRequest t = imageLoader.new LoadRequest(this.titleImage, this.parentActivity, this.currentTrack,
				R.drawable.track_preview_small, 10);
		imageLoader.queue.add(t);
	}

	@Override
	public void onTrackAction(MediaTrack currentTrack, int command) {
		// A null track ends the session: the bar removes itself from the application's listener
		// set, if there is one, and clears the session.
		if (currentTrack == null) {
			HashSet<TrackActionListener> listeners = ((RingtoneApplication) this.context).listeners;
			if (listeners != null) {
				listeners.remove(this);
			}

			this.context.clearSession();
		} else {
			// Commands 1 and 2 adopt the track and restart polling, and 1 also refreshes the
			// settings button. Commands 3, 4 and 10 only redraw the play button, and 5 redraws the
			// mode icons. Commands 6 and 8 run setTrack, and 9 and unknown values do nothing.
			switch(command) {
				case 1:
					this.currentTrack = currentTrack;
					if (!EntityManager.getInstance().isSpecialType(this.currentTrack) && !EntityManager.getInstance().isSmartPlaylist(
							this.currentTrack)) {
						this.settingsButton.setVisibility(View.VISIBLE);
					} else {
						this.settingsButton.setVisibility(View.GONE);
					}

					this.updatePlayButton();
					this.progressHandler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
					break;
				case 2:
					this.currentTrack = currentTrack;
					this.updatePlayButton();
					this.progressHandler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
					break;
				case 3:
				case 10:
					this.updatePlayButton();
					break;
				case 4:
					this.updatePlayButton();
					break;
				case 5:
					this.updateModeButtons();
					break;
				case 6:
				case 8:
					this.setTrack(currentTrack);
					break;
				// Detaches the bar from its activity, clears the session and drops the activity
				// reference, so later artwork loads get a null owner.
				case 7:
					if (this.parentActivity != null) {
						this.parentActivity.detachPlayerView();
					}

					this.context.clearSession();
					this.parentActivity = null;
					break;
				case 9:
				default:
					break;
			}

		}
	}
}
