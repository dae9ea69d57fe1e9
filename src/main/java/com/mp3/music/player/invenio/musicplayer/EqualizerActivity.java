/*
 * Shows and edits the audio effects held by the playback service: equalizer, bass boost,
 * virtualizer, preset reverb and loudness enhancer. onCreate checks that the controller is bound
 * and has a media player, inflates the layout, wires the five on/off switches to onClick and runs
 * one setup method per effect. Each setup reads the live effect from RingtoneApplication's
 * controller, fills its controls, and attaches listeners that push slider or spinner values into
 * the effect, into config and into its SharedPreferences. The equalizer's band seek bars are built
 * at runtime with the band index as their view id, which applyBandLevels and applyPreset rely on
 * to find them again. Any change sets bit 1 of changeFlags, which onBackPressed hands to the
 * backup task, and onDestroy releases every effect whose switch is off.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.music.player.invenio.MusicService;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.view.ColoredTextView;
import com.mp3.music.player.invenio.musicplayer.view.CustomSeekBar;
import com.mp3.music.player.invenio.reborn.R;

import app.player.BaseApplication.PlaybackController;
import app.backup2.BackupManager2;
import app.playback.ui.EqualizerSpinnerListener;
import media.receiver.TrackActionListener;
import app.media.info.MediaTrack;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Serves as the click listener of all five effect switches, and as a TrackActionListener from
 * onResume until onPause.
 */
public class EqualizerActivity extends NeedPermissionActivity implements View.OnClickListener, TrackActionListener {
    /**
     * Assigned in onCreate only when the service is bound and storage permission is granted; on
     * the error layout they stay null, and onDestroy's try block absorbs the resulting exception.
     */
    public Switch equalizerSwitch;
    public Switch bassBoostSwitch;
    public Switch loudnessSwitch;
    public Switch virtualizerSwitch;
    public Switch reverbSwitch;

    /**
     * Each holder is looked up lazily the first time its setup method runs, then shown or hidden
     * as the effect is present or switched on or off.
     */
    public View equalizerHolder;
    public View bassBoostHolder;
    public View loudnessHolder;
    public View virtualizerHolder;
    public View reverbHolder;

    /**
     * Assigned in setupEqualizer before any band bar exists, and read by the band listeners to
     * move the selection to the manual entry.
     */
    public Spinner presetSpinner;
    public Spinner reverbSpinner;
    public LinearLayout presetHolder;
    /**
     * Position of the manual entry appended after the equalizer's own presets, so it equals the
     * preset count: with 5 presets it is 5.
     */
    public int manualPresetIndex;

    /**
     * Set by a band listener when a drag moves the spinner away from a named preset;
     * applyBandLevels reads it to copy the equalizer's levels into config instead of restoring
     * saved ones, then clears it.
     */
    public boolean manualChange;
    /**
     * Once the high-gain dialog is confirmed, gains above 1000 are applied without asking again
     * for as long as this activity lives.
     */
    public boolean loudnessWarningAccepted = false;
    /**
     * Gain held while the warning dialog is open; -1 means nothing is pending. Only gains above
     * 1000 are ever held, and any positive value makes the loudness listener ignore slider moves
     * until a dialog button resets it.
     */
    public int pendingLoudnessGain = -1;
    /**
     * Bit 1 is set by every switch click and control change; a nonzero value at back press starts
     * a backup with these flags.
     */
    public int changeFlags = 0;

    /**
     * Static entry to refresh; the delayed runnable posted in onCreate calls it.
     */
    public static void refreshSettings(EqualizerActivity context) {
        context.refresh();
    }

    /**
     * Static entry to applyBandLevels for callers that hold only the activity.
     */
    public static void bindBandLevels(EqualizerActivity context) {
        context.applyBandLevels();
    }

    /**
     * Sets every effect's controls up again from what the service holds now, in the same order as
     * onCreate.
     */
    public final void refresh() {
        setupLoudnessEnhancer();
        setupBassBoost();
        setupVirtualizer();
        setupReverb();
        setupEqualizer();
    }

