/*
 * Builds an editable preview of the player screen for one group of theme colors. mode picks the
 * group: 1 is the app bar, tabs and accent; 2 is the text and player background; 3 is a single
 * border color with the swatches hidden. Tapping a swatch loads its color into the picker and sets
 * selectedIndex. Each picker change writes into colors and repaints the matching preview views.
 * Save copies colors into the application's themeConfig, sets theme id 5, saves and recreates the
 * activity.
 */
package app.settings;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.view.ColoredTextView;
import com.mp3.music.player.invenio.musicplayer.view.ColoredView;
import com.mp3.music.player.invenio.musicplayer.view.CustomTabLayout;
import com.mp3.music.player.invenio.musicplayer.view.PlaybackProgressView;
import com.mp3.music.player.invenio.preferences.ColorPickerView;
import com.mp3.music.player.invenio.preferences.ThemeActivity;
import com.mp3.music.player.invenio.reborn.R;
import com.google.android.material.tabs.TabLayout;

import androidx.core.view.ViewCompat;

public class ThemeColorPicker implements ColorPickerView.OnColorChangedListener, View.OnClickListener{

    public ThemeActivity activity;

    /**
     * Which of the three colors the picker is editing. It starts at 0 to match the picker's
     * initial color.
     */
    public int selectedIndex=0;
    public int mode;
    public RelativeLayout appBar;
    public ColoredTextView title;
    public ColoredTextView artist;
    public PlaybackProgressView progressView;
    public ColoredView prevButton;
    public ColoredView playButton;
    public ColoredView nextButton;
    public ColoredView settingsButton;
    public CustomTabLayout tabLayout;
    public LinearLayout playerLayout;
    /**
     * The three tappable previews, in the same order as colors.
     */
    public View[] swatches;
    public final ColorPickerView picker;
    public View root;
    /**
     * The caller's array, edited in place. It needs three entries unless mode is 3, where only
     * index 0 is read.
     */
    public int[] colors;

