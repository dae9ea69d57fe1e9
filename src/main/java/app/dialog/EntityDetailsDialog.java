/*
 * Builds a details popup for a media entity, filling a title, a size line and either track fields
 * (bitrate, modified date, tappable artist and album) or a child item count. All setup happens in
 * the constructor. Afterwards the dialog only reacts to taps. A tap first dismisses it, then
 * either opens the file manager at the track's path or asks the activity to redirect to the stored
 * album or artist id.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.reborn.R;

import app.playback.ui.PlaylistActivity;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.EntityManager;
import common.text.PathBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EntityDetailsDialog extends Dialog implements View.OnClickListener {
    /**
     * Set only when the entity's type is 3. It stays null otherwise, which is also when the file
     * browser button is hidden.
     */
    public LocalTrack track;
    public PlaylistActivity activity;
    public TextView titleView;
    public TextView sizeView;
    public TextView qualityView;
    public TextView dateView;
    /**
     * Each id is copied from the track only when its row is shown and given a listener, so onClick
     * reads only ids that were set.
     */
    public long albumId, artistId;

    public EntityDetailsDialog(PlaylistActivity activity, MediaEntity entity) {
        super(activity);
        this.activity = activity;
        setContentView(RingtoneApplication.instance.themeConfig.isDark() ? R.layout.entity_details_layout_dark : R.layout.entity_details_layout);

        LinearLayout detailsFrame = findViewById(R.id.edd_frame);
        int sWidth = activity.getResources().getDisplayMetrics().widthPixels;
        double sizeX = sWidth;
        // The frame takes 80% of the screen width, e.g. 864 px on a 1080 px wide display.
        detailsFrame.getLayoutParams().width = (int) (sizeX * 0.8);

        titleView = findViewById(R.id.edd_frame_entity_title);
        sizeView = findViewById(R.id.edd_entity_size);
        qualityView = findViewById(R.id.edd_entity_quality);
        dateView = findViewById(R.id.edd_entity_last_modified);
        View trackDataFrame = findViewById(R.id.edd_track_data_frame);

        this.track = entity.type == 3 ? (LocalTrack) entity : null;
        View showInFileBrowser = findViewById(R.id.edd_show_in_filebrowser);
        if (showInFileBrowser != null) showInFileBrowser.setOnClickListener(this);

        titleView.setText(EntityManager.getInstance().getPlaceholderName(activity, entity) + " : " + entity.title);
        // The value from getDuration is treated as a byte count here and is reused below for the
        // bitrate estimate. Zero or negative leaves the size line unset.
        long size = entity.getDuration();
        if (size > 0) {
            String bytes;
            String unit;
            // Above 1 MiB it shows megabytes, above 50 KiB kilobytes, else raw bytes: 2,097,152
            // gives 2.00 MB, 60,000 gives 58.59 KB, and 51,200 stays 51200 B. The decimal
            // separator follows the default locale.
            if (size > 1048576) {
                bytes = String.format("%.02f", ((float) size) / 1048576);
                unit = " MB";
            } else if (size > 51200) {
                bytes = String.format("%.02f", ((float) size) / 1024);
                unit = " KB";
            } else {
                bytes = String.valueOf(size);
                unit = " B";
            }
            sizeView.setText(activity.getString(R.string.size) + " : " + bytes + unit);
        }
        if (track != null) {
            if (track.durationMs > 0) {
                // approximate bitrate in kbps from file size and duration
                int kbps = (int) (size / track.durationMs) * 8000 / 1024;
                // Estimates outside 2 to 1023 hide the quality line.
                if (kbps > 1 && kbps < 1024)
                    qualityView.setText(String.format(activity.getString(R.string.quality), kbps));
                else qualityView.setVisibility(View.GONE);
            } else qualityView.setVisibility(View.GONE);

            if (track.dateModified > 0) {
                SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy HH:mm");
                Date resultdate = new Date(track.dateModified);
                dateView.setText(activity.getString(R.string.date) + " : " + df.format(resultdate));
            } else dateView.setVisibility(View.GONE);

            String artist = track.artist;
            String album = track.sourceId;
            // Counts how many of the artist and album rows were hidden. When both are, the whole
            // track data frame is hidden.
            int toGone = 0;
            TextView artView = trackDataFrame.findViewById(R.id.edd_track_data_artist);
            // The underlined accent-colored text marks the row as tappable; a tap on its holder
            // redirects to the artist.
            if (!MediaStore.UNKNOWN_STRING.equals(artist)) {
                artView.setText(activity.getResources().getString(R.string.placeholder_artist) + " : " + artist);
                artView.setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
                artView.setPaintFlags(artView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                artistId = track.artistId;
                trackDataFrame.findViewById(R.id.edd_track_artist_holder).setOnClickListener(this);
            } else {
                artView.setVisibility(View.GONE);
                toGone++;
            }
            TextView alView = trackDataFrame.findViewById(R.id.edd_track_data_album);
            if (!MediaStore.UNKNOWN_STRING.equals(album)) {
                alView.setText(activity.getResources().getString(R.string.placeholder_album) + " : " + album);
                alView.setTextColor(RingtoneApplication.instance.themeConfig.accentColor);
                alView.setPaintFlags(alView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                albumId = track.albumId;
                trackDataFrame.findViewById(R.id.edd_track_album_holder).setOnClickListener(this);
            } else {
                toGone++;
                alView.setVisibility(View.GONE);
            }
            if (toGone == 2) trackDataFrame.setVisibility(View.GONE);
            else trackDataFrame.findViewById(R.id.edd_delimiter).setBackgroundColor(RingtoneApplication.instance.themeConfig.accentColor);
        } else {
            // A negative child count hides the line, while zero still shows Items : 0.
            if (entity.childCount >= 0)
                qualityView.setText(PathBuilder.begin("Items : ").append(entity.childCount).toString());
            else qualityView.setVisibility(View.GONE);
            if (showInFileBrowser != null) showInFileBrowser.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
            trackDataFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        dismiss();
        switch (view.getId()) {
            case R.id.edd_show_in_filebrowser: {
                Intent intent = new Intent(activity, FileManagerActivity.class);
                // track is non-null here because the button is hidden for entities that are not
                // tracks.
                intent.putExtra(FileManagerActivity.LOCATION_EXTRA_KEY, track.data);
                intent.putExtra(FileManagerActivity.PURPOSE_EXTRA_KEY, FileManagerActivity.PURPOSE_LOCATION);
                activity.startActivity(intent);
                break;
            }
            case R.id.edd_track_album_holder: {
                // The second argument selects the target kind: 0 for the album id, 2 for the
                // artist id.
                activity.returnRedirect(albumId, 0);
                break;
            }
            case R.id.edd_track_artist_holder: {
                activity.returnRedirect(artistId, 2);
                break;
            }
        }
    }
}
