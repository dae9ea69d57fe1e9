/*
 * Loads an audio file on a background thread, draws it in a main waveform and, when activeWaveform
 * is 1, a preview waveform of the current selection, and lets the user move a start and end marker
 * by dragging, key moves, step buttons or typed seconds. Playback uses a MediaPlayer owned by a
 * PlayerFragment tagged "data", which also keeps the decoded SoundFile and the saved uri across
 * activity recreation. Selection state is held in pixels in two SelectionRegion objects, and every
 * change goes through updateDisplay, which eases scroll offsets, moves the playback cursor and
 * places the markers. A Handler reposts periodicUpdater every 100 ms to keep the time fields
 * current. Saving runs saveAudio, then a FileSaveDialog message, then AudioSaveThread; the static
 * helpers buildOutputPath and saveToMediaStore name and register the output, and showSavedDialog
 * offers the follow-up actions.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.TrackLoader;
import app.media.info.EntityManager;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;
import app.media.ui.AppConstants;
import app.media.ui.MediaFileUtils;
import app.ringtone.AfterSaveDialog;
import app.ringtone.AudioEditorExitListener;
import app.ringtone.AudioSaveThread;
import app.ringtone.FileSaveDialog;
import app.ringtone.PlayerFragment;
import app.settings.AppSettings;
import common.text.PathBuilder;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.ChooseContactActivity;
import com.mp3.music.player.invenio.reborn.R;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.view.MarkerView;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.view.WaveformView;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class AudioEditorActivity extends NeedPermissionActivity
		implements MarkerView.MarkerListener, View.OnClickListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Pixel-space selection state for one waveform view, which also acts as that view's listener.
	 * start and end bound the selection, offset is the current scroll position, targetOffset is
	 * the scroll goal that updateDisplay eases toward, and maxEnd is the view's last pixel
	 * position.
	 */
	public class SelectionRegion implements WaveformView.WaveformListener {

		public WaveformView waveform;
		public int offset;
		/**
		 * For the main region, setEndPosition caps the end at screenWidth; the preview region
		 * keeps any end it is given.
		 */
		public final boolean isMain;
		public int maxEnd;
		public int pixelOffset;
		public long timestamp;
		public int start;
		public int end;
		public int targetOffset;
		public float zoomScale;

		public SelectionRegion(WaveformView waveformView, boolean main) {
			this.waveform = waveformView;
			this.isMain = main;
		}

		/**
		 * Caps the main region's end at screen width. For example, with screenWidth 1080 a request
		 * for 1500 stores 1080; in the preview region 1500 is kept.
		 */
		public final void setEndPosition(int pos) {
			if (this.isMain && pos > screenWidth) {
				pos = screenWidth;
			}
			this.end = pos;
		}

		/**
		 * Steps one zoom level down, dividing the view's selection pixels by the ratio of the two
		 * adjacent zoom factors. The offset is rescaled around one view width: with width 1000,
		 * offset 600 and ratio 2 it becomes (500 + 600) / 2 - 500 = 50, and any negative result is
		 * clamped to 0. At level 0 nothing in the view changes, but the region is still resynced.
		 */
		public void zoomOut() {
			if (waveform.zoomLevel > 0) {
				waveform.zoomLevel--;
				float factor = (float) waveform.zoomFactors[waveform.zoomLevel + 1]
						/ waveform.zoomFactors[waveform.zoomLevel];
				waveform.selectionStart = (int) (waveform.selectionStart / factor);
				waveform.selectionEnd = (int) (waveform.selectionEnd / factor);
				waveform.offset = (int) ((int) (waveform.getMeasuredWidth() / factor + waveform.offset) / factor)
						- (int) (waveform.getMeasuredWidth() / factor);
				if (waveform.offset < 0) {
					waveform.offset = 0;
				}
				waveform.invalidate();
			}

			// Copies the view's start, end, max and offset back into this region so both agree
			// after the zoom. targetOffset is set equal to offset so updateDisplay does not
			// animate a scroll toward a stale goal.
			SelectionRegion selectionRegion = this;
			selectionRegion.start = waveform.getStart();
			selectionRegion.setEndPosition(waveform.getEnd());
			selectionRegion.maxEnd = waveform.maxPos();
			selectionRegion.offset = waveform.getOffset();
			selectionRegion.targetOffset = selectionRegion.offset;
			updateDisplay();
		}

		/**
		 * Steps one zoom level up, multiplying the selection pixels by the factor ratio. The
		 * offset becomes (offset + width / ratio) * ratio - width / ratio: with width 1000, offset
		 * 50 and ratio 2 that is (50 + 500) * 2 - 500 = 600. It is then clamped to 0 and raised to
		 * at least selectionStart so the selection start stays in view. At the top level only the
		 * resync below runs.
		 */
		public void zoomIn() {
			if (waveform.zoomLevel < waveform.numZoomLevels - 1) {
				waveform.zoomLevel += 1;
				float factor = (float) waveform.zoomFactors[waveform.zoomLevel]
						/ waveform.zoomFactors[waveform.zoomLevel - 1];
				waveform.selectionStart = (int) (waveform.selectionStart * factor);
				waveform.selectionEnd = (int) (waveform.selectionEnd * factor);
				waveform.offset = (int) ((waveform.offset + (int) (waveform.getMeasuredWidth() / factor)) * factor)
						- (int) (waveform.getMeasuredWidth() / factor);
				if (waveform.offset < 0) {
					waveform.offset = 0;
				}
				if (waveform.offset < waveform.selectionStart) {
					waveform.offset = waveform.selectionStart;
				}
				waveform.invalidate();
			}
			SelectionRegion selectionRegion = this;
			selectionRegion.start = waveform.getStart();
			selectionRegion.setEndPosition(waveform.getEnd());
			selectionRegion.maxEnd = waveform.maxPos();
			selectionRegion.offset = waveform.getOffset();
			selectionRegion.targetOffset = selectionRegion.offset;
			updateDisplay();
		}
	}

	/**
	 * Decodes the file into a SoundFile off the UI thread. It hands the result to the UI thread
	 * whether decoding succeeded or threw. The running flag is read by onSaveInstanceState, to
	 * restart loading after recreation, and by onDestroy, to interrupt the thread.
	 */
	public class SoundLoadThread extends Thread {

		public String path = null;
		public SoundFile soundFile;
		public boolean running = false;

		/**
		 * Throttles progress-dialog updates to at most one per 100 ms, counted from
		 * lastProgressUpdate, which startLoading resets. The fraction is scaled by the dialog's
		 * max: for example, max 100 and d 0.42 give 42.
		 */
		public final SoundFile.ProgressListener progressListener = new SoundFile.ProgressListener() {
			@Override
			public boolean reportProgress(double d) {
				long currentTime = System.currentTimeMillis();
				if (currentTime - AudioEditorActivity.this.lastProgressUpdate > 100) {
					AudioEditorActivity.this.progressDialog.setProgress((int) (((double) AudioEditorActivity.this.progressDialog
							.getMax()) * d));
					AudioEditorActivity.this.lastProgressUpdate = currentTime;
				}
				return true;
			}
		};

		public SoundLoadThread(String str) {
			this.path = null;
			this.running = false;
			this.path = str;
		}

		@Override
		public void run() {
			// Both flags are set before decoding starts. running is cleared in finally, so it ends
			// false after a success and after an exception alike.
			this.running = true;
			loading = true;
			audioFile = new File(this.path);
			try {
				soundFile = new SoundFile();
				soundFile.loadFile(audioFile.getAbsolutePath(), this.progressListener);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed decode leaves soundFile null, which sends the UI runnable down the
				// error path.
				this.soundFile = null;
			} finally {
				this.running = false;
				AudioEditorActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A file that decoded without throwing but is not marked loaded is also
						// treated as a failure and shows the open-file error.
						if (SoundLoadThread.this.soundFile == null || !SoundLoadThread.this.soundFile.loaded) {
							AudioEditorActivity.showLoadError(AudioEditorActivity.this);
						} else {
							AudioEditorActivity.onSoundFileLoadedFor(AudioEditorActivity.this,
									SoundLoadThread.this.soundFile);
						}
						// Releases the orientation lock taken in startLoading.
						AudioEditorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						// loading is cleared only after the result has been delivered on the UI
						// thread.
						AudioEditorActivity.this.loading = false;
					}
				});
			}
		}
	}

	public WaveformView mainWaveform;
	public MarkerView startMarker;
	public MarkerView endMarker;
	public TextView infoText;
	public ImageButton playButton;
	/**
	 * The File built from filePath by the load thread.
	 */
	public File audioFile;
	public String filePath;
	/**
	 * The decoded audio. It is also stored in dataFragment so a recreated activity can reuse it
	 * without decoding again.
	 */
	public SoundFile soundFile;
	public SoundLoadThread loadThread;
	public Thread saveThread;
	/**
	 * Display width in pixels. It caps the main selection end and is halved to centre scroll
	 * targets.
	 */
	public int screenWidth;
	public boolean startMarkerVisible;
	public boolean endMarkerVisible;
	/**
	 * Last start and end pixel values written to the time fields; -1 forces the next updater pass
	 * to rewrite them. updateLengthLabel compares against the same pair.
	 */
	public int lastStartValue;
	public int lastEndValue;
	/**
	 * 20 dp converted to pixels in onCreate; updateDisplay adds it when placing the end marker.
	 */
	public int markerOffsetPx;
	public long lastProgressUpdate;
	public boolean loading;
	public String infoString;
	/**
	 * When non-zero, each updateDisplay scrolls by flingVelocity / 30 pixels and moves it 80
	 * closer to zero.
	 */
	public int flingVelocity;
	public float density;
	/**
	 * 20 dp in pixels, subtracted from the start marker's x position.
	 */
	public int marginPx;
	public Handler handler;
	public boolean isPlaying;
	/**
	 * Millisecond position the player seeks to when playback starts.
	 */
	public int seekPosition;
	/**
	 * Millisecond position at which updateDisplay stops playback. It is saved in the instance
	 * state as "endmsec".
	 */
	public int playEndMsec;
	/**
	 * Set in onCreate from the configuration orientation value. 1 means both waveforms are set up
	 * and scrolling and clamping act on previewRegion; 2 means only mainRegion is used.
	 */
	public int activeWaveform;
	public SelectionRegion mainRegion;
	public SelectionRegion previewRegion;
	public WaveformView previewWaveform;
	public MediaPlayer mediaPlayer;
	public AudioManager audioManager;
	public boolean userScrolling;
	/**
	 * True between onMarkerPressed and onMarkerReleased. While it is set, setScrollOffset returns
	 * at once and updateDisplay skips fling and easing scrolls.
	 */
	public boolean draggingMarker;
	public TextView startText;
	public TextView endText;
	public TextView lengthText;
	public TextView zoomText;
	/**
	 * Selection bounds in seconds carried through instance state; -1 means none, so
	 * onSoundFileLoaded selects the whole file.
	 */
	public double savedStart = -1;
	public double savedEnd = -1;
	/**
	 * Kind of output chosen in the save dialog: 0 music, 1 alarm, 2 notification, 3 ringtone. This
	 * mapping is shown by buildOutputPath and the MediaStore flags in saveToMediaStore.
	 */
	public int saveType;
	public PlayerFragment dataFragment;
	/**
	 * Pointer coordinate and selection bounds captured in onMarkerPressed; onMarkerMoved measures
	 * its movement from this baseline.
	 */
	public float dragStartX;
	public int dragStartStart;
	public int dragStartEnd;
	public View.OnClickListener endClickListener;
	public Runnable showStartMarkerTask;
	public Runnable showEndMarkerTask;
	public Runnable periodicUpdater;
	public View.OnClickListener playClickListener;
	public View.OnClickListener startClickListener;
	public Runnable refreshRunnable;

	/**
	 * Builds every runnable and listener up front. Each one reads views and regions through fields
	 * when it runs, so it works once onCreate has found the views.
	 */
	public AudioEditorActivity() {
		this.showStartMarkerTask = new Runnable() {
			@Override
			public void run() {
				AudioEditorActivity.this.startMarkerVisible = true;
				AudioEditorActivity.this.startMarker.setImageAlpha(255);
			}
		};
		this.showEndMarkerTask = new Runnable() {
			@Override
			public void run() {
				AudioEditorActivity.this.endMarkerVisible = true;
				AudioEditorActivity.this.endMarker.setImageAlpha(255);
			}
		};
		// Every 100 ms, rewrites a time field only when its region value changed since the last
		// write and the field does not have focus, so text the user is typing is not overwritten.
		// It always reposts itself; onDestroy removes it by clearing all handler callbacks.
		this.periodicUpdater = new Runnable() {
			@Override
			public void run() {
				// The block is skipped only when both fields are null.
				if (!(AudioEditorActivity.this.startText == null && AudioEditorActivity.this.endText == null)) {
					if (!(AudioEditorActivity.this.mainRegion.start == AudioEditorActivity.this.lastStartValue
							|| AudioEditorActivity.this.startText.hasFocus())) {
						AudioEditorActivity.this.startText.setText(AudioEditorActivity.this
								.formatTime(AudioEditorActivity.this.mainRegion.start));
						AudioEditorActivity.this.lastStartValue = AudioEditorActivity.this.mainRegion.start;
					}
					if (!(AudioEditorActivity.this.mainRegion.end == AudioEditorActivity.this.lastEndValue
							|| AudioEditorActivity.this.endText.hasFocus())) {
						AudioEditorActivity.this.endText
								.setText(AudioEditorActivity.this.formatTime(AudioEditorActivity.this.mainRegion.end));
						AudioEditorActivity.this.lastEndValue = AudioEditorActivity.this.mainRegion.end;
					}
				}
				AudioEditorActivity.this.handler.postDelayed(AudioEditorActivity.this.periodicUpdater, 100);
			}
		};
		this.savedEnd = -1;
		this.savedStart = -1;
		// While playing, moves the selection start to the player's current position, converted
		// from milliseconds to main-waveform pixels. It does nothing when not playing.
		this.startClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AudioEditorActivity.this.isPlaying && AudioEditorActivity.this.mediaPlayer != null) {
					SelectionRegion access$6 = AudioEditorActivity.this.mainRegion;
					access$6.start = AudioEditorActivity.this.mainWaveform
							.millisecsToPixels(AudioEditorActivity.this.mediaPlayer.getCurrentPosition());
					AudioEditorActivity.this.updateDisplay();
				}
			}
		};
		// While playing, moves the selection end to the current playback position and then stops
		// playback.
		this.endClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AudioEditorActivity.this.isPlaying && AudioEditorActivity.this.mediaPlayer != null) {
					SelectionRegion access$6 = AudioEditorActivity.this.mainRegion;
					access$6.setEndPosition(AudioEditorActivity.this.mainWaveform
							.millisecsToPixels(AudioEditorActivity.this.mediaPlayer.getCurrentPosition()));
					AudioEditorActivity.this.updateDisplay();
					AudioEditorActivity.this.stopPlayback();
				}
			}
		};
		// Only the field that has focus is parsed. The periodic updater writes only unfocused
		// fields, so its programmatic setText calls do not feed back into the region. Text that is
		// not a number, such as an empty field, throws NumberFormatException and leaves the region
		// unchanged.
		this.textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if (AudioEditorActivity.this.startText.hasFocus()) {
					try {
						AudioEditorActivity.this.mainRegion.start = AudioEditorActivity.this.mainWaveform
								.secondsToPixels(Double
										.parseDouble(AudioEditorActivity.this.startText.getText().toString()));
						AudioEditorActivity.this.updateDisplay();
					} catch (NumberFormatException e) {
					}
				}
				if (AudioEditorActivity.this.endText.hasFocus()) {
					try {
						SelectionRegion access$6 = AudioEditorActivity.this.mainRegion;
						access$6.setEndPosition(AudioEditorActivity.this.mainWaveform
								.secondsToPixels(Double.parseDouble(AudioEditorActivity.this.endText.getText().toString())));
						AudioEditorActivity.this.updateDisplay();
					} catch (NumberFormatException e2) {
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}
		};
		// Starts from the active region's start. startPlayback toggles, so a press during playback
		// stops it instead.
		this.playClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AudioEditorActivity.this.activeWaveform == 2) {
					AudioEditorActivity.this.startPlayback(AudioEditorActivity.this.mainRegion.start);
				} else if (AudioEditorActivity.this.activeWaveform == 1) {
					AudioEditorActivity.this.startPlayback(AudioEditorActivity.this.previewRegion.start);
				}
				AudioEditorActivity.this.updatePlayButton();
			}
		};
		this.refreshRunnable = new Runnable() {
			@Override
			public void run() {
				AudioEditorActivity.this.updateDisplay();
			}
		};
	}

	public TextWatcher textWatcher;

	/**
	 * Formats a pixel position as seconds with two decimals, rounding half up. For example, 12.345
	 * s gives hundredths (0.345 * 100 + 0.5) = 35 and returns "12.35"; 3.07 s gives hundredths 7
	 * and returns "3.07" through the ".0" branch. It returns "" until the main waveform is
	 * initialised.
	 */
	public final String formatTime(int i) {
		if (!this.mainWaveform.initialized) {
			return "";
		}
		double totalTime = this.mainWaveform.pixelsToSeconds(i);
		int seconds = (int) totalTime;
		int hundredths = (int) ((totalTime - seconds) * 100.0 + 0.5);
		// Rounding can reach 100 hundredths, as with 12.996 s, which is carried into the seconds
		// and printed as "13.00".
		if (hundredths >= 100) {
			seconds++;
			hundredths -= 100;
			if (hundredths < 10) {
				hundredths *= 10;
			}
		}
		return hundredths < 10 ? seconds + ".0" + hundredths : seconds + "." + hundredths;
	}

	/**
	 * 3 resumes saving, 234 (write settings granted) shows the after-save dialog, and 244
	 * (contacts granted) opens the contact picker for the uri stored in the fragment.
	 */
	@Override
	public void onPermissionGranted(int requestCode) {
		switch (requestCode) {
			case 3 :
				saveAudio();
				return;
			case 234 :
				showSavedDialog();
				return;
			case 244 :
				Intent intent = new Intent(this, ChooseContactActivity.class);
				intent.putExtra(AppConstants.getInstance().songUriKey, dataFragment.uri.toString());
				startActivity(intent);
				return;
			default :
				return;
		}
	}

	/**
	 * Audio-focus loss codes are negative, so any loss of focus stops playback; a gain leaves it
	 * running.
	 */
	@Override
	public void onAudioFocusChange(int i) {
		if (i <= 0) {
			stopPlayback();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base activity's launching flag is set, all setup is skipped and only the
		// delayed ad call below runs.
		if (!launching) {
			setTheme(RingtoneApplication.instance.getThemeResId());
			if (Build.VERSION.SDK_INT >= 21) {
				Window window = getWindow();
				window.addFlags(Integer.MIN_VALUE);
				window.setStatusBarColor(this.application.themeConfig.primaryDarkColor);
			}
			if (getSupportActionBar() != null) {
				getSupportActionBar().setBackgroundDrawable(
						new ColorDrawable(RingtoneApplication.instance.themeConfig.primaryColor));
				Spannable spannableString = new SpannableString(getSupportActionBar().getTitle());
				spannableString.setSpan(new ForegroundColorSpan(RingtoneApplication.instance.themeConfig.whiteColor), 0,
						spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				getSupportActionBar().setTitle(spannableString);
				float density = getResources().getDisplayMetrics().density;
				Drawable drawable = ContextCompat.getDrawable(AudioEditorActivity.this, R.drawable.ic_menu_back);
				if (this.application.themeConfig.themeId == 5) {
					drawable.setColorFilter(this.application.themeConfig.whiteColor, PorterDuff.Mode.MULTIPLY);
				}
				// In right-to-left layouts the back arrow is wrapped in a LayerDrawable that draws
				// it rotated 180 degrees about the centre of the bounds captured at wrap time.
				if (config.hasLayoutDirection() && config.isRightToLeft()) {
					final Rect bounds = drawable.getBounds();
					drawable = new LayerDrawable(new Drawable[]{drawable}) {
						@Override
						public void draw(Canvas canvas) {
							canvas.save();
							canvas.rotate(180.0f, (float) (bounds.width() / 2), (float) (bounds.height() / 2));
							super.draw(canvas);
							canvas.restore();
						}
					};
				}
				getSupportActionBar().setHomeAsUpIndicator(drawable);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
			if (config.hasLayoutDirection()) {
				getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? 1 : 0);
			}
			setContentView(R.layout.edit_layout);
			// Without storage permission the activity is released and finished before any view
			// lookup or loading.
			if (!checkStoragePermission(false)) {
				releaseAndFinish();
				return;
			}
			// Captured once. The orientation value picks whether the preview waveform is used for
			// the rest of this instance's life.
			this.activeWaveform = getResources().getConfiguration().orientation;
			Intent intent = getIntent();
			// When the "EAR" extra is -1, a RESULT_OK (-1) result is set before any save has
			// happened.
			if (intent.getIntExtra("EAR", 0x3E8) == -1) {
				setResult(-1);
			}
			// Turns the intent's data uri into a file path. The file uri prefix is stripped, "%20"
			// becomes a space, and the remainder is uri-decoded, so "Music/My%20Song.mp3" ends up
			// as "Music/My Song.mp3".
			this.filePath = intent.getData().toString().replaceFirst(AppConstants.getInstance().fileUriPrefix, "")
					.replaceAll("%20", " ");
			this.filePath = Uri.decode(this.filePath);
			// When the library knows the path, the title bar shows "title - artist".
			MediaTrack mediaTrack = RingtoneApplication.instance.library.findTrackByPath(this.filePath);
			if (mediaTrack != null) {
				setTitle(PathBuilder.newBuilder("").append(mediaTrack.title).append(" - ")
						.append(mediaTrack.artist).toString());
			}
			this.isPlaying = false;
			this.handler = new Handler();
			// Starts the 100 ms text-refresh loop; it keeps running until onDestroy clears the
			// handler.
			handler.postDelayed(this.periodicUpdater, 100);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			this.density = displayMetrics.density;
			// For example, density 2.0 gives 40 pixels.
			this.markerOffsetPx = (int) (20.0f * this.density);
			this.marginPx = (int) (20.0f * this.density);
			this.screenWidth = getResources().getDisplayMetrics().widthPixels;
			this.startText = (TextView) findViewById(R.id.starttext);
			if (this.startText != null) {
				this.startText.addTextChangedListener(this.textWatcher);
			}
			this.endText = (TextView) findViewById(R.id.endtext);
			if (this.endText != null) {
				this.endText.addTextChangedListener(this.textWatcher);
			}
			this.playButton = (ImageButton) findViewById(R.id.play);
			if (this.playButton != null) {
				this.playButton.setOnClickListener(this.playClickListener);
			}
			TextView markStartButton = (TextView) findViewById(R.id.mark_start);
			if (markStartButton != null) {
				markStartButton.setOnClickListener(this.startClickListener);
			}
			TextView markEndButton = (TextView) findViewById(R.id.mark_end);
			if (markEndButton != null) {
				markEndButton.setOnClickListener(this.endClickListener);
			}
			ImageButton zoomInButton = (ImageButton) findViewById(R.id.btn_zoom_in);
			ImageButton zoomOutButton = (ImageButton) findViewById(R.id.btn_zoom_out);
			if (zoomInButton != null) {
				zoomInButton.setOnClickListener(this);
				zoomInButton.setOnClickListener(this);
			}
			if (zoomOutButton != null) {
				zoomOutButton.setOnClickListener(this);
			}
			ImageButton btnStartInc = (ImageButton) findViewById(R.id.btn_start_incr);
			ImageButton btnStartDec = (ImageButton) findViewById(R.id.btn_start_decr);
			ImageButton btnEndInc = (ImageButton) findViewById(R.id.btn_end_incr);
			ImageButton btnEndDec = (ImageButton) findViewById(R.id.btn_end_decr);
			ImageButton btnStartRewind = (ImageButton) findViewById(R.id.btn_start_rew);
			ImageButton btnStartFfd = (ImageButton) findViewById(R.id.btn_start_ffd);
			ImageButton btnEndRewind = (ImageButton) findViewById(R.id.btn_end_rew);
			ImageButton btnEndFfd = (ImageButton) findViewById(R.id.btn_end_ffd);
			if (btnStartInc != null) {
				btnStartInc.setOnClickListener(this);
			}
			if (btnStartDec != null) {
				btnStartDec.setOnClickListener(this);
			}
			if (btnEndInc != null) {
				btnEndInc.setOnClickListener(this);
			}
			if (btnEndDec != null) {
				btnEndDec.setOnClickListener(this);
			}
			if (btnStartRewind != null) {
				btnStartRewind.setOnClickListener(this);
			}
			if (btnStartFfd != null) {
				btnStartFfd.setOnClickListener(this);
			}
			if (btnEndRewind != null) {
				btnEndRewind.setOnClickListener(this);
			}
			if (btnEndFfd != null) {
				btnEndFfd.setOnClickListener(this);
			}
			// isPlaying was just set false, so this shows the play icon.
			updatePlayButton();
			this.mainWaveform = (WaveformView) findViewById(R.id.main_waveform);
			this.mainRegion = new SelectionRegion(this.mainWaveform, true);
			this.mainWaveform.setListener(this.mainRegion);
			this.mainWaveform.setIsMainView(true);
			this.infoText = (TextView) findViewById(R.id.info);
			if (this.infoText != null) {
				this.infoText.setText(this.infoString);
			}
			// The -1 values force periodicUpdater to write both time fields on its first pass.
			this.mainRegion.maxEnd = 0;
			this.lastEndValue = -1;
			this.lastStartValue = -1;
			// Only acts when this instance already holds a loaded SoundFile; otherwise the
			// waveforms are filled in by onSoundFileLoaded.
			if (this.soundFile != null && this.soundFile.loaded) {
				this.mainWaveform.setSoundFile(this.soundFile, -1, -1);
				this.mainWaveform.recomputeHeights(this.density);
				this.mainRegion.maxEnd = this.mainWaveform.maxPos();
			}
			this.startMarker = (MarkerView) findViewById(R.id.startmarker);
			if (this.startMarker != null) {
				this.startMarker.setListener(this);
				this.startMarker.setImageAlpha(255);
				this.startMarker.setFocusable(true);
				this.startMarker.setFocusableInTouchMode(true);
				this.startMarkerVisible = true;
			}
			this.endMarker = (MarkerView) findViewById(R.id.endmarker);
			if (this.endMarker != null) {
				this.endMarker.setListener(this);
				this.endMarker.setImageAlpha(255);
				this.endMarker.setFocusable(true);
				this.endMarker.setFocusableInTouchMode(true);
				this.endMarkerVisible = true;
			}
			// The preview waveform is found and coloured only in this mode. Otherwise
			// previewWaveform stays null, and the methods that touch it check for null first.
			if (this.activeWaveform == 1) {
				this.previewWaveform = (WaveformView) findViewById(R.id.preview_waveform);
				this.previewRegion = new SelectionRegion(this.previewWaveform, false);
				this.previewWaveform.setListener(this.previewRegion);
				this.previewWaveform.selectedPaint.setColor(this.previewWaveform.getResources()
						.getColor(R.color.waveform_selected_preview));
				this.previewWaveform.selectedOutlinePaint.setColor(this.previewWaveform.getResources()
						.getColor(R.color.waveform_selected_preview));
				this.previewWaveform.unselectedPaint.setColor(this.previewWaveform.getResources()
						.getColor(R.color.waveform_unselected));
				this.previewWaveform.setIsMainView(false);
				if (this.soundFile != null && this.soundFile.loaded) {
					this.previewWaveform.setSoundFile(this.soundFile, -1, -1);
					this.previewWaveform.recomputeHeights(this.density);
					this.previewRegion.maxEnd = this.previewWaveform.maxPos();
				}
				this.lengthText = (TextView) findViewById(R.id.length);
				this.zoomText = (TextView) findViewById(R.id.zoomLevel);
			}
			updateDisplay();
			String str;
			// On a fresh start, a PlayerFragment is added under the tag "data", given the path,
			// asked for its player, and decoding begins. On recreation, the saved flags are
			// restored, and the fragment's decoded file is reused unless a load was still running
			// or nothing was decoded yet.
			if (savedInstanceState == null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				this.dataFragment = new PlayerFragment();
				transaction.add(this.dataFragment, "data");
				transaction.commit();
				this.dataFragment.path = this.filePath;
				this.mediaPlayer = this.dataFragment.getMediaPlayer();
				startLoading();
			} else {
				this.isPlaying = savedInstanceState.getBoolean("isPlaying", false);
				this.savedStart = savedInstanceState.getDouble("start", -1.0);
				this.savedEnd = savedInstanceState.getDouble("end", -1.0);
				str = "endmsec";
				this.playEndMsec = savedInstanceState.getInt(str, -1);
				this.dataFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag("data");
				if (savedInstanceState.getBoolean("taskRunning", false)) {
					this.loading = true;
					startLoading();
				} else if (this.dataFragment.soundFile != null) {
					onSoundFileLoaded(this.dataFragment.soundFile);
				} else {
					startLoading();
				}
				// If the fragment cannot hand back its player, the old one is reset and released,
				// the path is set again, and a new player is requested.
				try {
					this.mediaPlayer = this.dataFragment.getMediaPlayer();
				} catch (Exception e) {
					e.printStackTrace();
					if (this.dataFragment.mediaPlayer != null) {
						this.dataFragment.mediaPlayer.reset();
						this.dataFragment.mediaPlayer.release();
						this.dataFragment.mediaPlayer = null;
					}
					this.dataFragment.path = this.filePath;
					this.mediaPlayer = this.dataFragment.getMediaPlayer();
				}
			}
			this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Requests lasting focus for the music stream. onAudioFocusChange stops playback when
			// focus is lost, and onDestroy gives focus back.
			this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
		if (this.playButton != null) {
			// Scheduled two seconds after creation, including when setup was skipped.
			this.playButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					AudioEditorActivity.this.showAds();
				}
			}, 2000);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		MenuItem doneItem = menu.findItem(R.id.done_item);
		// Tints the done icon with the theme's white colour.
		doneItem.getIcon().setColorFilter(this.application.themeConfig.whiteColor, PorterDuff.Mode.SRC_IN);
		return true;
	}

	/**
	 * Tears down in order: give back audio focus, cancel every posted runnable, interrupt a
	 * running load, then wait for a save thread to finish. join blocks the UI thread until the
	 * save completes.
	 */
	@Override
	public void onDestroy() {
		if (this.audioManager != null) {
			this.audioManager.abandonAudioFocus(this);
		}
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler = null;
		}
		this.periodicUpdater = null;
		this.refreshRunnable = null;
		if (this.loadThread != null && this.loadThread.running) {
			this.loadThread.interrupt();
		}
		if (this.saveThread != null && this.saveThread.isAlive()) {
			try {
				this.saveThread.join();
			} catch (Exception e) {
			}
		}
		// The player is released only when the activity is finishing. On recreation it stays with
		// the PlayerFragment, which the next instance queries again.
		if (isFinishing() && this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		this.saveThread = null;
		this.audioFile = null;
		this.soundFile = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case 16908332 :
				finish();
				return true;
			// The done action starts the save flow.
			case R.id.done_item :
				saveAudio();
				return true;
			default :
				return false;
		}
	}

	/**
	 * Stores the selection in seconds rather than pixels, so onSoundFileLoaded can turn it back
	 * into pixels at whatever scale the new instance uses. If no sound is loaded, previously
	 * restored values pass through unchanged.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isPlaying", this.isPlaying);
		outState.putInt("endmsec", this.playEndMsec);
		if (this.soundFile != null) {
			this.savedStart = this.mainWaveform.pixelsToSeconds(this.mainRegion.start);
			this.savedEnd = this.mainWaveform.pixelsToSeconds(this.mainRegion.end);
		}
		outState.putDouble("start", this.savedStart);
		outState.putDouble("end", this.savedEnd);
		// Lets onCreate know the decode was interrupted, so it starts loading again instead of
		// reusing a missing SoundFile.
		if (this.loadThread != null && this.loadThread.running) {
			outState.putBoolean("taskRunning", true);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Schedules a redraw 100 ms later once sound is loaded. The button handlers call this after
	 * moving a marker.
	 */
	@Override
	public void onMarkerFocused(MarkerView markerView) {
		this.userScrolling = false;
		if (this.soundFile != null) {
			this.handler.postDelayed(this.refreshRunnable, 100);
		}
	}

	/**
	 * Moving the start marker shifts the whole selection, keeping its length. For example, with
	 * start 300, end 500 and velocity 10, start becomes 290 and end 500 - (300 - 290) = 490. At
	 * the left edge the clamp limits the shift: start 5 with velocity 10 gives start 0 and end
	 * moved by 5. The scroll target centres the moved marker.
	 */
	@Override
	public void moveLeft(MarkerView markerView, int velocity) {
		this.userScrolling = true;
		int offsetGoal;
		if (markerView == this.startMarker) {
			offsetGoal = this.mainRegion.start;
			this.mainRegion.start = clampPosition(this.mainRegion.start - velocity);
			SelectionRegion access$6 = this.mainRegion;
			access$6.setEndPosition(clampPosition(this.mainRegion.end - (offsetGoal - this.mainRegion.start)));
			setScrollOffset(this.mainRegion.start - (this.screenWidth / 2));
			updateDisplay();
		}
		// A collapsed selection (end equal to start) moves both bounds together; otherwise only
		// the end moves, clamped to the active region's range.
		if (markerView == this.endMarker) {
			if (this.mainRegion.end == this.mainRegion.start) {
				SelectionRegion access$62 = this.mainRegion;
				access$62.start = clampPosition(access$62.start - velocity);
				this.mainRegion.setEndPosition(this.mainRegion.start);
			} else {
				SelectionRegion access$63 = this.mainRegion;
				access$63.setEndPosition(clampPosition(access$63.end - velocity));
			}
			setScrollOffset(this.mainRegion.end - (this.screenWidth / 2));
			updateDisplay();
		}
		updateDisplay();
	}

	/**
	 * Mirror of moveLeft. Start 300, end 500 and velocity 10 give 310 and 510, with the end still
	 * clamped to maxEnd and, in the main region, capped at screenWidth.
	 */
	@Override
	public void moveRight(MarkerView markerView, int velocity) {
		this.userScrolling = true;
		int offsetGoal;
		if (markerView == this.startMarker) {
			offsetGoal = this.mainRegion.start;
			this.mainRegion.start = clampPosition(this.mainRegion.start + velocity);
			SelectionRegion access$6 = this.mainRegion;
			access$6.setEndPosition(clampPosition(this.mainRegion.end - (offsetGoal - this.mainRegion.start)));
			setScrollOffset(this.mainRegion.start - (this.screenWidth / 2));
			updateDisplay();
		}
		if (markerView == this.endMarker) {
			if (this.mainRegion.end == this.mainRegion.start) {
				SelectionRegion access$62 = this.mainRegion;
				access$62.start = clampPosition(access$62.start + velocity);
				this.mainRegion.setEndPosition(this.mainRegion.start);
			} else {
				SelectionRegion access$63 = this.mainRegion;
				access$63.setEndPosition(clampPosition(access$63.end + velocity));
			}
			setScrollOffset(this.mainRegion.end - (this.screenWidth / 2));
			updateDisplay();
		}
		updateDisplay();
	}

	public final void updatePlayButton() {
		if (this.isPlaying) {
			this.playButton.setImageResource(android.R.drawable.ic_media_pause);
			this.playButton.setContentDescription(getResources()
					.getText(R.string.btn_pause_description));
		} else {
			this.playButton.setImageResource(android.R.drawable.ic_media_play);
			this.playButton
					.setContentDescription(getResources().getText(R.string.btn_play_description));
		}
	}

	/**
	 * Toggles playback: if already playing it stops; with no player it does nothing. Otherwise it
	 * works out where to seek and where to stop. Starting before the selection stops at the
	 * selection start, starting past it plays to maxEnd, and starting inside it stops at the
	 * selection end.
	 */
	public synchronized void startPlayback(int i) {
		if (this.isPlaying) {
			stopPlayback();
		} else if (this.mediaPlayer == null) {
		} else {
			try {
				if (this.activeWaveform == 2) {
					this.seekPosition = this.mainWaveform.pixelsToMillisecs(i);
					if (i < this.mainRegion.start) {
						this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.start);
					} else if (i > this.mainRegion.end) {
						this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.maxEnd);
					} else {
						this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.end);
					}
				} else if (this.activeWaveform == 1) {
					// Preview pixels count from the start of the selection, so the main selection
					// start in milliseconds is added to reach a position in the whole file.
					this.seekPosition = this.previewWaveform.pixelsToMillisecs(i)
							+ this.mainWaveform.pixelsToMillisecs(this.mainRegion.start);
					if (i < this.previewRegion.start) {
						this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.start);
					} else if (i > this.previewRegion.end) {
						this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.maxEnd);
					} else {
						this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.end);
					}
				}
				// isPlaying becomes true even when the player is not yet prepared; the player is
				// started and seeked only once PlayerFragment.prepared is set.
				this.isPlaying = true;
				if (PlayerFragment.prepared) {
					this.mediaPlayer.start();
					this.mediaPlayer.seekTo(this.seekPosition);
				}
				updateDisplay();
				updatePlayButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pauses the player only when it is prepared and playing. It always clears both playback
	 * cursors (-1) and resets the button and display.
	 */
	public synchronized void stopPlayback() {
		if (this.mediaPlayer != null && PlayerFragment.prepared && this.isPlaying) {
			this.mediaPlayer.pause();
		}
		this.mainWaveform.setPlayback(-1);
		if (this.previewWaveform != null) {
			this.previewWaveform.setPlayback(-1);
		}
		this.isPlaying = false;
		updatePlayButton();
		updateDisplay();
	}

	/**
	 * Central redraw, run after every change and from the 100 ms refreshes. It moves the playback
	 * cursor and stops at playEndMsec, advances a fling or eases the scroll offset toward its
	 * target, clamps offsets, pushes start, end and offset to the waveform views, and places the
	 * markers.
	 */
	public synchronized void updateDisplay() {
		int x;
		if (this.activeWaveform == 1) {
			if (this.isPlaying && this.mediaPlayer != null) {
				int position = this.mediaPlayer.getCurrentPosition();
				int screenPos = this.mainWaveform.millisecsToPixels(position);
				setScrollOffset(screenPos - (this.screenWidth / 2));
				this.mainWaveform.setPlayback(screenPos);
				// In preview mode the cursor position is made relative to the selection start.
				// Both setScrollOffset calls write previewRegion.targetOffset, so this second one
				// is the one that counts.
				screenPos = this.previewWaveform.millisecsToPixels(
						position - this.mainWaveform.pixelsToMillisecs(this.mainRegion.start));
				this.previewWaveform.setPlayback(screenPos);
				setScrollOffset(screenPos - (this.screenWidth / 2));
				updatePlayButton();
				if (position >= this.playEndMsec) {
					stopPlayback();
				}
			}
		} else if (this.activeWaveform == 2 && this.isPlaying && this.mediaPlayer != null) {
			int position2 = this.mediaPlayer.getCurrentPosition();
			int i = this.mainWaveform.millisecsToPixels(position2);
			this.mainWaveform.setPlayback(i);
			setScrollOffset(i - (this.screenWidth / 2));
			updatePlayButton();
			if (position2 >= this.playEndMsec) {
				stopPlayback();
			}
		}
		int playbackOffset;
		if (!this.draggingMarker) {
			if (this.flingVelocity != 0) {
				// A fling of 400 scrolls 13 pixels this pass and drops to 320. The offset is
				// clamped to the region and the fling stops at either edge.
				playbackOffset = this.flingVelocity / 30;
				if (this.flingVelocity > 80) {
					this.flingVelocity -= 80;
				} else if (this.flingVelocity < -80) {
					this.flingVelocity += 80;
				} else {
					this.flingVelocity = 0;
				}
				if (this.activeWaveform == 2) {
					this.mainRegion.offset += playbackOffset;
					if (this.mainRegion.offset + (this.screenWidth / 2) > this.mainRegion.maxEnd) {
						this.mainRegion.offset = this.mainRegion.maxEnd - this.screenWidth;
						this.flingVelocity = 0;
					}
					if (this.mainRegion.offset < 0) {
						this.mainRegion.offset = 0;
						this.flingVelocity = 0;
					}
					this.mainRegion.targetOffset = this.mainRegion.offset;
				} else if (this.activeWaveform == 1) {
					this.previewRegion.offset += playbackOffset;
					if (this.previewRegion.offset + (this.screenWidth / 2) > this.previewRegion.maxEnd) {
						this.previewRegion.offset = this.previewRegion.maxEnd - this.screenWidth;
						this.flingVelocity = 0;
					}
					if (this.previewRegion.offset < 0) {
						this.previewRegion.offset = 0;
						this.flingVelocity = 0;
					}
					this.previewRegion.targetOffset = this.previewRegion.offset;
				}
			} else if (this.activeWaveform == 2) {
				// Eases toward targetOffset by a tenth of the distance, with at least one pixel
				// per pass. A gap of 200 moves 20, then 18 on the next pass; a gap of 7 moves 1; a
				// gap of -25 moves -2, since integer division rounds toward zero.
				playbackOffset = this.mainRegion.targetOffset - this.mainRegion.offset;
				if (playbackOffset > 10) {
					playbackOffset /= 10;
				} else if (playbackOffset > 0) {
					playbackOffset = 1;
				} else if (playbackOffset < -10) {
					playbackOffset /= 10;
				} else if (playbackOffset < 0) {
					playbackOffset = -1;
				} else {
					playbackOffset = 0;
				}
				this.mainRegion.offset += playbackOffset;
			} else if (this.activeWaveform == 1) {
				playbackOffset = this.previewRegion.targetOffset - this.previewRegion.offset;
				if (playbackOffset > 10) {
					playbackOffset /= 10;
				} else if (playbackOffset > 0) {
					playbackOffset = 1;
				} else if (playbackOffset < -10) {
					playbackOffset /= 10;
				} else if (playbackOffset < 0) {
					playbackOffset = -1;
				} else {
					playbackOffset = 0;
				}
				this.previewRegion.offset += playbackOffset;
			}
		}
		// Keeps the main view from scrolling past the end. With maxEnd 3000 and screenWidth 1080,
		// an offset of 2500 becomes 1920.
		if (this.mainRegion.offset + this.screenWidth > this.mainRegion.maxEnd) {
			this.mainRegion.offset = this.mainRegion.maxEnd - this.screenWidth;
		}
		this.mainWaveform.setParameters(this.mainRegion.start, this.mainRegion.end, this.mainRegion.offset);
		this.mainWaveform.invalidate();
		if (this.previewWaveform != null) {
			// The preview offset is kept inside the preview selection window and never below 0. At
			// zoom level 0 the preview view is handed a fixed 0 to screenWidth window.
			if (this.previewRegion.offset < this.previewRegion.start) {
				this.previewRegion.offset = this.previewRegion.start;
			}
			if (this.previewRegion.offset + this.screenWidth > this.previewRegion.end) {
				this.previewRegion.offset = this.previewRegion.end - this.screenWidth;
			}
			if (this.previewRegion.offset < 0) {
				this.previewRegion.offset = 0;
			}
			if (this.previewWaveform.getZoomLevel() == 0) {
				this.previewWaveform.setParameters(0, this.screenWidth, this.previewRegion.offset);
			} else {
				this.previewWaveform.setParameters(this.previewRegion.start, this.previewRegion.end,
						this.previewRegion.offset);
			}
			this.previewWaveform.invalidate();
		}
		if (this.startMarker != null || this.endMarker != null) {
			// The content descriptions carry the marker times, so accessibility services read the
			// current positions.
			this.startMarker.setContentDescription(
					getResources().getText(R.string.start_marker_description) + " "
							+ formatTime(this.mainRegion.start));
			this.endMarker.setContentDescription(
					getResources().getText(R.string.end_marker_description) + " "
							+ formatTime(this.mainRegion.end));
			// The start marker's x is its pixel minus the scroll offset minus the margin: start
			// 500, offset 300 and margin 40 give 160. If the marker would sit fully off the left
			// edge it is hidden with alpha 0 and pinned at x 0. Showing it again goes through a
			// posted task.
			playbackOffset = (this.mainRegion.start - this.mainRegion.offset)
					- this.marginPx;
			if (this.startMarker.getWidth() + playbackOffset >= 0) {
				if (!this.startMarkerVisible) {
					this.handler.postDelayed(this.showStartMarkerTask, 0);
				}
			} else {
				if (this.startMarkerVisible) {
					this.startMarker.setImageAlpha(0);
					this.startMarkerVisible = false;
				}
				playbackOffset = 0;
			}
			// The end marker is placed so its right side lines up with the end, then pushed right
			// by markerOffsetPx: end 900, offset 300, width 80 and offset 40 give 560.
			x = ((this.mainRegion.end - this.mainRegion.offset) - this.endMarker.getWidth())
					+ this.markerOffsetPx;
			if (this.endMarker.getWidth() + x >= 0) {
				if (!this.endMarkerVisible) {
					this.handler.postDelayed(this.showEndMarkerTask, 0);
				}
			} else {
				if (this.endMarkerVisible) {
					this.endMarker.setImageAlpha(0);
					this.endMarkerVisible = false;
				}
				x = 0;
			}
			// Both marker sizes are 40 dp converted to pixels, for example 80 at density 2.0. The
			// negative right and bottom margins let the marker extend past its layout slot.
			int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f,
					getResources().getDisplayMetrics());
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f,
					getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(h, w);
			lp.setMargins(playbackOffset, this.mainWaveform.getMeasuredHeight()
					- this.startMarker.getHeight(), -this.startMarker.getWidth(),
					-this.startMarker.getHeight());
			this.startMarker.setLayoutParams(lp);
			lp = new RelativeLayout.LayoutParams(h, w);
			lp.setMargins(x, this.mainWaveform.getMeasuredHeight()
					- this.endMarker.getHeight(), -this.endMarker.getWidth(),
					-this.endMarker.getHeight());
			this.endMarker.setLayoutParams(lp);
		}
		if (this.activeWaveform == 1) {
			updateLengthLabel();
		}
	}

	/**
	 * Runs only when the selection differs from the last values written to the time fields. The
	 * pixel length is formatted as seconds, parsed back, truncated to whole seconds and shown as
	 * mm:ss: 125.40 s gives 2 minutes and 5 seconds, "02:05". Before the waveform is initialised
	 * formatTime returns "", and the NumberFormatException from parsing it is ignored.
	 */
	public void updateLengthLabel() {
		if (this.mainRegion.start != this.lastStartValue
				|| this.mainRegion.end != this.lastEndValue) {
			try {
				String tinyTime = formatTime(this.mainRegion.end - this.mainRegion.start);
				Double m123 = Double.parseDouble(tinyTime);
				int length = m123.intValue();
				int min = length / 60;
				int sec = length % 60;
				String minS = "";
				if (min < 10) {
					minS += "0";
					minS += min;

				} else {
					minS += min;
				}
				String secS = "";
				if (sec < 10) {
					secS += "0";
					secS += sec;

				} else {
					secS += sec;
				}

				lengthText
						.setText(getString(R.string.time_label_length) + minS + ":" + secS);

			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Sets the active region's scroll goal. It is clamped so the half-screen point does not pass
	 * maxEnd and the goal is not negative. With maxEnd 2000 and screenWidth 1080, a goal of 1800
	 * becomes 1460. While a marker is dragged the call is ignored.
	 */
	public void setScrollOffset(int offsetGoal) {
		if (this.draggingMarker) {
			return;
		}
		SelectionRegion waveformRegion;
		if (this.activeWaveform == 2) {
			this.mainRegion.targetOffset = offsetGoal;
			waveformRegion = this.mainRegion;
			int i = waveformRegion.targetOffset;
			SelectionRegion selectionRegion = this.mainRegion;
			if (i + (this.screenWidth / 2) > selectionRegion.maxEnd) {
				selectionRegion = this.mainRegion;
				selectionRegion.targetOffset = selectionRegion.maxEnd
						- (this.screenWidth / 2);
			}
			if (waveformRegion.targetOffset < 0) {
				this.mainRegion.targetOffset = 0;
			}
		} else if (this.activeWaveform == 1) {
			this.previewRegion.targetOffset = offsetGoal;
			waveformRegion = this.previewRegion;
			int i = waveformRegion.targetOffset;
			SelectionRegion selectionRegion = this.previewRegion;
			if (i + (this.screenWidth / 2) > selectionRegion.maxEnd) {
				selectionRegion = this.previewRegion;
				selectionRegion.targetOffset = selectionRegion.maxEnd
						- (this.screenWidth / 2);
			}
			if (waveformRegion.targetOffset < 0) {
				this.previewRegion.targetOffset = 0;
			}
		}
	}

	/**
	 * Clamps a pixel position to 0 through the active region's maxEnd. For an orientation value
	 * other than 1 or 2 only the lower bound applies.
	 */
	public final int clampPosition(int pos) {
		if (pos < 0) {
			return 0;
		}
		if (this.activeWaveform == 2 && pos > this.mainRegion.maxEnd) {
			pos = this.mainRegion.maxEnd;
		} else if (this.activeWaveform == 1 && pos > this.previewRegion.maxEnd) {
			pos = this.previewRegion.maxEnd;
		}
		return pos;
	}

	/**
	 * Picks the fast-forward and rewind step in seconds from the file's length: 600 for an hour or
	 * more, 300 from 30 minutes, 60 from 5 minutes, otherwise 5. A 2400-second file steps by 300.
	 */
	public final int getSeekStep() {
		int duration = (int) mainWaveform.pixelsToSeconds(mainWaveform.maxPos());
		if (duration / 3600 > 0) {
			return 600;
		}
		if (duration / 1800 > 0) {
			return 300;
		}
		if (duration / 300 > 0) {
			return 60;
		}
		return 5;
	}

	@Override
	public void onClick(View view) {
		SelectionRegion access$6;
		switch (view.getId()) {
			// Fast-forward and rewind move the bound by one seek step in pixels, clamped. Each
			// button handler then rebuilds the preview, redraws, and focuses the marker so
			// onMarkerFocused schedules a delayed refresh.
			case R.id.btn_start_ffd :
				access$6 = this.mainRegion;
				access$6.start = clampPosition(access$6.start
						+ mainWaveform.secondsToPixels((double) getSeekStep()));
				updatePreviewWaveform();
				updateDisplay();
				this.startMarker.requestFocus();
				onMarkerFocused(this.startMarker);
				return;
			case R.id.btn_start_incr :
				access$6 = this.mainRegion;
				if (access$6.start < this.mainRegion.end) {
					access$6 = this.mainRegion;
					access$6.start = clampPosition(access$6.start
							+ mainWaveform.secondsToPixels(1.0));
					// Fine steps work on the text field: BigDecimal adds 0.01 exactly, so "12.34"
					// becomes "12.35" without binary rounding. The bound is then recomputed in
					// pixels from that text.
					this.startText.setText(
							new BigDecimal(this.startText.getText().toString())
									.add(new BigDecimal("0.01")).toString());
					this.mainRegion.start = this.mainWaveform
							.secondsToPixels(Double.parseDouble(this.startText.getText().toString()));
					updatePreviewWaveform();
					updateDisplay();
					this.startMarker.requestFocus();
					onMarkerFocused(this.startMarker);
					return;
				}
				return;
			case R.id.btn_start_decr :
				// Decrements happen only while start is above 0. For the end, increments require
				// end below maxEnd and decrements require end above start.
				if (this.mainRegion.start > 0) {
					this.startText.setText(
							new BigDecimal(this.startText.getText().toString())
									.subtract(new BigDecimal("0.01")).toString());
					this.mainRegion.start = this.mainWaveform
							.secondsToPixels(Double.parseDouble(this.startText.getText().toString()));
					updatePreviewWaveform();
					updateDisplay();
					this.startMarker.requestFocus();
					onMarkerFocused(this.startMarker);
					return;
				}
				return;
			case R.id.btn_start_rew :
				access$6 = this.mainRegion;
				access$6.start = clampPosition(access$6.start
						- mainWaveform.secondsToPixels((double) getSeekStep()));
				updatePreviewWaveform();
				updateDisplay();
				this.startMarker.requestFocus();
				onMarkerFocused(this.startMarker);
				return;
			case R.id.btn_end_ffd :
				access$6 = this.mainRegion;
				access$6.setEndPosition(clampPosition(access$6.end
						+ mainWaveform.secondsToPixels((double) getSeekStep())));
				// playEndMsec follows the new end, so a running playback stops there.
				this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.end);
				updatePreviewWaveform();
				updateDisplay();
				this.endMarker.requestFocus();
				onMarkerFocused(this.endMarker);
				return;
			case R.id.btn_end_incr :
				access$6 = this.mainRegion;
				if (access$6.end < this.mainRegion.maxEnd) {
					this.endText.setText(
							new BigDecimal(this.endText.getText().toString())
									.add(new BigDecimal("0.01")).toString());
					this.mainRegion
							.setEndPosition(this.mainWaveform
									.secondsToPixels(Double.parseDouble(this.endText.getText().toString())));
					updatePreviewWaveform();
					updateDisplay();
					this.startMarker.requestFocus();
					onMarkerFocused(this.startMarker);
					return;
				}
				return;
			case R.id.btn_end_decr :
				access$6 = this.mainRegion;
				if (access$6.end > this.mainRegion.start) {
					this.endText.setText(
							new BigDecimal(this.endText.getText().toString())
									.subtract(new BigDecimal("0.01")).toString());
					this.mainRegion
							.setEndPosition(this.mainWaveform
									.secondsToPixels(Double.parseDouble(this.endText.getText().toString())));
					updatePreviewWaveform();
					updateDisplay();
					this.startMarker.requestFocus();
					onMarkerFocused(this.startMarker);
					return;
				}
				return;
			case R.id.btn_end_rew :
				access$6 = this.mainRegion;
				access$6.setEndPosition(clampPosition(access$6.end
						- mainWaveform.secondsToPixels((double) getSeekStep())));
				this.playEndMsec = this.mainWaveform.pixelsToMillisecs(this.mainRegion.end);
				updatePreviewWaveform();
				updateDisplay();
				this.endMarker.requestFocus();
				onMarkerFocused(this.endMarker);
				return;
			case R.id.btn_zoom_out :
				if (this.activeWaveform == 2) {
					this.mainRegion.zoomOut();
					return;
				} else if (this.activeWaveform == 1) {
					this.previewRegion.zoomOut();
					// The label shows the zoom level plus one, so level 0 reads as 1.
					this.zoomText.setText(getString(R.string.label_zomm_level)
							+ (this.previewWaveform.getZoomLevel() + 1) + getString(R.string.x));
					return;
				} else {
					return;
				}
			case R.id.btn_zoom_in :
				if (this.activeWaveform == 2) {
					this.mainRegion.zoomIn();
					return;
				} else if (this.activeWaveform == 1) {
					this.previewRegion.zoomIn();
					this.zoomText.setText(getString(R.string.label_zomm_level)
							+ (this.previewWaveform.getZoomLevel() + 1) + getString(R.string.x));
					return;
				} else {
					return;
				}
			default :
				return;
		}
	}

	/**
	 * End of a key-driven marker move: clears the scrolling flag and redraws.
	 */
	@Override
	public void onKeyReleased() {
		userScrolling = false;
		updateDisplay();

	}

	/**
	 * Resolves a media uri to its file path through the DATA column. It returns null when no row
	 * comes back or any exception is thrown, and the cursor is closed in every case.
	 */
	public final String getPathFromUri(Uri songUri) {
		{

			String[] projection = {MediaStore.Audio.Media.DATA};
			Cursor cursor = null;
			try {
				cursor = RingtoneApplication.instance.getContentResolver().query(songUri,
						projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	@Override
	public void onMarkerClicked(MarkerView markerView) {

	}

	/**
	 * Reloads the preview view with only the span between the main selection's start and end. The
	 * preview region is reset to 0 through screenWidth, with its maximum taken from the reloaded
	 * view.
	 */
	public final void updatePreviewWaveform() {
		if (previewWaveform != null) {
			previewWaveform.setSoundFile(soundFile, mainRegion.start, mainRegion.end);
			previewRegion.start = 0;
			previewRegion.setEndPosition(screenWidth);
			previewRegion.maxEnd = previewWaveform.getEnd();
		}
	}

	/**
	 * dx is compared with the press coordinate saved in onMarkerPressed. Dragging the start marker
	 * moves the whole selection: pressed at 200 with start 300 and end 600, moving to 250 gives
	 * start 350 and end 650, with the end capped at maxEnd. Dragging the end marker moves only the
	 * end, kept between start and maxEnd. The preview bounds are mapped through seconds.
	 */
	@Override
	public void onMarkerMoved(MarkerView markerView, float dx) {
		float x = dx - dragStartX;
		if (markerView == startMarker) {
			mainRegion.start = clampPosition((int) (dragStartStart + x));
			mainRegion.setEndPosition((int) (dragStartEnd + x));
			if (mainRegion.end > mainRegion.maxEnd) {
				mainRegion.setEndPosition(mainRegion.maxEnd);
			}
			if (previewWaveform != null) {
				previewRegion.start = clampPosition(
						previewWaveform.secondsToPixels(mainWaveform.pixelsToSeconds(mainRegion.start)));
				previewRegion.setEndPosition(clampPosition(previewWaveform
						.secondsToPixels(mainWaveform.pixelsToSeconds(mainRegion.end))));
			}

		} else {
			mainRegion.setEndPosition((int) (dragStartEnd + x));
			if (mainRegion.end < mainRegion.start) {
				mainRegion.setEndPosition(mainRegion.start);
			}
			if (mainRegion.end > mainRegion.maxEnd) {
				mainRegion.setEndPosition(mainRegion.maxEnd);
			}

			if (previewWaveform != null) {
				previewRegion.setEndPosition(clampPosition(
						previewWaveform.secondsToPixels(mainWaveform.pixelsToSeconds(mainRegion.end))));
				if (previewRegion.end < previewRegion.start) {
					previewRegion.setEndPosition(previewRegion.start);
				}
			}

		}
		if (activeWaveform == 1) {
			updatePreviewWaveform();
		}
		updateDisplay();

	}

	/**
	 * Records the drag baseline. The draggingMarker flag stops updateDisplay and setScrollOffset
	 * from scrolling during the drag.
	 */
	@Override
	public void onMarkerPressed(MarkerView markerView, float dx) {
		draggingMarker = true;
		dragStartX = dx;
		dragStartStart = mainRegion.start;
		dragStartEnd = mainRegion.end;
	}

	@Override
	public void onMarkerReleased(MarkerView markerView) {
		draggingMarker = false;
	}

	@Override
	public void onRedraw() {

	}

	/**
	 * Installs a decoded file. It is stored in the fragment for reuse after recreation, gains are
	 * computed for the screen width, both views are loaded, and scroll, fling and drag state are
	 * reset.
	 */
	public final void onSoundFileLoaded(SoundFile soundFile) {
		this.dataFragment.soundFile = soundFile;
		this.soundFile = soundFile;
		this.soundFile.computeGains(-1, -1, this.screenWidth);
		this.mainWaveform.setSoundFile(this.soundFile, -1, -1);
		this.mainWaveform.recomputeHeights(this.density);
		this.mainRegion.maxEnd = this.mainWaveform.maxPos();

		if (this.previewWaveform != null) {
			this.previewWaveform.setSoundFile(this.soundFile, -1, -1);
			this.previewWaveform.recomputeHeights(this.density);
			this.previewRegion.maxEnd = this.previewWaveform.maxPos();
			this.previewRegion.offset = 0;
			this.previewRegion.targetOffset = 0;
		}
		this.lastEndValue = -1;
		this.lastStartValue = -1;
		this.draggingMarker = false;
		this.mainRegion.offset = 0;
		this.mainRegion.targetOffset = 0;
		this.flingVelocity = 0;
		// If either saved bound is -1, the whole file is selected, with the main end still capped
		// at screenWidth. Otherwise the saved seconds are converted to pixels at the current
		// scale.
		if (this.savedStart == -1.0 || this.savedEnd == -1.0) {
			this.mainRegion.start = 0;
			this.mainRegion.setEndPosition(this.mainRegion.maxEnd);
			if (this.previewWaveform != null) {
				this.previewRegion.start = 0;
				this.previewRegion.setEndPosition(this.screenWidth);
			}

		} else {
			this.mainRegion.setEndPosition(this.mainWaveform.secondsToPixels(this.savedEnd));
			this.mainRegion.start = this.mainWaveform.secondsToPixels(this.savedStart);
			if (this.previewWaveform != null) {
				updatePreviewWaveform();
			}
		}
		// Info line with file type, sample rate, bitrate and total duration, for example "MP3,
		// 44100Hz, 128kbps, 183.42 seconds".
		this.infoString = this.soundFile.fileType + ", " + this.soundFile.sampleRate + getString(
				R.string.hz) + ", " + soundFile.bitrate + getString(
				R.string.kbps) + ", " + formatTime(this.mainRegion.maxEnd) + " " + getResources()
				.getString(R.string.time_seconds).toLowerCase();
		if (this.infoText != null) {
			this.infoText.setText(this.infoString);
		}
		updateDisplay();
		dismissProgressDialog();
	}

	/**
	 * Follow-up after a save, using the uri and path that saveToMediaStore left in the fragment.
	 * Music just shows a toast and finishes. Alarm and notification ask whether to make the file
	 * the default. A ringtone opens AfterSaveDialog.
	 */
	public final void showSavedDialog() {
		final Uri uri = this.dataFragment.uri;
		final String fileName = this.dataFragment.fileName;
		if (this.saveType == 0) {
			Toast.makeText(getBaseContext(),
					R.string.dialog_msg_saved, Toast.LENGTH_SHORT).show();
			finish();
		} else if (this.saveType == 2 || this.saveType == 1) {
			int msgId;
			if (this.saveType == 2) {
				msgId = R.string.dialog_msg_saved_make_default_notif;
			} else {
				msgId = R.string.dialog_msg_saved_make_default_alarm;
			}
			AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setTitle(R.string.dialog_success);
			mDialogBuilder.setMessage(msgId);
			mDialogBuilder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					int i;
					// Any save type other than 2 reaching this dialog is an alarm.
					if (AudioEditorActivity.this.saveType != 2) {
						i = RingtoneManager.TYPE_ALARM;
					} else {
						i = RingtoneManager.TYPE_NOTIFICATION;
					}
					RingtoneManager.setActualDefaultRingtoneUri(AudioEditorActivity.this.getBaseContext(),
							i, uri);
					AudioEditorActivity.this.finish();
				}
			});
			mDialogBuilder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AudioEditorActivity.this.finish();
				}
			});
			mDialogBuilder.setCancelable(false);
			mDialogBuilder.show();
		} else {
			// AfterSaveDialog reports the choice through this Message. The handler switches on
			// arg1, matched against the dialog's button ids.
			Message message = Message.obtain(new Handler() {
				@Override
				public void handleMessage(Message response) {
					switch (response.arg1) {
						case R.id.button_choose_contact :
							assignContact(AudioEditorActivity.this, uri);
							break;
						case R.id.button_do_nothing :
							finish();
							break;
						case R.id.button_make_default :
							RingtoneManager.setActualDefaultRingtoneUri(AudioEditorActivity.this.getBaseContext(),
									RingtoneManager.TYPE_RINGTONE, uri);
							Toast.makeText(AudioEditorActivity.this.getBaseContext(),
									R.string.dialog_msg_default_ringtone_changed,
									Toast.LENGTH_SHORT).show();
							AudioEditorActivity.this.finish();
							break;
						default :
							break;
					}
				}
			});
			final AfterSaveDialog afDialog = new AfterSaveDialog(AudioEditorActivity.this, message);
			afDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					if (config.hasLayoutDirection())
						afDialog.getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
				}
			});
			afDialog.show();
		}
	}

	/**
	 * Without contacts permission, the uri and path are kept in the fragment so the permission
	 * callback (code 244) can open the contact picker later. The picker gets the media uri.
	 */
	public static void assignContact(AudioEditorActivity activity, Uri uri) {
		if (!activity.checkContactsPermission(true)) {
			String path = uri.getPath();
			activity.dataFragment.uri = uri;
			activity.dataFragment.fileName = path;
		} else {
			Intent intent = new Intent(activity, ChooseContactActivity.class);
			intent.putExtra(AppConstants.getInstance().songUriKey, uri.toString());
			activity.startActivity(intent);
		}
	}

	/**
	 * Dismisses the loading dialog and, unless the activity is finishing, shows an error whose OK
	 * button runs AudioEditorExitListener.
	 */
	public static void showLoadError(AudioEditorActivity activity) {
		activity.dismissProgressDialog();
		if (!activity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.error));
			builder.setMessage(activity.getString(R.string.error_open_file));
			builder.setCancelable(true);
			builder.setPositiveButton(activity.getResources().getString(R.string.button_ok), new AudioEditorExitListener(activity));
			PathBuilder.showDialog(builder.create());
		}
	}

	public static void onSoundFileLoadedFor(AudioEditorActivity activity, SoundFile soundFile) {
		activity.onSoundFileLoaded(soundFile);
	}

	public static int clampPositionFor(AudioEditorActivity activity, int pos) {
		return activity.clampPosition(pos);
	}

	// Converts a time in seconds to a frame index of the loaded sound file, rounded to the nearest frame.
	public static int secondsToFrames(AudioEditorActivity activity, double seconds) {
		SoundFile soundFile = activity.soundFile;
		return (int) (seconds * 1.0 * soundFile.sampleRate / soundFile.getScaledNumFrames() + 0.5);
	}

	/**
	 * Starts decoding filePath. The progress throttle is reset, a full-screen ad is scheduled 7
	 * seconds later, and a loading dialog is shown whose button interrupts the loader and
	 * finishes. The loader runs at priority 10, the highest Java thread priority.
	 */
	public final void startLoading() {
		this.lastProgressUpdate = System.currentTimeMillis();
		if (this.mainWaveform != null) {
			this.mainWaveform.postDelayed(new Runnable() {
				@Override
				public void run() {
					AudioEditorActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AudioEditorActivity.super.scheduleFullScreenAd();
						}
					});
				}
			}, 7000);
		}
		showProgressDialog(
				getResources().getString(R.string.progress_dialog_loading), 1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (AudioEditorActivity.this.loadThread != null) {
							AudioEditorActivity.this.loadThread.interrupt();
							AudioEditorActivity.this.loadThread = null;
						}
						AudioEditorActivity.this.finish();
					}
				});
		this.loadThread = new SoundLoadThread(this.filePath);
		this.loadThread.setPriority(10);
		this.loadThread.start();
		// Pins the requested orientation for the length of the load. The load thread's completion
		// runnable releases it.
		int or = getResources().getConfiguration().orientation;
		if (or == 1) {
			setRequestedOrientation(1);
		} else if (or == 2) {
			setRequestedOrientation(0);
		}
	}

	/**
	 * When the file's directory is writable, playback stops and a FileSaveDialog offers a name:
	 * the library title, or the file name without extension. Its Message returns the chosen name
	 * in obj and the save type in arg1. The handler records saveType, shows a saving dialog and
	 * starts AudioSaveThread. Without write access, SD-card access is requested instead.
	 */
	public final void saveAudio() {
		if (MediaFileUtils.canWriteDirectory(filePath)) {
			stopPlayback();
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message response) {
					CharSequence newFileName = (CharSequence) response.obj;
					saveType = response.arg1;
					showTitledProgressDialog(getResources().getString(R.string.progress_dialog_saving));
					saveThread = new AudioSaveThread(AudioEditorActivity.this, newFileName);
					saveThread.start();
				}
			};
			Message message = Message.obtain(handler);
			Dialog dlg;
			MediaEntity entity = RingtoneApplication.instance.library.findTrackByPath(filePath);
			if (entity != null) {
				dlg = new FileSaveDialog(AudioEditorActivity.this, getResources(), entity.title, message);
			} else {
				String oldFileName = TrackLoader.getFileNameWithoutExt(filePath, ".");
				dlg = new FileSaveDialog(AudioEditorActivity.this, getResources(), oldFileName, message);
			}
			dlg.show();
		} else {
			requestSdCardAccess();
		}
	}

	/**
	 * Picks the output directory from saveType and keeps only the letters and digits of the name,
	 * so "My Tone!" becomes "MyTone". Up to 100 candidates are tried: no suffix first, then 1 to
	 * 99 before mKind. The first path that cannot be opened for reading is returned, so with mKind
	 * ".m4a", "MyTone1.m4a" is used when "MyTone.m4a" exists. If all 100 open, null is returned.
	 */
	public static String buildOutputPath(AudioEditorActivity activity, CharSequence newFileKindName, String mKind) {
		String outPath = null;
		AppSettings settings = activity.config;
		String outPrefix;
		if (activity.saveType == 1) {
			outPrefix = settings.getStoragePath("alarm_path");
		} else if (activity.saveType == 2) {
			outPrefix = settings.getStoragePath("notif_path");
		} else if (activity.saveType != 3) {
			outPrefix = settings.getStoragePath("music_path");
		} else {
			outPrefix = settings.getStoragePath("ringtone_path");
		}
		String mInternalKindName = "";
		for (int i = 0; i < newFileKindName.length(); i++) {
			if (Character.isLetterOrDigit(newFileKindName.charAt(i))) {
				mInternalKindName = PathBuilder.newBuilder(mInternalKindName)
						.append(newFileKindName.charAt(i)).toString();
			}
		}

		for (int j = 0; j < 100; j++) {
			String parentOutPath;
			if (j > 0) {
				parentOutPath = outPrefix + mInternalKindName + j + mKind;
			} else {
				parentOutPath = PathBuilder.concat(outPrefix, mInternalKindName, mKind);
			}
			try {
				RandomAccessFile t_file = new RandomAccessFile(new File(parentOutPath), "r");
				t_file.close();
			} catch (Exception var10) {
				outPath = parentOutPath;
				break;
			}
		}
		return outPath;
	}

	/**
	 * Modal error with a single OK button that only closes it.
	 */
	public static void showCantSaveError(AudioEditorActivity activity) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(activity);
		dlgBuilder.setTitle(R.string.error);
		dlgBuilder.setMessage(R.string.error_dialog_msg_cant_save_file);
		dlgBuilder.setPositiveButton(R.string.button_ok, null);
		dlgBuilder.setCancelable(false);
		dlgBuilder.show();
	}

	/**
	 * Registers a finished output file. Files of 512 bytes or less are deleted and reported as a
	 * failure. Otherwise it picks a MIME type from the extension, with audio/mpeg as the default,
	 * inserts the file into MediaStore with flags matching saveType, and converts the duration
	 * from seconds to milliseconds, so 30 becomes 30000.
	 */
	public static void saveToMediaStore(final AudioEditorActivity activity, CharSequence newFileName, final String outPath, final int duration) {
		Uri newUri = null;
		Uri contentUri = null;

		File outFile = new File(outPath);
		long len = outFile.length();
		if (len <= 512) {
			outFile.delete();
			showCantSaveError(activity);
			return;
		}
		String msg = "audio/mpeg";

		if (outPath.endsWith(AppConstants.getInstance().mp3Extension)) {
			msg = "audio/mpeg";
		} else if (outPath.endsWith(".m4a")) {
			msg = "audio/mp4a-latm";
		} else if (outPath.endsWith(".wav")) {
			msg = "audio/wav";
		} else if (outPath.endsWith(AppConstants.getInstance().mp3Extension)) {
			msg = "audio/mpeg3";
		} else if (outPath.endsWith(AppConstants.getInstance().webmExtension)) {
			msg = "audio/webm";
		} else if (outPath.endsWith(AppConstants.getInstance().wmaExtension)) {
			msg = "audio/x-ms-wma";
		}
		long duration2 = TimeUnit.SECONDS.toMillis(duration);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, outPath);
		values.put(MediaStore.MediaColumns.TITLE, newFileName.toString());
		values.put(MediaStore.MediaColumns.SIZE, len);
		values.put(MediaStore.MediaColumns.MIME_TYPE, msg);
		values.put(MediaStore.Audio.Media.DURATION, duration2);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, activity.saveType == 3);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, activity.saveType == 2);
		values.put(MediaStore.Audio.Media.IS_ALARM, activity.saveType == 1);
		values.put(MediaStore.Audio.Media.IS_MUSIC, activity.saveType == 0);
		try {
			contentUri = MediaStore.Audio.Media.getContentUriForPath(outPath);
			newUri = RingtoneApplication.instance.getContentResolver().insert(contentUri, values);
		} catch (Exception e) {
			PathBuilder.logMessage(80, "uri: " + contentUri + ", newUri: " + newUri + ", values: " + values + ", err: " + e.getMessage());
		}
		// A failed MediaStore insert aborts for alarm, notification and ringtone saves. A music
		// save continues with a null uri.
		if (newUri == null && activity.saveType != 0) {
			activity.dismissProgressDialog();
			showCantSaveError(activity);
			return;
		}
		long modificationTime = outFile.lastModified();
		// The track id is built from the file's modification time and its path.
		long songId = EntityManager.getInstance().buildId(modificationTime, outPath);


		LocalTrack se = new LocalTrack(songId, newFileName.toString(), outPath);
		se.durationMs = duration2;
		se.album = newFileName.toString();
		// The track's rating encodes the kind: ringtone 1, alarm 2, notification 3, music 0.
		int i = 0;
		if (activity.saveType == 3) {
			i = 1;
		} else if (activity.saveType == 1) {
			i = 2;
		} else if (activity.saveType == 2) {
			i = 3;
		}
		se.rating = i;

		try {
			// The track is inserted through a class looked up by name at run time. Any failure
			// there is ignored and the save still completes.
			final Class<?> audioPlayerItemWrapperClass = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
			final Object audioPlayerItemWrapper = audioPlayerItemWrapperClass.newInstance();
			audioPlayerItemWrapperClass.getDeclaredMethod("insertTrack", LocalTrack.class).invoke(audioPlayerItemWrapper, se);
		} catch (Exception ignored) {
		}

		// The fragment keeps the uri and path for showSavedDialog and the contact flow. The track
		// is returned to the caller under "RET" with RESULT_OK.
		activity.dataFragment.uri = newUri;
		activity.dataFragment.fileName = outPath;
		Intent result = new Intent();
		result.putExtra("RET", se);
		activity.setResult(-1, result);
		activity.dismissProgressDialog();
		// Without write-settings permission the dialog is not shown here; onPermissionGranted
		// shows it for code 234.
		if (activity.checkWriteSettingsPermission()) {
			activity.showSavedDialog();
		}
	}

	@Override
	public String getAdPlacement() {
		return "AE";
	}
}