    public ThemeColorPicker(ThemeActivity activity, ViewGroup parentView, int mode, int[] colors){

        this.activity=activity;
        this.mode=mode;
        this.colors=colors;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // With attachToRoot false, root is not added to parentView here.
        root = inflater.inflate(R.layout.color_picker_view, parentView, false);

        playerLayout = root.findViewById(R.id.player_layout);
        title = root.findViewById(R.id.tvTitle);
        artist = root.findViewById(R.id.tvArtist);
        progressView = root.findViewById(R.id.songProgress);
        prevButton = root.findViewById(R.id.btn_prev);
        playButton = root.findViewById(R.id.btn_play);
        nextButton = root.findViewById(R.id.btn_next);
        settingsButton = root.findViewById(R.id.trackSettings);
        tabLayout = root.findViewById(R.id.tabs);
        setupTabLayout(tabLayout);

        appBar = root.findViewById(R.id.app_bar);
        // The preview starts from the current theme, so colors the user leaves alone show as they
        // are now.
        appBar.setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryColor);
        for(int i=0; i<appBar.getChildCount(); i++){
            // Up to API 21 each child background is tinted with a SRC_IN color filter; above that,
            // a background tint list is used.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                appBar.getChildAt(i).getBackground().setColorFilter(RingtoneApplication.instance.themeConfig.whiteColor, PorterDuff.Mode.SRC_IN);
            }else{
                ViewCompat.setBackgroundTintList(appBar.getChildAt(i),ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.whiteColor));
            }
        }

        swatches =new View[]{
                root.findViewById(R.id.view1),
                root.findViewById(R.id.view2),
                root.findViewById(R.id.view3)
        };

        // Mode 3 edits one color, so the swatches are hidden and selectedIndex stays 0.
        if(mode==3){
            for(int i=0; i<3; i++) {
                swatches[i].setVisibility(View.GONE);
            }
        }else{
            for(int i=0; i<3; i++) {
                swatches[i].setBackgroundColor(colors[i]);
                swatches[i].setOnClickListener(this);
            }
        }
        root.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
        playerLayout.setBackgroundColor(RingtoneApplication.instance.themeConfig.transparentColor);

        picker = root.findViewById(R.id.cpv);
        // Starts on the first color, matching selectedIndex 0.
        picker.setColor(colors[0]);
        picker.setOnColorChangedListener(this);

        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        root.findViewById(R.id.btn_save).setOnClickListener(this);

    }

    @Override
    public void onColorChanged(int color) {

        // Every change is kept in colors, which Save later copies into the theme. The swatch is
        // repainted at once.
        colors[selectedIndex]=color;
        swatches[selectedIndex].setBackgroundColor(color);

        // Each mode repaints only the preview views its colors control. Any index not listed
        // changes only the swatch.
        switch(mode){
            case 1:
                switch (selectedIndex){
                    case 0:
                        tabLayout.setBackgroundColor(color);
                        appBar.setBackgroundColor(color);
                        break;
                    case 1:
                        tabLayout.setSelectedTabIndicatorColor(color);
                        progressView.setProgressColor(color);
                        break;
                    case 2:
                        // Sets the same color for the normal and selected tab text, and tints
                        // every app-bar child the same way as in the constructor.
                        tabLayout.setTabTextColors(ColorStateList.valueOf(color));
                        for(int i=0; i<appBar.getChildCount(); i++){
                            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                                appBar.getChildAt(i).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            }else{
                                ViewCompat.setBackgroundTintList(appBar.getChildAt(i),ColorStateList.valueOf(color));
                            }
                        }
                        break;
                }
                break;

            case 2:

                switch(selectedIndex){
                    case 0:
                        title.setTextColor(color);
                        nextButton.setTintColor(color);
                        playButton.setTintColor(color);
                        prevButton.setTintColor(color);
                        break;
                    case 1:
                        artist.setTextColor(color);
                        settingsButton.setTintColor(color);
                        break;
                    case 2:
                        playerLayout.setBackgroundColor(color);
                        break;
                }
                break;

            case 3:
                root.setBackgroundColor(color);
                break;
        }

    }

    private void setupTabLayout(CustomTabLayout tabLayout) {
        TabLayout.Tab albumsTab = tabLayout.newTab();
        albumsTab.setText(R.string.tab_title_albums);
        // The second argument is true only for the first tab added, so Albums ends up selected.
        tabLayout.addTab(albumsTab, tabLayout.getTabCount() == 0);
        TabLayout.Tab artistsTab = tabLayout.newTab();
        artistsTab.setText(R.string.tab_title_artists);
        tabLayout.addTab(artistsTab, tabLayout.getTabCount() == 0);
        TabLayout.Tab tracksTab = tabLayout.newTab();
        tracksTab.setText(R.string.tab_title_tracks);
        tabLayout.addTab(tracksTab, tabLayout.getTabCount() == 0);
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()){

            case R.id.btn_save:
                switch(mode){
                    case 1:
                        // The dark and light variants are recomputed only when the primary color
                        // actually changed.
                        if(RingtoneApplication.instance.themeConfig.primaryColor != colors[0]){
                            ThemeConfig themeConfig = RingtoneApplication.instance.themeConfig;
                            themeConfig.primaryColor = colors[0];
                            // darker variant of the primary color
                            int opacity = Color.alpha(themeConfig.primaryColor);
                            // The dark variant scales each channel to 80%: channels 51, 102, 204
                            // become 41, 82, 163. Alpha is kept.
                            int red = Math.round(Color.red(themeConfig.primaryColor) * 0.8f);
                            int green = Math.round(Color.green(themeConfig.primaryColor) * 0.8f);
                            int blue = Math.round(Color.blue(themeConfig.primaryColor) * 0.8f);
                            themeConfig.primaryDarkColor = Color.argb(opacity, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
                            // lighter variant of the primary color
                            opacity = Color.alpha(themeConfig.primaryColor);
                            // The light variant adds 204 to each channel and caps it at 255: 51,
                            // 102, 204 all become 255. So any channel of 51 or more ends at 255.
                            red = Math.round(204 + Color.red(themeConfig.primaryColor));
                            green = Math.round(204 + Color.green(themeConfig.primaryColor));
                            blue = Math.round(204 + Color.blue(themeConfig.primaryColor));
                            themeConfig.primaryLightColor = Color.argb(opacity, Math.min(255, red), Math.min(255, green), Math.min(255, blue));
                        }
                        // Accent and white are assigned on every mode-1 save, whether or not they
                        // changed.
                        RingtoneApplication.instance.themeConfig.accentColor = colors[1];
                        RingtoneApplication.instance.themeConfig.whiteColor = colors[2];
                        break;
                    case 2:
                        RingtoneApplication.instance.themeConfig.textPrimaryColor = colors[0];
                        RingtoneApplication.instance.themeConfig.textSecondaryColor = colors[1];
                        RingtoneApplication.instance.themeConfig.transparentColor = colors[2];
                        break;
                    case 3:
                        RingtoneApplication.instance.themeConfig.borderColor = colors[0];
                        break;
                }
                activity.hideContentHolder();
                // Every save, in any mode, sets the theme id to 5 before the colors are saved.
                int themetype = 5;
                if(themetype != activity.themeColors.themeId){
                    activity.themeColors.themeId = themetype;
                }
                activity.themeColors.save();
                // Static, so the flag outlives the recreate call below.
                ThemeActivity.themeChanged=true;
                activity.recreate();
                break;

            // Cancel only hides the holder. Edits already written into colors stay in that array,
            // but themeConfig is left as it was.
            case R.id.btn_cancel:
                activity.hideContentHolder();
                break;

            case R.id.view1:
                picker.setColor(colors[0]);
                selectedIndex=0;
                // The first two swatches always hide the alpha slider.
                picker.setAlphaSliderVisible(false);
                break;

            case R.id.view2:
                picker.setColor( colors[1]);
                picker.setAlphaSliderVisible(false);
                selectedIndex=1;
                break;

            case R.id.view3:

                picker.setColor(colors[2]);
                // Only the third color in mode 2, which fills the player layout background, gets
                // the alpha slider. Every other selection hides it.
                if(mode==2){
                    picker.setAlphaSliderVisible(true);
                }else{
                    picker.setAlphaSliderVisible(false);
                }
                selectedIndex=2;
                break;
        }
    }
}