    /**
     * Needs setupEqualizer to have built the band bars first, since each bar is found by its band
     * index used as view id; a missing bar would make setProgress throw.
     */
    public final void applyBandLevels() {
        Equalizer equalizer = RingtoneApplication.instance.controller.getEqualizer();
        if (equalizer == null) {
            return;
        }
        short bands = equalizer.getNumberOfBands();
        final short minEqualizer = equalizer.getBandLevelRange()[0];
        final short maxEqualizer = equalizer.getBandLevelRange()[1];

        // A bar's progress is the level minus the range minimum: with a range of -1500 to 1500
        // millibels, a saved level of 300 gives progress 1800.
        for (short i = 0; i < bands; i++) {
            SeekBar seekBar = findViewById(i);

            // Restore path: the level saved under "band"+i wins, with the equalizer's current
            // level as fallback, and it is applied to both the bar and the effect.
            if (!manualChange) {
                int soundBandLevel = config.getBandLevel(i, equalizer.getBandLevel(i));
                seekBar.setProgress(soundBandLevel - minEqualizer);
                equalizer.setBandLevel(i, (short) soundBandLevel);
            } else {
                seekBar.setProgress(equalizer.getBandLevel(i) - minEqualizer);
                config.setInt("band" + i, equalizer.getBandLevel(i));
            }
        }

        // Cleared so that the next call restores from config again.
        manualChange = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only a change made on this screen triggers a backup, and the accumulated flags are
        // passed on as they are.
        if (changeFlags > 0) {
            BackupManager2.INSTANCE.runBackupTask(changeFlags);
        }
    }

