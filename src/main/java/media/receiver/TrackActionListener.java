/*
 * A callback that receives a track together with an int action code.
 */
package media.receiver;

import app.media.info.MediaTrack;

public interface TrackActionListener {
    void onTrackAction(MediaTrack mediaTrack, int i);
}
