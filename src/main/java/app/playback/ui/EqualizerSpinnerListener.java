package app.playback.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import app.settings.AppSettings;
import com.mp3.music.player.invenio.musicplayer.EqualizerActivity;

import java.util.ArrayList;

/**
 * Applies the chosen equalizer preset and stores its index.
 */
public class EqualizerSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final EqualizerActivity activity;
    public final ArrayList presetNames;

    public EqualizerSpinnerListener(EqualizerActivity activity, ArrayList presetNames) {
        this.activity = activity;
        this.presetNames = presetNames;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
        // the last item in the spinner is not a preset index and is stored as -1
        if (i == presetNames.size() - 1) {
            EqualizerActivity.bindBandLevels(activity);
            i = -1;
        } else {
            EqualizerActivity.applyPresetFor(activity, i);
        }

        // Sets bit 0 of changeFlags on every selection.
        activity.changeFlags |= 1;
        AppSettings settings = activity.config;
        SharedPreferences.Editor editor = settings.preferences.edit();
        // The stored value and settings.eqPreset hold the same index. With 5 entries,
        // positions 0–3 are stored as-is and position 4 as -1.
        editor.putInt("eqp", i);
        editor.apply();
        settings.eqPreset = i;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
