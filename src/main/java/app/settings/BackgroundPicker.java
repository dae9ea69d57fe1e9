/*
 * Builds a theme screen where the user picks a background from a horizontal list, with two
 * ImageViews (the background and a preview) showing the current pick. The list holds a
 * custom-image slot (-1, with a file path when a "background" file exists in app files), then a
 * plain-color slot (-2), then ten bundled drawables keyed by resource id. The chosen id lives in
 * ThemeSettings.backgroundImageId. The constructor reads that id to draw the starting state. Each
 * click rewrites the id, redraws both views and refreshes the old and new rows. Colors come from
 * RingtoneApplication.instance.themeConfig.
 */
package app.settings;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ThemeActivity;
import com.mp3.music.player.invenio.reborn.R;

import d.g.b.a.g.a.qd;

import java.io.File;
import java.util.ArrayList;

public class BackgroundPicker {
    public View rootView;
    public ImageView backgroundImage;
    public ImageView backgroundImagePreview;
    public final RecyclerView recyclerView;
    public final BackgroundAdapter adapter;
    public ThemeActivity themeActivity;
    /**
     * Index 0 is the custom slot and index 1 the plain slot, followed by the drawables. Android
     * resource ids are positive, so they cannot collide with the markers -1 and -2.
     */
    public ArrayList<BackgroundItem> matrices = new ArrayList<>();
    public final int[] matrixImages = new int[]{
            R.drawable.background1,
            R.drawable.background2,
            R.drawable.background3,
            R.drawable.background4,
            R.drawable.background5,
            R.drawable.background6,
            R.drawable.background7,
            R.drawable.background8,
            R.drawable.background9,
            R.drawable.background10,
    };

    public BackgroundPicker(final ThemeActivity themeActivity, ViewGroup root) {
        this.themeActivity = themeActivity;

        rootView = LayoutInflater.from(themeActivity).inflate(R.layout.background_picker_view, root, false);
        LinearLayout trackListContainer = rootView.findViewById(R.id.track_list_holder);

        // Adds three sample track rows so the preview shows list content over the background.
        for (int i = 0; i < 3; i++) {
            trackListContainer.addView(LayoutInflater.from(themeActivity).inflate(R.layout.list_track_item_small, trackListContainer, false));
        }

        // The custom slot must be at index 0, because the file check below replaces exactly that
        // position.
        matrices.add(new BackgroundItem(-1, null));
        matrices.add(new BackgroundItem(-2, null));

        for (Integer path : matrixImages) {
            matrices.add(new BackgroundItem(path, null));
        }

        File file = new File(RingtoneApplication.instance.getFilesDir(), "background");
        // The custom slot gets a file path only when the file is present and readable; otherwise
        // its path stays null.
        if (file.exists() && file.canRead()) {
            matrices.set(0, new BackgroundItem(-1, file.getPath()));
        }

        backgroundImage = rootView.findViewById(R.id.background_image);
        backgroundImagePreview = rootView.findViewById(R.id.background_image_preview);

        switch (ThemeSettings.getInstance().backgroundImageId) {
            case -2:
                backgroundImage.setImageDrawable(null);
                backgroundImagePreview.setImageDrawable(null);
                backgroundImage.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                backgroundImagePreview.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                break;

            // A stored -1 with no custom file falls back to the plain color, and -2 is persisted,
            // so later opens start from the plain slot.
            case -1:
                if (matrices.get(0).filePath == null) {
                    backgroundImage.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                    backgroundImagePreview.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                    ThemeSettings.getInstance().setBackgroundImageId(-2);
                } else {
                    backgroundImage.setImageDrawable(null);
                    backgroundImagePreview.setImageDrawable(null);
                    backgroundImage.setImageDrawable(BitmapDrawable.createFromPath(matrices.get(0).filePath));
                    backgroundImagePreview.setImageDrawable(BitmapDrawable.createFromPath(matrices.get(0).filePath));
                }
                break;

            // Any other stored value is treated as a drawable resource id.
            default:
                backgroundImage.setImageResource(ThemeSettings.getInstance().backgroundImageId);
                backgroundImagePreview.setImageResource(ThemeSettings.getInstance().backgroundImageId);
                break;
        }

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(themeActivity, RecyclerView.HORIZONTAL, false));
        adapter = new BackgroundAdapter();
        recyclerView.setAdapter(adapter);

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(R.string.tab_title_albums);
        // The second argument is true only while the tab count is 0, so the Albums tab starts
        // selected and Tracks does not.
        tabLayout.addTab(tab, tabLayout.getTabCount() == 0);
        tab = tabLayout.newTab();
        tab.setText(R.string.tab_title_tracks);
        tabLayout.addTab(tab, tabLayout.getTabCount() == 0);

