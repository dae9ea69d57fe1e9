/*
 * Reads codec details for one file through MusicFileInfoNative and shows them in the activity's
 * deep-track-data panel, posting every view change through runOnUiThread. A result counts only
 * when status is positive and the message is longer than two characters; otherwise the panel is
 * hidden. Both branches look up the panel and its text view on first use and cache them in the
 * activity.
 */
package app.playback.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoNative;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.reborn.R;

public class TrackInfoLoader implements Runnable {
	public final String path;
	public final MusicPlayerActivity activity;

	public TrackInfoLoader(MusicPlayerActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void run() {
		final jni.ConversionResult t = (new MusicFileInfoNative()).getFileCodec(this.path);

		// For example, status 1 with a two-character message still hides the panel.
		if (t.status > 0 && t.message != null && t.message.length() > 2) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TrackInfoLoader.this.activity.deepTrackDataLayout == null) {
						TrackInfoLoader.this.activity.deepTrackDataLayout = (LinearLayout) TrackInfoLoader.this.activity.findViewById(R.id.deep_track_data);
						TrackInfoLoader.this.activity.deepTrackDataText = (TextView) TrackInfoLoader.this.activity.deepTrackDataLayout.findViewById(R.id.deep_track_data_text);
					}

					// The panel is shown even when the track has changed; in that case its text
					// stays as before.
					TrackInfoLoader.this.activity.deepTrackDataLayout.setVisibility(View.VISIBLE);
					// only show the info if the track has not changed meanwhile
					if (TrackInfoLoader.this.path.equals(TrackInfoLoader.this.activity.currentTrack.data)) {
						TrackInfoLoader.this.activity.deepTrackDataText.setText(t.message);
					}

				}
			});
		} else {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TrackInfoLoader.this.activity.deepTrackDataLayout == null) {
						TrackInfoLoader.this.activity.deepTrackDataLayout = (LinearLayout) TrackInfoLoader.this.activity.findViewById(R.id.deep_track_data);
						TrackInfoLoader.this.activity.deepTrackDataText = (TextView) TrackInfoLoader.this.activity.deepTrackDataLayout.findViewById(R.id.deep_track_data_text);
					}

					TrackInfoLoader.this.activity.deepTrackDataLayout.setVisibility(View.GONE);
				}
			});
		}
	}
}