    /**
     * Shows the loudness slider when the service has an enhancer and wires its listener; progress
     * is the target gain in millibels divided by 20, so a gain of 1000 shows 50.
     */
    public final void setupLoudnessEnhancer() {
        if (loudnessHolder == null) {
            loudnessHolder = findViewById(R.id.loudness_enhancer_holder);
        }

        // LoudnessEnhancer needs API 19, so older devices get the switch off and a not-available
        // note, and nothing else is set up.
        if (Build.VERSION.SDK_INT < 19) {
            loudnessSwitch.setChecked(false);
            View le_not_available = findViewById(R.id.le_not_available);
            le_not_available.setVisibility(View.VISIBLE);
            return;
        }

        LoudnessEnhancer enhancer = RingtoneApplication.instance.controller.getLoudnessEnhancer(false);

        if (enhancer != null) {
            loudnessSwitch.setChecked(true);
            loudnessHolder.setVisibility(View.VISIBLE);

            SeekBar seekBar = findViewById(R.id.le_progress);

            // A layout direction stored in config overrides the locale's direction for this
            // slider; every slider on the screen repeats this block.
            if (config.hasLayoutDirection()) {
                seekBar.setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            } else {
                seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            }

            seekBar.setVisibility(View.VISIBLE);

            // getTargetGain is read a second time if the first read throws; only a second failure
            // shows the toast, and the slider then keeps its earlier progress.
            try {
                seekBar.setProgress((int) (enhancer.getTargetGain() / 20));
            } catch (Exception ex) {
                try {
                    seekBar.setProgress((int) (enhancer.getTargetGain() / 20));
                } catch (Exception ex5) {
                    Toast.makeText(EqualizerActivity.this, getResources().getString(R.string.equalizer_loudness_enhanser_failed), Toast.LENGTH_LONG).show();
                }
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // A positive pending gain means the warning dialog is still open, so moves are
                    // ignored until it is answered.
                    if (pendingLoudnessGain > 0) {
                        return;
                    }

                    LoudnessEnhancer enhancer = application.controller.getLoudnessEnhancer(false);

                    if (enhancer == null) {
                        return;
                    }

                    changeFlags |= 1;

                    if (Build.VERSION.SDK_INT >= 19) {
                        // Each slider step is 20 millibels: progress 60 asks for 1200.
                        final int newGain = i * 20;

                        // Gains above 1000 millibels need confirmation once; the requested gain is
                        // held in pendingLoudnessGain and the enhancer is not touched until OK is
                        // pressed.
                        if (!loudnessWarningAccepted && newGain > 1000) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EqualizerActivity.this);
                            alertDialogBuilder.setTitle(R.string.equalizer_loudness_enhancer_warning);

                            alertDialogBuilder
                                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancel leaves the enhancer at its previous gain and
                                            // clears the pending value so that the listener reacts
                                            // to the slider again.
                                            loudnessWarningAccepted = false;
                                            pendingLoudnessGain = -1;
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loudnessWarningAccepted = true;

                                            // Applies the held gain as the direct path below does:
                                            // the current enhancer first, then, if every reduced
                                            // value was rejected, an enhancer fetched with true.
                                            if (pendingLoudnessGain > 0) {
                                                LoudnessEnhancer enhancer = application.controller.getLoudnessEnhancer(false);
                                                int result = setLoudnessGainSafely(EqualizerActivity.this, enhancer, pendingLoudnessGain, 2);

                                                if (result < 0) {
                                                    enhancer = application.controller.getLoudnessEnhancer(true);
                                                    result = setLoudnessGainSafely(EqualizerActivity.this, enhancer, pendingLoudnessGain, 2);
                                                }

                                                // Only a successful set is persisted, under
                                                // "le_gain" and in config.loudnessGain.
                                                if (result > 0) {
                                                    SharedPreferences.Editor editor = config.preferences.edit();
                                                    editor.putInt("le_gain", pendingLoudnessGain);
                                                    editor.apply();
                                                    config.loudnessGain = pendingLoudnessGain;
                                                }
                                            }

                                            pendingLoudnessGain = -1;
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                            // Assigned after show(): the buttons run later on the UI thread, so
                            // they see this value.
                            pendingLoudnessGain = newGain;
                            return;
                        }

                        // Below the threshold, or after acceptance, the gain goes straight to the
                        // enhancer; a -1 result triggers one more attempt on an enhancer fetched
                        // with true.
                        int result = setLoudnessGainSafely(EqualizerActivity.this, enhancer, newGain, 2);

                        if (result < 0) {
                            enhancer = application.controller.getLoudnessEnhancer(true);
                            result = setLoudnessGainSafely(EqualizerActivity.this, enhancer, newGain, 2);
                        }

                        if (result > 0) {
                            SharedPreferences.Editor editor = config.preferences.edit();
                            editor.putInt("le_gain", newGain);
                            editor.apply();
                            config.loudnessGain = newGain;
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        } else {
            loudnessSwitch.setChecked(false);
            loudnessHolder.setVisibility(View.GONE);
        }
    }

    // Divides the gain until the enhancer accepts it; returns 1 on success,
    // -1 if every attempt was rejected.
    public static int setLoudnessGainSafely(EqualizerActivity context, LoudnessEnhancer enhancer, int gain, int divide) {
        // 0 marks that no attempt has been made yet; it keeps the loop going for the first try, so
        // the method returns only 1 or -1.
        int result = 0;

        // With divide 2, a rejected 1200 tries 600, 300, 150, 75, 37 and 18, then reaching 9 ends
        // the loop with -1. A starting gain of 9 or less is tried once, so a slider at zero still
        // sets the enhancer. divide must exceed 1, or the loop never ends or
        // throws.
        while (gain > 9 || result == 0) {
            try {
                enhancer.setTargetGain(gain);
                // The break is what ends the loop on success, since a result of 1 alone would not
                // stop it while gain stays above 9.
                result = 1;
                break;
            } catch (IllegalArgumentException ex) {
                gain = gain / divide;
                result = -1;
            }
        }
        return result;
    }

    /**
     * Shows the bass boost slider when the service has the effect and it supports setting
     * strength; the 0 to 1000 strength is divided by 10 for progress, so 500 shows 50.
     */
    public final void setupBassBoost() {
        if (bassBoostHolder == null) {
            bassBoostHolder = findViewById(R.id.bassboost_layout_layholder);
        }

        BassBoost bassBoost = RingtoneApplication.instance.controller.getBassBoost();
        if (bassBoost != null) {
            bassBoostHolder.setVisibility(View.VISIBLE);
            SeekBar seekBar = findViewById(R.id.bb_progress);
            if (bassBoost.getStrengthSupported()) {
                bassBoostSwitch.setChecked(true);
                seekBar.setVisibility(View.VISIBLE);

                if (config.hasLayoutDirection()) {
                    seekBar.setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                } else {
                    seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                }

                seekBar.setProgress(bassBoost.getRoundedStrength() / 10);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // The flag is set before the null check, so a move marks the screen
                        // changed even when the effect is gone.
                        changeFlags |= 1;

                        BassBoost bassBoost = RingtoneApplication.instance.controller.getBassBoost();
                        if (bassBoost == null || !bassBoost.getStrengthSupported()) {
                            return;
                        }

                        // Progress back to strength: 50 gives 500, which is applied, kept in
                        // config and saved under "bbs".
                        short strength = (short) (i * 10);
                        bassBoost.setStrength(strength);
                        config.bassBoostStrength = strength;
                        SharedPreferences.Editor editor = config.preferences.edit();
                        editor.putInt("bbs", strength);
                        editor.apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } else {
                // Without strength support the holder stays visible with a not-available note, and
                // the switch keeps whatever state it had.
                View bb_not_available = findViewById(R.id.bb_not_available);
                bb_not_available.setVisibility(View.VISIBLE);
            }
        } else {
            bassBoostSwitch.setChecked(false);
            bassBoostHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Works like setupBassBoost for the virtualizer: strength divided by 10 for progress, and
     * moves persisted under "vrs".
     */
    public final void setupVirtualizer() {
        if (virtualizerHolder == null) {
            virtualizerHolder = findViewById(R.id.virtualizer_holder);
        }

        Virtualizer virtualizer = RingtoneApplication.instance.controller.getVirtualizer();
        if (virtualizer != null) {
            virtualizerHolder.setVisibility(View.VISIBLE);
            if (virtualizer.getStrengthSupported()) {
                virtualizerSwitch.setChecked(true);
                SeekBar seekBar = findViewById(R.id.vr_progress);
                seekBar.setVisibility(View.VISIBLE);

                if (config.hasLayoutDirection()) {
                    seekBar.setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                } else {
                    seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                }

                seekBar.setProgress(virtualizer.getRoundedStrength() / 10);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        changeFlags |= 1;
                        Virtualizer virtualizer = RingtoneApplication.instance.controller.getVirtualizer();

                        if (virtualizer == null || !virtualizer.getStrengthSupported()) {
                            return;
                        }

                        // Progress 30 gives strength 300.
                        short strength = (short) (i * 10);
                        virtualizer.setStrength(strength);
                        config.virtualizerStrength = strength;
                        SharedPreferences.Editor editor = config.preferences.edit();
                        editor.putInt("vrs", strength);
                        editor.apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            } else {
                View vr_not_available = findViewById(R.id.vr_not_available);
                vr_not_available.setVisibility(View.VISIBLE);
            }
        } else {
            virtualizerSwitch.setChecked(false);
            virtualizerHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Static entry to applyPreset for callers that hold only the activity.
     */
    public static void applyPresetFor(EqualizerActivity context, int preset) {
        context.applyPreset(preset);
    }

    /**
     * Loads a built-in preset into the equalizer and moves each band bar to match; nothing is
     * written to config here.
     */
    public final void applyPreset(int preset) {
        Equalizer equalizer = RingtoneApplication.instance.controller.getEqualizer();
        if (equalizer == null) {
            return;
        }

        equalizer.usePreset((short) preset);

        short bands = equalizer.getNumberOfBands();
        short minEqualizer = equalizer.getBandLevelRange()[0];
        for (short i = 0; i < bands; i++) {
            // These setProgress calls do not come from the user, so the band listeners return at
            // once and the spinner stays on the preset.
            SeekBar seekBar = findViewById(i);
            seekBar.setProgress(equalizer.getBandLevel(i) - minEqualizer);
        }
    }

    /**
     * Rebuilds one label row and one bar row per band, then builds the preset spinner and applies
     * either the saved preset or the saved band levels.
     */
    public final void setupEqualizer() {
        if (equalizerHolder == null) {
            equalizerHolder = findViewById(R.id.equalizer_holder);
        }

        final Equalizer equalizer = RingtoneApplication.instance.controller.getEqualizer();
        if (equalizer != null) {
            equalizerSwitch.setChecked(true);
            // Removes rows from an earlier call, so refresh or toggling the switch does not stack
            // duplicate bars.
            presetHolder.removeAllViews();
            short bands = equalizer.getNumberOfBands();
            final short minEqualizer = equalizer.getBandLevelRange()[0];
            final short maxEqualizer = equalizer.getBandLevelRange()[1];

            for (short i = 0; i < bands; i++) {
                final short band = i;

                TextView freqTextView = new ColoredTextView(EqualizerActivity.this);
                freqTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                // Center frequency comes in milliHertz; 60000 divided by 1000 shows 60 with the hz
                // string.
                freqTextView.setText((equalizer.getCenterFreq(band) / 1000) + " " + getString(R.string.hz));
                presetHolder.addView(freqTextView);

                LinearLayout row = new LinearLayout(EqualizerActivity.this);
                row.setOrientation(LinearLayout.HORIZONTAL);

                TextView minDbTextView = new ColoredTextView(EqualizerActivity.this);
                minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Range ends are in millibels; -1500 divided by 100 shows -15 with the db string.
                minDbTextView.setText((minEqualizer / 100) + " " + getString(R.string.db));

                TextView maxDbTextView = new ColoredTextView(EqualizerActivity.this);
                maxDbTextView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                maxDbTextView.setText((maxEqualizer / 100) + " " + getString(R.string.db));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;

                // The band index doubles as the seek bar's view id
                SeekBar seekBar = new CustomSeekBar(EqualizerActivity.this);
                seekBar.setId(band);
                seekBar.setLayoutParams(params);

                final short fband = band;

                // The bar runs from 0 to the width of the range, e.g. 3000 for -1500 to 1500,
                // because progress cannot go below zero.
                seekBar.setMax(maxEqualizer - minEqualizer);
                final int level = equalizer.getBandLevel(band);
                seekBar.setProgress(level);

                if (config.hasLayoutDirection()) {
                    seekBar.setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
                } else {
                    seekBar.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Ignores programmatic moves from applyPreset and applyBandLevels, so only
                        // a drag can switch the spinner to manual or write config.
                        if (!b) {
                            return;
                        }

                        // Dragging a band while a named preset is selected sets manualChange first
                        // and then moves the spinner to the manual entry.
                        int selIndex = presetSpinner.getSelectedItemPosition();
                        if (selIndex != manualPresetIndex) {
                            manualChange = true;
                            presetSpinner.setSelection(manualPresetIndex);
                        }

                        Equalizer equalizer = RingtoneApplication.instance.controller.getEqualizer();
                        if (equalizer != null) {
                            // Progress back to level: progress 1800 with a minimum of -1500 sets
                            // 300 millibels, also saved under "band"+fband.
                            equalizer.setBandLevel(fband, (short) (minEqualizer + i));
                            config.setInt("band" + fband, (short) (i + minEqualizer));
                            changeFlags |= 1;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                row.addView(minDbTextView);
                row.addView(seekBar);
                row.addView(maxDbTextView);

                presetHolder.addView(row);

                // Inside the loop, so an equalizer reporting zero bands leaves the holder's
                // visibility as it was.
                equalizerHolder.setVisibility(View.VISIBLE);
            }

            // The effect is fetched again, and the presets are built only if it still exists.
            final Equalizer equalizerForPreset = RingtoneApplication.instance.controller.getEqualizer();
            if (equalizerForPreset != null) { //Setup presets
                presetSpinner = findViewById(R.id.spinner);
                ArrayList<String> presetNames = new ArrayList<>();
                ArrayAdapter<String> presetSpinnerAdapter = new ArrayAdapter<>(this,
                        R.layout.spinner_item, presetNames);
                presetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                for (short i = 0; i < equalizerForPreset.getNumberOfPresets(); i++) {
                    presetNames.add(equalizerForPreset.getPresetName(i));
                }

                // The manual entry always comes last, after the equalizer's own presets.
                presetNames.add(getString(R.string.equalizer_preset_name_manual));
                manualPresetIndex = presetNames.size() - 1;

                presetSpinner.setAdapter(presetSpinnerAdapter);

                // An eqPreset of -1 stands for manual and restores the saved band levels; any
                // other value is applied as the equalizer's preset index.
                int preset = config.eqPreset;
                if (preset == -1) {
                    presetSpinner.setSelection(manualPresetIndex);
                    applyBandLevels();
                } else {
                    presetSpinner.setSelection(preset);
                    applyPreset(preset);
                }

                // The listener is attached after the initial selection has been set.
                presetSpinner.setOnItemSelectedListener(new EqualizerSpinnerListener(this, presetNames));
            }
        } else {
            equalizerHolder.setVisibility(View.GONE);
            equalizerSwitch.setChecked(false);
        }
    }

    /**
     * Fills the reverb spinner with the ReverbPreset names; the selected position is passed to
     * setPreset unchanged, so enum order decides which preset each name selects.
     */
    public final void setupReverb() {
        if (reverbHolder == null) {
            reverbHolder = findViewById(R.id.reverb_holder);
        }

        PresetReverb presetReverb = RingtoneApplication.instance.controller.getPresetReverb();
        if (presetReverb != null) {
            reverbSwitch.setChecked(true);
            reverbHolder.setVisibility(View.VISIBLE);
            reverbSpinner = findViewById(R.id.reverb_spinner);
            ArrayList<String> presetNames = new ArrayList<>();

            for (ReverbPreset reverbPreset : ReverbPreset.values()) {
                presetNames.add(reverbPreset.name());
            }

            ArrayAdapter<String> presetSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item,
                    presetNames);
            presetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reverbSpinner.setAdapter(presetSpinnerAdapter);
            // The saved position is restored before the listener is attached.
            reverbSpinner.setSelection(config.reverbPreset);

            reverbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changeFlags |= 1;

                    PresetReverb presetReverb = RingtoneApplication.instance.controller.getPresetReverb();
                    if (presetReverb == null) {
                        return;
                    }

                    // The choice is saved in config and under "rbp" before the preset is applied
                    // to the effect.
                    config.reverbPreset = i;
                    SharedPreferences.Editor editor = config.preferences.edit();
                    editor.putInt("rbp", i);
                    editor.apply();
                    presetReverb.setPreset((short) i);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            reverbSwitch.setChecked(false);
            reverbHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing more once launching is set. Otherwise the effects are set up only when the
     * service is bound and has a media player; if not, the error layout is shown and no effect is
     * touched.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (launching) {
            return;
        }

        setTheme(RingtoneApplication.instance.getThemeNoActionBar());

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (config.hasLayoutDirection()) {
            getWindow().getDecorView().setLayoutDirection(config.isRightToLeft() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        PlaybackController controller = RingtoneApplication.instance.controller;
        // Binding alone is not enough: the service must also hold a media player.
        boolean boundStatus = controller.ensureBound();
        boundStatus = boundStatus && controller.service.mediaPlayer != null;

        if (boundStatus) {
            setContentView(R.layout.equalizer_layout);

            // Without storage permission the activity releases and finishes before any control is
            // built.
            if (!checkStoragePermission(false)) {
                releaseAndFinish();
            } else {
                // The switches are looked up before the setup calls, because each setup calls
                // setChecked on its switch.
                presetHolder = findViewById(R.id.equalizer_preset_holder);
                equalizerSwitch = findViewById(R.id.eq_on_off);
                equalizerSwitch.setOnClickListener(this);
                bassBoostSwitch = findViewById(R.id.bb_on_off);
                bassBoostSwitch.setOnClickListener(this);
                loudnessSwitch = findViewById(R.id.le_on_off);
                loudnessSwitch.setOnClickListener(this);
                reverbSwitch = findViewById(R.id.reverb_on_off);
                reverbSwitch.setOnClickListener(this);
                virtualizerSwitch = findViewById(R.id.vr_on_off);
                virtualizerSwitch.setOnClickListener(this);

                // Same order as refresh, so both paths build the controls alike.
                setupLoudnessEnhancer();
                setupBassBoost();
                setupVirtualizer();
                setupReverb();
                setupEqualizer();
            }
        } else {
            setContentView(R.layout.equalizer_error_layout);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(application.themeConfig.primaryDarkColor);
        }

        // presetHolder is set only on the bound and permitted path, so the refresh is posted only
        // there; two seconds later it rebuilds all controls from the service's effects.
        if (presetHolder != null) {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    EqualizerActivity.refreshSettings(EqualizerActivity.this);
                }
            };

            presetHolder.postDelayed(r, 2000);
        }
    }

    /**
     * Each switch saves its new state under its own key (eqc, bbc, lec, rbc, vrc) and in config,
     * then enables the effect and rebuilds or hides its controls; if the service has no such
     * effect the switch is turned back off and false is saved instead.
     */
    @Override
    public void onClick(View view) {
        // Every click counts as a change, even one that is undone below.
        changeFlags |= 1;

        int i = view.getId();
        if (i == R.id.eq_on_off) {
            boolean checked = equalizerSwitch.isChecked();
            SharedPreferences.Editor editor = config.preferences.edit();
            editor.putBoolean("eqc", checked);
            editor.apply();
            config.equalizerEnabled = checked;
            Equalizer equalizer = RingtoneApplication.instance.controller.getEqualizer();
            if (equalizer != null) {
                equalizer.setEnabled(equalizerSwitch.isChecked());
                if (equalizerSwitch.isChecked()) {
                    setupEqualizer();
                } else {
                    equalizerHolder.setVisibility(View.GONE);
                }
            } else {
                View eq_not_available = findViewById(R.id.eq_not_available);
                eq_not_available.setVisibility(View.VISIBLE);
                equalizerSwitch.setChecked(false);
                // Read back after setChecked(false), so the value saved is false.
                boolean unchecked = equalizerSwitch.isChecked();
                SharedPreferences.Editor resetEditor = config.preferences.edit();
                resetEditor.putBoolean("eqc", unchecked);
                resetEditor.apply();
                config.equalizerEnabled = unchecked;
            }
            // Final visibility follows the switch on both branches.
            equalizerHolder.setVisibility(equalizerSwitch.isChecked() ? View.VISIBLE : View.GONE);
        } else if (i == R.id.bb_on_off) {
            boolean checked = bassBoostSwitch.isChecked();
            SharedPreferences.Editor editor = config.preferences.edit();
            editor.putBoolean("bbc", checked);
            editor.apply();
            config.bassBoostEnabled = checked;
            BassBoost bassBoost = RingtoneApplication.instance.controller.getBassBoost();
            if (bassBoost != null) {
                bassBoost.setEnabled(bassBoostSwitch.isChecked());
                if (bassBoostSwitch.isChecked()) {
                    setupBassBoost();
                } else {
                    bassBoostHolder.setVisibility(View.GONE);
                }
            } else {
                bassBoostSwitch.setChecked(false);
                bassBoostHolder.setVisibility(View.GONE);
                boolean unchecked = bassBoostSwitch.isChecked();
                SharedPreferences.Editor resetEditor = config.preferences.edit();
                resetEditor.putBoolean("bbc", unchecked);
                resetEditor.apply();
                config.bassBoostEnabled = unchecked;
            }
        } else if (i == R.id.le_on_off) {
            boolean checked = loudnessSwitch.isChecked();
            SharedPreferences.Editor editor = config.preferences.edit();
            editor.putBoolean("lec", checked);
            editor.apply();
            config.loudnessEnabled = checked;
            LoudnessEnhancer loudnessEnhancer = RingtoneApplication.instance.controller.getLoudnessEnhancer(false);
            if (loudnessEnhancer != null) {
                loudnessEnhancer.setEnabled(loudnessSwitch.isChecked());
                if (loudnessSwitch.isChecked()) {
                    setupLoudnessEnhancer();
                } else {
                    loudnessHolder.setVisibility(View.GONE);
                }
            } else {
                loudnessSwitch.setChecked(false);
                loudnessHolder.setVisibility(View.GONE);
                boolean unchecked = loudnessSwitch.isChecked();
                SharedPreferences.Editor resetEditor = config.preferences.edit();
                resetEditor.putBoolean("lec", unchecked);
                resetEditor.apply();
                config.loudnessEnabled = unchecked;
            }
        } else if (i == R.id.reverb_on_off) {
            // The chained assignment sets config and the local value in one step.
            boolean checked = config.reverbEnabled = reverbSwitch.isChecked();
            SharedPreferences.Editor editor = config.preferences.edit();
            editor.putBoolean("rbc", checked);
            editor.apply();
            PresetReverb presetReverb = RingtoneApplication.instance.controller.getPresetReverb();
            if (presetReverb != null) {
                presetReverb.setEnabled(reverbSwitch.isChecked());
                if (reverbSwitch.isChecked()) {
                    setupReverb();
                } else {
                    reverbHolder.setVisibility(View.GONE);
                }
            } else {
                reverbSwitch.setChecked(false);
                reverbHolder.setVisibility(View.GONE);
                boolean unchecked = config.reverbEnabled = reverbSwitch.isChecked();
                SharedPreferences.Editor resetEditor = config.preferences.edit();
                resetEditor.putBoolean("rbc", unchecked);
                resetEditor.apply();
            }
        } else if (i == R.id.vr_on_off) {
            boolean checked = config.virtualizerEnabled = virtualizerSwitch.isChecked();
            SharedPreferences.Editor editor = config.preferences.edit();
            editor.putBoolean("vrc", checked);
            editor.apply();
            Virtualizer virtualizer = RingtoneApplication.instance.controller.getVirtualizer();
            if (virtualizer != null) {
                virtualizer.setEnabled(virtualizerSwitch.isChecked());
                if (virtualizerSwitch.isChecked()) {
                    setupVirtualizer();
                } else {
                    virtualizerHolder.setVisibility(View.GONE);
                }
            } else {
                virtualizerSwitch.setChecked(false);
                virtualizerHolder.setVisibility(View.GONE);
                boolean unchecked = config.virtualizerEnabled = virtualizerSwitch.isChecked();
                SharedPreferences.Editor resetEditor = config.preferences.edit();
                resetEditor.putBoolean("vrc", unchecked);
                resetEditor.apply();
            }
        }
    }

    /**
     * Releases each effect whose switch is off and nulls the service's field; the try catches the
     * null switches of the error layout along with any failure from release.
     */
    @Override
    public void onDestroy() {
        try {
            PlaybackController controller = RingtoneApplication.instance.controller;

            // The switch is tested first, so the controller is asked to bind only when an effect
            // would be released.
            if (!bassBoostSwitch.isChecked() && controller.ensureBound()) {
                MusicService service = controller.service;
                if (service.bassBoost != null) {
                    service.bassBoost.release();
                    service.bassBoost = null;
                }
            }

            if (!equalizerSwitch.isChecked() && controller.ensureBound()) {
                MusicService service = controller.service;
                if (service.equalizer != null) {
                    service.equalizer.release();
                    service.equalizer = null;
                }
            }

            if (!loudnessSwitch.isChecked() && controller.ensureBound()) {
                MusicService service = controller.service;
                if (service.loudnessEnhancer != null) {
                    service.loudnessEnhancer.release();
                    service.loudnessEnhancer = null;
                }
            }

            if (!reverbSwitch.isChecked() && controller.ensureBound()) {
                MusicService service = controller.service;
                if (service.presetReverb != null) {
                    service.presetReverb.release();
                    service.presetReverb = null;
                }
            }

            if (!virtualizerSwitch.isChecked() && controller.ensureBound()) {
                MusicService service = controller.service;
                if (service.virtualizer != null) {
                    service.virtualizer.release();
                    service.virtualizer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Removed straight from the application's listener set, while onResume adds through the
        // controller.
        HashSet<TrackActionListener> listeners = RingtoneApplication.instance.listeners;
        if (listeners != null) {
            listeners.remove(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        RingtoneApplication.instance.controller.addListener(this);
    }

    @Override
    public void onTrackAction(MediaTrack mediaTrack, int type) {
        // Only type 7 closes the screen; any other type is ignored.
        switch (type) {
            case 7: {
                finish();
            }
            break;
        }
    }

    @Override
    public String getAdPlacement() {
        return "E";
    }

    /**
     * The constructor discards its index, so the spinner position, equal to the ordinal, is what
     * reaches setPreset; the declared order matches 0 to 6.
     */
    public enum ReverbPreset {
        None(0),
        SmallRoom(1),
        MediumRoom(2),
        LargeRoom(3),
        MediumHall(4),
        LargeHall(5),
        Plate(6);

        ReverbPreset(int index) {

        }
    }
}