        // set tint theme
        RelativeLayout appBar = rootView.findViewById(R.id.app_bar);
        appBar.setBackgroundColor(RingtoneApplication.instance.themeConfig.primaryColor);
        for (int i = 0; i < appBar.getChildCount(); i++) {
            // Up to API 21, each child's background gets a SRC_IN color filter in whiteColor, so
            // every child needs a background there. Later versions pass whiteColor as a
            // ColorStateList to ViewCompat.setBackgroundTintList.
            if (Build.VERSION.SDK_INT <= 21) {
                appBar.getChildAt(i).getBackground().setColorFilter(RingtoneApplication.instance.themeConfig.whiteColor, PorterDuff.Mode.SRC_IN);
            } else {
                ViewCompat.setBackgroundTintList(appBar.getChildAt(i), ColorStateList.valueOf(RingtoneApplication.instance.themeConfig.whiteColor));
            }
        }
    }

    /**
     * One adapter instance serves as the click listener for every item view, and the clicked row
     * is found from the view's adapter position.
     */
    public class BackgroundAdapter extends RecyclerView.Adapter implements View.OnClickListener {


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(themeActivity).inflate(R.layout.background_item_list, parent, false);
            view.setOnClickListener(this);
            return new MatrixItemHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((MatrixItemHolder) holder).bind(matrices.get(position));
        }

        @Override
        public int getItemCount() {
            return matrices.size();
        }

        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // NO_POSITION comes back for a view that is no longer bound to an adapter position, so
            // such a click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            BackgroundItem item = matrices.get(position);
            // Draws the pick the same way as the constructor, except that a custom slot without a
            // file keeps -1 as the stored id instead of switching it to -2.
            switch (item.resId) {
                case -2:
                    backgroundImage.setImageDrawable(null);
                    backgroundImagePreview.setImageDrawable(null);
                    backgroundImage.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                    backgroundImagePreview.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                    break;

                case -1:
                    if (item.filePath == null) {
                        backgroundImage.setImageDrawable(null);
                        backgroundImagePreview.setImageDrawable(null);
                        backgroundImage.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                        backgroundImagePreview.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                    } else {
                        backgroundImage.setImageDrawable(BitmapDrawable.createFromPath(item.filePath));
                        backgroundImagePreview.setImageDrawable(BitmapDrawable.createFromPath(item.filePath));
                    }
                    break;

                default:
                    backgroundImage.setImageResource(item.resId);
                    backgroundImagePreview.setImageResource(item.resId);
                    break;
            }

            // Finds the row for the previous choice by matching the stored id. If nothing matches,
            // index 0 is refreshed; a stored -2 gives index 1.
            int oldIndex = 0;
            for (int i = 0; i < matrices.size(); i++) {
                if (ThemeSettings.getInstance().backgroundImageId == matrices.get(i).resId) {
                    oldIndex = i;
                    break;
                }
            }

            // This must follow the scan, which reads the old id. Writing first would make the scan
            // find the new row and leave the old marker visible.
            ThemeSettings.getInstance().setBackgroundImageId(item.resId);
            // notify change
            adapter.notifyItemChanged(oldIndex);
            // When the same row is clicked again, both calls refresh that single row.
            adapter.notifyItemChanged(position);
        }

        public class MatrixItemHolder<T extends BackgroundItem> extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView image;
            public View bottomView;
            public View selectedMarker;

            public MatrixItemHolder(@NonNull View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                bottomView = itemView.findViewById(R.id.bottom_view);
                // The bottom view has its own listener, so taps on it go to this holder's onClick
                // rather than to the adapter's selection handler.
                bottomView.setOnClickListener(this);

                selectedMarker = itemView.findViewById(R.id.holder);
            }

            public void bind(T item) {
                // Draws the tile: the plain slot uses the border color, a custom slot without a
                // file uses the color_tint resource, and a drawable tile uses its resource.
                switch (item.resId) {
                    case -2:
                        image.setBackgroundColor(RingtoneApplication.instance.themeConfig.borderColor);
                        break;

                    case -1:
                        if (item.filePath == null) {
                            image.setBackgroundColor(themeActivity.getResources().getColor(R.color.color_tint));
                        } else {
                            image.setBackground(BitmapDrawable.createFromPath(item.filePath));
                        }
                        break;

                    default:
                        image.setBackgroundResource(item.resId);
                        break;
                }

                // The selection marker shows only on the row whose id equals the stored background
                // id.
                if (item.resId == ThemeSettings.getInstance().backgroundImageId) {
                    selectedMarker.setVisibility(View.VISIBLE);
                } else {
                    selectedMarker.setVisibility(View.GONE);
                }

                // The bottom view appears only on the custom-image slot.
                if (item.resId == -1) {
                    bottomView.setVisibility(View.VISIBLE);
                } else {
                    bottomView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                qd.a(themeActivity);
            }
        }
    }

    /**
     * resId is -1 for the custom slot, -2 for the plain slot, or a drawable resource id; filePath
     * is set only on the custom slot when its file exists.
     */
    public class BackgroundItem {
        public int resId;
        public String filePath;

        public BackgroundItem(int resId, String filePath) {
            this.resId = resId;
            this.filePath = filePath;
        }
    }
}
