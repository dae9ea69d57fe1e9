/*
 * Backs the backup selection lists. It builds BackupItem rows from the shared library or from a
 * given child list, binds them as track or container rows, and keeps the activity's
 * selectedEntries in step as rows are tapped. A click toggles a row. A long click on a container
 * opens a BackupEntityView with a new track-mode adapter over that container's children, and both
 * adapters share the same BackupItem objects. Selection is shown by scaling the row's frame down.
 * animateScale tags rows that finish shrinking, and setAllSelected reads that tag to choose which
 * visible rows to animate.
 */
package app.backup.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpContentActivity;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.view.ColoredView;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.EntityList;
import app.dialog.LibrarySyncer;
import app.image.BitmapLoader;
import app.media.info.LocalTrack;
import app.media.info.MediaEntity;
import app.media.info.MediaTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class BackupItemAdapter extends RecyclerView.Adapter<BackupItemAdapter.ItemHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    public ArrayList<BackupItem> items;
    public RecyclerView recyclerView;
    /**
     * 3 makes every row a TrackHolder, and any other value a ContainerHolder, through
     * getItemViewType.
     */
    public int mode;
    public BackUpContentActivity activity;
    public int placeholderRes = -1;
    public int imageType = -1;

    /**
     * activity is assigned before setMode because setMode reads the activity's selectedEntries and
     * requestedPaths while building rows.
     */
    public BackupItemAdapter(int mode, BackUpContentActivity activity) {
        this.activity = activity;
        setMode(mode);
    }

    /**
     * Does not read the library. items is the caller's list itself, so flags changed here also
     * show in the parent container's children. Only modes 0, 1, 2 and 3 set the image type and
     * placeholder. Other modes keep -1.
     */
    public BackupItemAdapter(int mode, ArrayList<BackupItem> trackList, BackUpContentActivity activity) {
        this.activity = activity;
        this.mode = mode;
        this.items = trackList;
        if (mode == 0) {
            this.imageType = 12;
            this.placeholderRes = R.drawable.album_preview;
        } else if (mode == 2) {
            this.imageType = 13;
            this.placeholderRes = R.drawable.artist_preview;
        } else if (mode == 1) {
            this.imageType = 14;
            this.placeholderRes = R.drawable.folder_preview;
        } else if (mode == 3) {
            this.imageType = 10;
            this.placeholderRes = R.drawable.track_preview_small;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on mode, so one adapter never mixes track and container rows.
        // 0 and 1 pick the layout in onCreateViewHolder.
        return mode == 3 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row parts shared by both layouts. bind sets only the title and the position tag, and
     * subclasses fill the lower text. onBindViewHolder null-checks checkMark.
     */
    public abstract class ItemHolder extends RecyclerView.ViewHolder {
        public View frame;
        public TextView upperText;
        public TextView lowerText;
        public ImageView thumbnail;
        public ImageView checkMark;
        public View rootView;


        public ItemHolder(View v) {
            super(v);
            this.rootView = v;
            upperText = (TextView) v.findViewById(R.id.upper_text);
            lowerText = (TextView) v.findViewById(R.id.lower_text);
            thumbnail = (ImageView) v.findViewById(R.id.imTitle);
            checkMark = v.findViewById(R.id.cancel_multicheck);
            frame = v.findViewById(R.id.scalable_list_item_frame);
        }

        public void bind(BackupItem item) {
            upperText.setText(item.entity.title);
            thumbnail.setTag(R.id.position_view_marker, item.position);
        }

        /**
         * Uses the adapter's current placeholderRes and imageType, so these must be set before
         * rows bind. data is the artwork URI for tracks and null for containers. The request
         * carries the entity's position.
         */
        public void loadImage(MediaEntity entity, Uri data) {
            BitmapLoader imageLoader = ImageLoader.getInstance();
            BitmapLoader.LoadRequest request = Objects.requireNonNull(imageLoader).new LoadRequest(thumbnail, activity, entity, placeholderRes, imageType, data);
            request.position = entity.position;
            imageLoader.queue.add(request);
        }
    }

    public class TrackHolder extends ItemHolder {

        public ColoredView addButton;

        public TrackHolder(View v) {
            super(v);
            v.findViewById(R.id.track_format).setVisibility(View.GONE);
            v.findViewById(R.id._settings).setVisibility(View.GONE);
            addButton = (ColoredView) v.findViewById(R.id.add_to_playlist);
            addButton.setBackgroundResource(R.drawable.ic_cloud_done_black_24dp);
        }

        public void bind(BackupItem item) {
            super.bind(item);
            // Casts the entity to LocalTrack, so track-mode rows must hold LocalTrack entities.
            // hasMatch decides whether the cloud icon shows.
            lowerText.setText(((LocalTrack) item.entity).displayName);
            loadImage(item.entity, ((LocalTrack) item.entity).getArtworkUri(false));
            if (item.hasMatch) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    public class ContainerHolder extends ItemHolder {

        public ContainerHolder(View v) {
            super(v);
            v.findViewById(R.id._settings).setVisibility(View.GONE);
        }

        public void bind(BackupItem item) {
            super.bind(item);
            // The lower text stays empty when the container is fully selected or has nothing
            // selected. Otherwise it shows selected over total joined by File.separator, so 2 of 7
            // shows "2/7" on Android.
            if (item.selected || item.selectedCount <= 0) {
                lowerText.setText("");
            } else {
                lowerText.setText(new StringBuilder().append(item.selectedCount).append(File.separator).append(item.children.size()).toString());
            }
            loadImage(item.entity, null);
        }
    }

    /**
     * Loads each container entity's tracks from the library and wraps each track as a child row. A
     * child is marked selected if selectedEntries already holds its track, and marked hasMatch if
     * its data path contains any requested path. The container stores its selected count and
     * counts as selected when every child is, as with 4 of 4. A container with no tracks compares
     * 0 with 0 and so also starts selected.
     */
    private void loadEntities(EntityList<? extends MediaEntity> entityList, LibrarySyncer library) {
        for (MediaEntity entity : entityList) {
            int selectedCount = 0;
            ArrayList<?> loadedItems = library.loadTracks(entity, null);
            ArrayList<BackupItem> children = new ArrayList<>();
            for (MediaTrack track : (ArrayList<MediaTrack>) loadedItems) {
                BackupItem child = new BackupItem(track);
                if (activity.selectedEntries.contains(track)) {
                    child.selected = true;
                    selectedCount++;
                }
                if (activity.requestedPaths != null && !activity.requestedPaths.isEmpty()) {
                    for (String path : activity.requestedPaths) {
                        if (track.data.contains(path)) {
                            child.hasMatch = true;
                        }
                    }
                }
                children.add(child);
            }
            BackupItem container = new BackupItem(entity, children);
            container.selectedCount = selectedCount;
            if (selectedCount == children.size()) {
                container.selected = true;
            }
            this.items.add(container);
        }
    }

    // modes: 0 albums, 1 folders, 2 artists, 3 tracks
    public void setMode(int mode) {
        this.mode = mode;
        LibrarySyncer library = RingtoneApplication.instance.library;
        this.items = new ArrayList<>();
        switch (mode) {
            case 3:
                for (MediaEntity entity : library.tracks) {
                    BackupItem item = new BackupItem(entity);
                    if (activity.selectedEntries.contains(entity)) {
                        item.selected = true;
                    }
                    if (activity.requestedPaths != null && !activity.requestedPaths.isEmpty()) {
                        for (String path : activity.requestedPaths) {
                            if (entity.data.contains(path)) {
                                item.hasMatch = true;
                                // One requested path found in the track's data is enough to set
                                // the flag, so the search stops there.
                                break;
                            }
                        }
                    }
                    this.items.add(item);

                }
                imageType = 10;
                placeholderRes = R.drawable.track_preview_small;
                break;
            case 0:
                loadEntities(library.albums, library);
                imageType = 12;
                placeholderRes = R.drawable.album_preview;

                break;

            case 2:
                loadEntities(library.artists, library);
                imageType = 13;
                placeholderRes = R.drawable.artist_preview;

                break;
            case 1:
                loadEntities(library.folders, library);
                imageType = 14;
                placeholderRes = R.drawable.folder_preview;
                break;
        }


    }

    @Override
    public BackupItemAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keeps the parent because onClick, onLongClick and setAllSelected map views to positions
        // and walk visible children through it. These need at least one holder to have been
        // created first.
        recyclerView = (RecyclerView) parent;
        View v = null;
        // finally runs after the holder is built but before it is returned, attaching this adapter
        // as the click and long-click listener on whichever layout was inflated.
        try {
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_track_item, parent, false);
                return new TrackHolder(v);
            }
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_list_item, parent, false);
            return new ContainerHolder(v);
        } finally {
            if (v != null) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
        }
    }

    @Override
    public void onBindViewHolder(BackupItemAdapter.ItemHolder holder, int position) {
        BackupItem item = items.get(position);
        // Records the position on the item so that toggleItem can call notifyItemChanged for it.
        item.position = position;
        holder.bind(items.get(position));
        // Drops any fill-after scale left on a recycled frame before the new state is applied.
        holder.frame.clearAnimation();
        // A selected row shrinks over 50 ms, and the end of the animation tags it and shows the
        // tinted check. A track, or a container with nothing selected, is untagged and its check
        // is hidden. A partly selected container is drawn like a selected one.
        if (item.selected) {
            animateScale(holder.rootView, 50, 1.0f, 0.8f, 1.0f, 0.8f, 0.5f, 0.5f);
            if (holder.checkMark != null) {
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.checkMark.setColorFilter(RingtoneApplication.instance.themeConfig.accentColor);
            }
        } else if (item.isTrack() || item.selectedCount == 0) {
            holder.rootView.setTag(R.id.multichecked_view_marker, null);
            if (holder.checkMark != null) {
                holder.checkMark.setVisibility(View.GONE);
            }
        } else {
            animateScale(holder.rootView, 50, 1.0f, 0.8f, 1.0f, 0.8f, 0.5f, 0.5f);
            if (holder.checkMark != null) {
                holder.checkMark.setVisibility(View.VISIBLE);
                holder.checkMark.setColorFilter(RingtoneApplication.instance.themeConfig.accentColor);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // getChildAdapterPosition returns -1 for views no longer tied to a position, and the range
        // check ignores them.
        int position = recyclerView.getChildAdapterPosition(view);
        if (position >= 0 && position < this.items.size()) {
            toggleItem(view, this.items.get(position));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        if (position >= 0 && position < this.items.size()) {
            BackupItem item = this.items.get(position);
            // Tracks just toggle. A container opens an overlay whose track-mode adapter wraps
            // item.children directly, so selections made there change this list's rows too.
            if (item.isTrack()) {
                toggleItem(view, this.items.get(position));
            } else {
                activity.contentHolder.setVisibility(View.VISIBLE);
                activity.currentContent = new BackupEntityView(activity, item, new BackupItemAdapter(3, item.children, activity));
                activity.contentHolder.addView(activity.currentContent.root);
            }
        }
        return true;
    }

    /**
     * A row counts as unselected only if its flag is off and no child is selected, so tapping a
     * partly selected container, such as 2 of 5, clears all five instead of filling it. Selecting
     * adds the entities to selectedEntries and shrinks the row. Deselecting removes them and grows
     * the row back. Containers are also redrawn through notifyItemChanged.
     */
    private void toggleItem(View view, BackupItem item) {
        boolean selectedItem = item.selected;
        if (!selectedItem && item.selectedCount <= 0) {
            if (item.isTrack()) {
                item.selected = true;
                activity.selectedEntries.add((LocalTrack) item.entity);
            } else if (item.children != null) {
                for (BackupItem child : item.children) {
                    child.selected = true;
                    activity.selectedEntries.add((LocalTrack) child.entity);
                }
                item.selected = true;
                item.selectedCount = item.children.size();
                notifyItemChanged(item.position);
            }
            animateScale(view, 300, 1.0f, 0.8f, 1.0f, 0.8f, 0.5f, 0.5f);
        } else {
            if (item.isTrack()) {
                item.selected = false;
                activity.selectedEntries.remove(item.entity);
            } else {
                if (item.children != null) {
                    for (BackupItem child : item.children) {
                        child.selected = false;
                        activity.selectedEntries.remove(child.entity);
                    }
                    item.selected = false;
                    item.selectedCount = 0;
                }

                notifyItemChanged(item.position);
            }

            animateScale(view, 300, 0.8f, 1.0f, 0.8f, 1.0f, 0.5f, 0.5f);
        }

        // Either way, the activity refreshes its selection with the toggled item and shows the
        // save button.
        activity.updateSelection(true, item);
        activity.saveButton.setVisibility(View.VISIBLE);

    }

    /**
     * Clears the activity's selectedEntries first. When selecting, it re-adds every track in this
     * adapter's rows, and when deselecting it only clears flags and counts. Visible rows animate
     * only if their tag differs from the target state: untagged rows shrink when selecting and
     * tagged rows grow back when deselecting. Rows off screen take the new state on their next
     * bind.
     */
    public void setAllSelected(boolean selected) {
        int i;
        activity.selectedEntries.clear();
        if (selected) {
            for (BackupItem item : items) {
                if (item.isTrack()) {
                    item.selected = true;
                    activity.selectedEntries.add((LocalTrack) item.entity);
                } else if (item.children != null) {
                    for (BackupItem child : item.children) {
                        child.selected = true;
                        activity.selectedEntries.add((LocalTrack) child.entity);
                    }
                    item.selected = true;
                    item.selectedCount = item.children.size();
                }
            }
        } else {
            for (BackupItem item : items) {
                item.selected = false;
                item.selectedCount = 0;
                if (item.children != null) {
                    for (BackupItem child : item.children) {
                        child.selected = false;
                    }
                }
            }
        }

        for (i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            if (!selected) {
                if (view.getTag(R.id.multichecked_view_marker) != null) {
                    animateScale(view, 300, 0.8f, 1.0f, 0.8f, 1.0f, 0.5f, 0.5f);
                }
            } else if (view.getTag(R.id.multichecked_view_marker) == null) {
                animateScale(view, 300, 1.0f, 0.8f, 1.0f, 0.8f, 0.5f, 0.5f);
            }
        }

        activity.saveButton.setVisibility(View.VISIBLE);

    }

    /**
     * Scales the row's frame from (x1, y1) to (x2, y2) around pivot (px, py), measured relative to
     * the frame, and fillAfter holds the end size. When it ends, a shrink such as 1.0 to 0.8 shows
     * the tinted check and sets the multichecked tag. A grow clears the tag and hides the check.
     */
    private void animateScale(final View view, int time, float x1, final float x2, float y1, final float y2, float px, float py) {
        Animation anim = new ScaleAnimation(
                x1, x2, y1, y2,
                ScaleAnimation.RELATIVE_TO_SELF, px,
                ScaleAnimation.RELATIVE_TO_SELF, py);
        anim.setFillAfter(true);
        anim.setDuration(time);
        view.findViewById(R.id.scalable_list_item_frame).startAnimation(anim);
        anim.setAnimationListener(
                new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        if (x1 > x2) {
                            ImageView checkmark = (ImageView) view.findViewById(R.id.cancel_multicheck);
                            checkmark.setColorFilter(RingtoneApplication.instance.themeConfig.accentColor);
                            checkmark.setVisibility(View.VISIBLE);
                            view.setTag(R.id.multichecked_view_marker, R.id.multichecked_view_marker);
                            return;
                        }
                        view.setTag(R.id.multichecked_view_marker, null);
                        view.findViewById(R.id.cancel_multicheck).setVisibility(View.GONE);
                    }

                }
        );
    }


}
