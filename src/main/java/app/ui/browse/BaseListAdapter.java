/*
 * Base RecyclerView adapter that shows a list of media entities, optionally narrowed by a title
 * filter, and lets the user multi-select items with long presses. Rows come from getCurrentList(),
 * which builds the list lazily through the subclass's createList() and prefers filteredList
 * whenever one is set. A non-null checkedItems means selection mode is on: clicks toggle entities,
 * each toggle shrinks or regrows the row's scalable frame, and the end of that animation sets or
 * clears a view tag that selectAll and clearSelection read. External changes arrive through
 * dispatchAction, which rebuilds the list and then refreshes, notifies or removes rows, posting
 * the work to the RecyclerView while it is computing layout.
 */
package app.ui.browse;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.reborn.R;

import app.dialog.DrawableCycler;
import app.dialog.EntityList;
import app.image.BitmapLoader;
import app.media.info.MediaEntity;
import app.playback.ui.MultiSelectActivity;
import app.ui.menu.FileMenuHandler;
import app.ui.menu.MultiSelectCallback;
import net.galriren.LogBuffer;
import net.galriren.RemoteReporter;

import java.util.Objects;

/**
 * Z only types the list accepted by setList; other fields use wildcard lists. Subclasses must
 * supply createList, initLayout and a concrete ItemViewHolder.
 */
public abstract class BaseListAdapter<Z extends EntityList<? extends MediaEntity>> extends RecyclerView.Adapter<BaseListAdapter.ItemViewHolder> implements View.OnClickListener, View.OnLongClickListener, MultiSelectCallback {
    public int viewMode;
    public int layoutResId;
    public int fallbackLayoutResId;
    public int imageType;
    public int placeholderResId;
    public MultiSelectActivity host;

    public RingtoneApplication app;
    public LinearLayoutManager layoutManager;
    /**
     * Indexed by kind; each bind stores the first fully visible position there, so kind must be a
     * valid index whenever both this array and layoutManager are set.
     */
    public int[] positionCache;
    public int kind;
    public RecyclerView recyclerView;
    /**
     * Null means selection mode is off; onLongClick creates it, and it returns to null when
     * emptied or cleared.
     */
    public EntityList<MediaEntity> checkedItems;
    public EntityList<? extends MediaEntity> list;
    /**
     * When non-null, it replaces list for item count, item ids, binding and click lookups;
     * dispatchAction maps positions into it.
     */
    public EntityList<? extends MediaEntity> filteredList;
    /**
     * Only whether it is above zero reaches the host, as the last argument of bindSelection and
     * updateMultiselect.
     */
    public int multiSelectMode;
    /**
     * Start values are smaller than end values, so animating end to start shrinks a row (checked)
     * and start to end regrows it (unchecked).
     */
    public float startScale;
    public float endScale;
    public float startScaleY;
    public float endScaleY;
    public float pivotX;
    public float pivotY;
    public String name;

    /**
     * initLayout runs before positionCache is assigned, and, by Java rules, before any field
     * initializers of the subclass, so an override cannot rely on either.
     */
    public BaseListAdapter(int newResId, int emptyPlaceholderResId, MultiSelectActivity activity, EntityList listSource, int kind, int[] positions) {
        this.viewMode = 0;
        this.imageType = -1;
        this.placeholderResId = -1;
        this.app = RingtoneApplication.instance;
        this.filteredList = null;
        this.multiSelectMode = -1;
        this.startScale = 0.8f;
        this.endScale = 1.0f;
        this.startScaleY = 0.8f;
        this.endScaleY = 1.0f;
        this.pivotX = 0.5f;
        this.pivotY = 0.5f;
        this.name = getClass().getSimpleName();
        this.kind = kind;
        list = listSource;
        layoutResId = newResId;
        fallbackLayoutResId = emptyPlaceholderResId;
        host = activity;
        initLayout();
        positionCache = positions;
        LogBuffer.getInstance().appendText("  --" + String.valueOf(System.currentTimeMillis()) + "--  ");
    }

    public abstract EntityList<? extends MediaEntity> createList();

    public abstract void initLayout();

    /**
     * Does nothing outside selection mode. Copies every entity of list, not of filteredList, so
     * hidden filtered-out items are selected too.
     */
    @Override
    public void selectAll() {
        if (checkedItems != null) {
            checkedItems.clear();
            for (MediaEntity entity : list) {
                checkedItems.add(entity);
            }
            // Only attached children are animated; rows bound later pick up the checked look in
            // onBindViewHolder. Rows already tagged as checked are skipped so they do not shrink
            // twice.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View childView = recyclerView.getChildAt(i);
                if (childView.getTag(R.id.multichecked_view_marker) == null) {
                    animateScale(childView, 300, endScale, startScale, endScaleY, startScaleY, pivotX, pivotY);
                }
            }
            // A null entity tells the host that the whole set changed rather than one item.
            host.bindSelection(null, checkedItems, multiSelectMode > 0);
        }
    }

    /**
     * Regrows only the children tagged as checked, then leaves selection mode and hides the host's
     * selection bar.
     */
    @Override
    public void clearSelection() {
        if (checkedItems != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View childView = recyclerView.getChildAt(i);
                if (childView.getTag(R.id.multichecked_view_marker) != null) {
                    animateScale(childView, 300, startScale, endScale, startScaleY, endScaleY, pivotX, pivotY);
                }
            }
            checkedItems.clear();
            checkedItems = null;
            host.multiselectControl.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // An active filter wins even when it is empty, so a query with no match shows zero rows.
        if (filteredList != null) {
            return filteredList.size();
        }
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public void onAttached() {
    }

    public void onRecycled() {
    }

    public void resetSelection() {
        clearSelection();
    }

    /**
     * Builds list on first use; getItemCount does not do this, so it reports 0 until something
     * calls this method or setList.
     */
    public EntityList<? extends MediaEntity> getCurrentList() {
        if (list == null) {
            list = createList();
        }
        if (filteredList != null) {
            return filteredList;
        }
        return list;
    }

    @Override
    public void onClick(View clickedView) {
        // The second argument only labels the caller in the error report built by getEntityAt.
        MediaEntity entity = getEntityAt(clickedView, 1);
        if (entity == null) {
            return;
        }
        if (checkedItems == null) {
            host.openContentList(entity);
        } else {
            toggleSelection(clickedView, entity);
        }
    }

    /**
     * Always returns true, so a long press never also fires the click listener.
     */
    @Override
    public boolean onLongClick(View clickedView) {
        MediaEntity entity = getEntityAt(clickedView, 2);
        if (entity == null) {
            return true;
        }
        if (checkedItems == null) {
            checkedItems = new EntityList<>();
        }
        // First pick, or a list that was emptied without being reset: the entity becomes the sole
        // selection.
        if (checkedItems.size() <= 0) {
            checkedItems.add(entity);
            host.bindSelection(entity, checkedItems, multiSelectMode > 0);
        } else if (checkedItems.contains(entity)) {
            checkedItems.remove(entity);
            host.updateMultiselect(entity, checkedItems, multiSelectMode > 0);
            animateScale(clickedView, 300, startScale, endScale, startScaleY, endScaleY, pivotX, pivotY);
            // Removing the last checked entity ends selection mode.
            if (checkedItems.size() == 0) {
                checkedItems = null;
                return true;
            }
            return true;
        } else {
            checkedItems.add(entity);
            host.bindSelection(entity, checkedItems, multiSelectMode > 0);
        }
        animateScale(clickedView, 300, endScale, startScale, endScaleY, startScaleY, pivotX, pivotY);
        return true;
    }

    /**
     * Case-insensitive substring match on title; for example query "LO" becomes "lo" and matches
     * "Hello". Returns null for a null or empty query or a missing list, which applyFilter stores
     * and so clears the filter.
     */
    public EntityList<MediaEntity> filter(String query) {
        EntityList<MediaEntity> result = null;
        if (query != null && query.length() > 0 && this.list != null) {
            String lowerQuery = query.toLowerCase();
            result = new EntityList<>();
            for (int i = 0; i < this.list.size(); i++) {
                if (this.list.get(i).title.toLowerCase().contains(lowerQuery)) {
                    result.add((MediaEntity) this.list.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Default null, so the recovery in getEntityAt drops any filter unless a subclass overrides
     * this.
     */
    public EntityList<MediaEntity> createSecondaryList() {
        return null;
    }

    /**
     * Appends the code as a marker to the shared LogBuffer, then does a full notifyDataSetChanged;
     * most refreshes in this class go through here.
     */
    public void logState(int stateCode) {
        LogBuffer.getInstance().appendText("  >>" + stateCode + "<<  ");
        notifyDataSetChanged();
    }

    public void applyFilter(String query) {
        filteredList = filter(query);
        logState(111111);
    }

    // Falls back to the second layout when inflating the first one runs out of memory.
    public final View inflateItemView(ViewGroup parent) {
        View itemView;
        try {
            itemView = LayoutInflater.from(host).inflate(layoutResId, parent, false);
        } catch (OutOfMemoryError e) {
            // Requests garbage collection before inflating the fallback layout; a second
            // OutOfMemoryError propagates to the caller.
            System.gc();
            itemView = LayoutInflater.from(host).inflate(fallbackLayoutResId, parent, false);
        }
        // The first parent seen becomes the stored RecyclerView; selectAll, clearSelection and
        // getEntityAt dereference it, so they need at least one inflated row.
        if (recyclerView == null) {
            recyclerView = (RecyclerView) parent;
        }
        return itemView;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Records where the list is scrolled each time a row is bound, keyed by this adapter's
        // kind.
        if (positionCache != null && layoutManager != null) {
            int currentKind = kind;
            positionCache[currentKind] = layoutManager.findFirstCompletelyVisibleItemPosition();
        }
        MediaEntity entity = getCurrentList().get(position);
        // The entity keeps its last bound position; loadImage copies it into image requests, and
        // the image view is tagged with the same number.
        entity.position = position;
        if (holder.imageView != null) {
            holder.imageView.setTag(R.id.position_view_marker, new Integer(entity.position));
        }
        holder.bindEntity(entity);
        // Clears any scale left on the frame by a recycled view before the selection look is
        // reapplied.
        holder.frameView.clearAnimation();
        boolean isSelected = checkedItems != null && checkedItems.contains(entity);
        if (isSelected) {
            // A 50 ms shrink re-marks a checked entity when its row is rebound; the animation end
            // sets the checked tag.
            animateScale(holder.rootView, 50, endScale, startScale, endScaleY, startScaleY, pivotX, pivotY);
            if (holder.cancelIcon != null) {
                holder.cancelIcon.setVisibility(View.VISIBLE);
                holder.cancelIcon.setColorFilter(app.themeConfig.accentColor);
            }
            return;
        }
        // Unchecked rows drop the checked tag a recycled view may carry, so selectAll and
        // clearSelection see the right state.
        holder.rootView.setTag(R.id.multichecked_view_marker, null);
        if (holder.cancelIcon != null) {
            holder.cancelIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions past the end of the active list yield -1, the same as RecyclerView.NO_ID.
        if (filteredList == null) {
            if (list != null && list.size() > position) {
                return list.get(position).id;
            }
            return -1L;
        } else if (filteredList.size() <= position) {
            return -1L;
        } else {
            return filteredList.get(position).id;
        }
    }

    /**
     * Needs selection mode on: checkedItems must be non-null, which onClick guarantees before
     * calling.
     */
    public void toggleSelection(View clickedView, MediaEntity entity) {
        if (checkedItems.contains(entity)) {
            checkedItems.remove(entity);
            host.updateMultiselect(entity, checkedItems, multiSelectMode > 0);
            animateScale(clickedView, 300, startScale, endScale, startScaleY, endScaleY, pivotX, pivotY);
            if (checkedItems.size() == 0) {
                checkedItems = null;
                return;
            }
            return;
        }
        checkedItems.add(entity);
        host.bindSelection(entity, checkedItems, multiSelectMode > 0);
        animateScale(clickedView, 300, endScale, startScale, endScaleY, startScaleY, pivotX, pivotY);
    }

    @Override
    public boolean isSelectionMode() {
        return checkedItems != null;
    }

    /**
     * The adapter position may be -1 (RecyclerView.NO_POSITION) or stale, so the lookup can throw.
     * On failure the state is reported remotely with the action code, both lists are rebuilt, a
     * full refresh runs, and null is returned so callers stop.
     */
    public final MediaEntity getEntityAt(View view, int action) {
        int i = recyclerView.getChildAdapterPosition(view);
        try {
            return getCurrentList().get(i);
        } catch (Exception ex) {
            ex.printStackTrace();
            String message = "als : " + (list == null ? "null" : Integer.valueOf(list.size())) + "   fls : " + (filteredList == null ? "null" : Integer.valueOf(filteredList.size())) + "   KIND : " + kind + "   P : " + i + "   THIS : " + name + "   RCC : " + recyclerView.getChildCount() + "   RC : " + recyclerView.getContext() + " (" + recyclerView.getContext().hashCode() + ")   CC : " + host + " (" + host.hashCode() + ")   MCL : " + (checkedItems != null ? Integer.valueOf(checkedItems.size()) : "null") + "   WHO : " + action;
            RemoteReporter reporter = new RemoteReporter();
            reporter.report(24, message);
            list = createList();
            filteredList = createSecondaryList();
            logState(1111118);
            return null;
        }
    }

    public void animateScale(View view, int duration, float startScaleX, float endScaleX, float startScaleY, float endScaleY, float pivotX, float pivotY) {
        // Scales only the inner frame, but the checked tag set on completion goes on the view that
        // was passed in.
        View viewToScale = view.findViewById(R.id.scalable_list_item_frame);
        // Type 1 is Animation.RELATIVE_TO_SELF, so pivots 0.5 and 0.5 scale around the frame's
        // center; fillAfter keeps the final scale after it ends.
        Animation anim = new ScaleAnimation(startScaleX, endScaleX, startScaleY, endScaleY, 1, pivotX, 1, pivotY);
        anim.setFillAfter(true);
        anim.setDuration((long) duration);
        viewToScale.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Shrinking marks the item as checked, growing back clears the mark.
                if (startScaleX > endScaleX) {
                    ImageView cancelIcon = (ImageView) view.findViewById(R.id.cancel_multicheck);
                    cancelIcon.setColorFilter(app.themeConfig.accentColor);
                    cancelIcon.setVisibility(View.VISIBLE);
                    view.setTag(R.id.multichecked_view_marker, new Integer(R.id.multichecked_view_marker));
                    return;
                }
                view.setTag(R.id.multichecked_view_marker, null);
                view.findViewById(R.id.cancel_multicheck).setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Replacing the list always drops the current filter before the full refresh.
     */
    public void setList(int reasonCode, Z newList) {
        LogBuffer.getInstance().appendText("  <<" + reasonCode + ">>  ");
        list = newList;
        filteredList = null;
        notifyDataSetChanged();
    }

    /**
     * Both callbacks forward to dispatchAction with a fixed safeAction of 2000; this one also
     * passes a fixed caller label.
     */
    @Override
    public void onActionSelected(int requestCode, int action, MediaEntity entity) {
        dispatchAction(entity, action, 2000, "0.4444");
    }

    @Override
    public void onEntityAction(MediaEntity entity, int action, String caller) {
        dispatchAction(entity, action, 2000, caller);
    }

    /**
     * Every call is logged first. With a null or empty list, only action -3 continues. Without a
     * RecyclerView, the list is only rebuilt. Otherwise, whenever recyclerView.isComputingLayout()
     * is true, the work is posted to run later on the view's queue instead of running now.
     */
    public void dispatchAction(final MediaEntity entity, int action, int safeAction, String caller) {
        // buffer and builder are the same StringBuilder, because append returns its receiver, so
        // one entry gathers name, time, entity, kind, list size, action, safeAction, child count
        // and caller.
        LogBuffer logBuffer = LogBuffer.getInstance();
        StringBuilder buffer = new StringBuilder();
        buffer.append(name);
        buffer.append(" ");
        buffer.append(System.currentTimeMillis());
        buffer.append("  ent:");
        buffer.append(entity == null ? "null" : entity.id + ":" + entity.type);
        buffer.append("  KIND:");
        buffer.append(kind);
        buffer.append("  LIST_SIZE:");
        StringBuilder builder = buffer.append(list == null ? "null" : Integer.valueOf(list.size()));
        builder.append("  ACTION:");
        builder = builder.append(action);
        builder.append("  ADD:");
        builder = builder.append(safeAction);
        builder.append("  R_SIZE:");
        builder = builder.append(recyclerView != null ? Integer.valueOf(recyclerView.getChildCount()) : "null");
        builder.append("  CALLER:");
        buffer.append(caller);
        logBuffer.appendText(buffer.toString());
        // An empty or missing list ignores every action except -3.
        if ((list == null || list.size() == 0) && action != -3) {
            return;
        }
        // No rows have been inflated yet, so there is nothing to notify: the list is rebuilt twice
        // at most and a full refresh runs only when the result is non-empty.
        if (recyclerView == null) {
            list = createList();
            if (list != null && list.size() > 0) {
                logState(111112);
                return;
            }
            list = createList();
            if (list != null && list.size() > 0) {
                logState(111113);
                return;
            }
            return;
        }
        // Every remaining action works on a freshly rebuilt list, so the index found below comes
        // from the new list, not the one on screen.
        list = createList();
        // Action -10 hands the filtered list, if any, and the main list to the library's swapItems
        // with kind and safeAction, then refreshes everything.
        if (action == -10) {
            if (recyclerView.isComputingLayout()) {
                final int i = safeAction;
                recyclerView.post(new Runnable() {
                    public void run() {
                        if (filteredList != null) {
                            app.library.swapItems(filteredList, kind, i);
                        }
                        app.library.swapItems(list, kind, i);
                        logState(111114);
                    }
                });
                return;
            }
            if (filteredList != null) {
                this.app.library.swapItems(filteredList, kind, safeAction);
            }
            this.app.library.swapItems(list, kind, safeAction);
            logState(111115);
        } else if (action == -1) {
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    public void run() {
                        list = createList();
                        logState(99);
                    }
                });
                return;
            }
            list = createList();
            logState(111117);
        } else if (kind != entity.type) {
        } else {
            int idx = list.indexOf(entity);
            // An entity missing from the rebuilt list is reported with the log entry, and the list
            // is rebuilt again with a full refresh.
            if (idx < 0) {
                String message = " BASE MAIN this:" + buffer.toString();
                new RemoteReporter().report(251, message);
                list = createList();
                logState(111118);
                return;
            }
            int safeIdx = idx;
            if (safeIdx >= 0) {
                // The library-wide tracks list, compared by reference to tell whether this adapter
                // shows that same list.
                final EntityList listRef = RingtoneApplication.instance.library.tracks;
                if (action != -11) {
                    // Actions -6 and -4 behave the same: they redraw one row, at idx without a
                    // filter, at the entity's filtered index with one, and not at all if the
                    // filter hides the entity.
                    if (action == -6) {
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    int filteredIdx;
                                    if (filteredList == null) {
                                        notifyItemChanged(idx);
                                        return;
                                    }
                                    filteredIdx = filteredList.indexOf(entity);
                                    if (filteredIdx >= 0) {
                                        notifyItemChanged(filteredIdx);
                                    }
                                }
                            });
                            return;
                        }
                        if (filteredList == null) {
                            notifyItemChanged(idx);
                            return;
                        }
                        int j = filteredList.indexOf(entity);
                        if (j >= 0) {
                            notifyItemChanged(j);
                            return;
                        }
                        return;
                    } else if (action == -4) {
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    int filteredIdx;
                                    if (filteredList == null) {
                                        notifyItemChanged(idx);
                                        return;
                                    }
                                    filteredIdx = filteredList.indexOf(entity);
                                    if (filteredIdx >= 0) {
                                        notifyItemChanged(filteredIdx);
                                    }
                                }
                            });
                            return;
                        }
                        if (filteredList == null) {
                            notifyItemChanged(idx);
                            return;
                        }
                        int filteredIdx = filteredList.indexOf(entity);
                        if (filteredIdx >= 0) {
                            notifyItemChanged(filteredIdx);
                            return;
                        }
                        return;
                    } else if (action == -3) {
                        if (filteredList == null) {
                            if (recyclerView == null) {
                                notifyItemInserted(idx);
                                return;
                            } else if (recyclerView.isComputingLayout()) {
                                recyclerView.post(new Runnable() {
                                    public void run() {
                                        notifyItemInserted(idx);
                                    }
                                });
                                return;
                            } else {
                                notifyItemInserted(idx);
                            }
                        }
                        return;
                    } else if (action != -2) {
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                public void run() {
                                    logState(1111114);
                                }
                            });
                            return;
                        }
                        logState(1111115);
                        return;
                    }
                }
                // Action -11 on a list other than the library-wide one removes here only;
                // otherwise it reaches the removal below together with -2.
                if (action == -11 && list != listRef) {
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(new Runnable() {
                            public void run() {
                                int filteredIdx;
                                if (list != listRef) {
                                    list.remove(idx);
                                    if (filteredList != null) {
                                        filteredIdx = filteredList.indexOf(entity);
                                        if (filteredList.remove(entity)) {
                                            notifyItemRemoved(filteredIdx);
                                            return;
                                        }
                                        return;
                                    }
                                    notifyItemRemoved(idx);
                                }
                            }
                        });
                    } else if (list != listRef) {
                        list.remove(safeIdx);
                        int idx2;
                        if (filteredList != null) {
                            idx2 = filteredList.indexOf(entity);
                            if (filteredList.remove(entity)) {
                                notifyItemRemoved(idx2);
                            }
                        } else {
                            notifyItemRemoved(safeIdx);
                        }
                    }
                    return;
                }
                // Removal for -2, and for -11 when this list is the library one. When the two
                // lists differ, the entity is also removed from the library tracks. With a filter,
                // the row index is read before removal: for filtered [A, B, C] and entity B it is
                // 1, B is removed, and row 1 is notified.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        public void run() {
                            int filteredIdx;
                            list.remove(idx);
                            if (list != listRef) {
                                listRef.remove(entity);
                            }
                            if (filteredList != null) {
                                filteredIdx = filteredList.indexOf(entity);
                                if (filteredList.remove(entity)) {
                                    notifyItemRemoved(filteredIdx);
                                    return;
                                }
                                return;
                            }
                            notifyItemRemoved(idx);
                        }
                    });
                    return;
                }
                list.remove(safeIdx);
                if (list != listRef) {
                    listRef.remove(entity);
                }
                int idx2;
                if (filteredList != null) {
                    idx2 = filteredList.indexOf(entity);
                    if (filteredList.remove(entity)) {
                        notifyItemRemoved(idx2);
                        return;
                    }
                    return;
                }
                notifyItemRemoved(safeIdx);
                return;
            } else if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    public void run() {
                        logState(1111116);
                    }
                });
            } else {
                logState(1111117);
            }
        }
    }

    /**
     * Inner, not static, so each holder reads the adapter's selection state, host and settings
     * directly.
     */
    public abstract class ItemViewHolder<T extends MediaEntity> extends RecyclerView.ViewHolder {
        public View rootView;
        public View frameView;
        public TextView lowerText;
        public ImageView cancelIcon;
        public View titleBackground;
        public View settingsView;
        public ImageView imageView;
        public TextView upperText;

        public abstract void bindEntity(T t);

        public abstract boolean handlePayload(Object obj, T t);

        /**
         * bindViews is called from this constructor, so an override runs before the subclass's own
         * field initializers.
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            frameView = itemView.findViewById(R.id.scalable_list_item_frame);
            bindViews(itemView);
        }

        public PopupMenu createMenu(View anchorView) {
            PopupMenu menu = new PopupMenu(anchorView.getContext(), anchorView);
            menu.inflate(R.menu.entity_setting_menu);
            return menu;
        }

        public void bindViews(View itemView) {
            // Each lookup returns null when the inflated layout lacks that id, which is why the
            // adapter null-checks cancelIcon, imageView and settingsView.
            cancelIcon = (ImageView) itemView.findViewById(R.id.cancel_multicheck);
            imageView = (ImageView) itemView.findViewById(R.id.imTitle);
            titleBackground = itemView.findViewById(R.id.title_background);
            upperText = (TextView) itemView.findViewById(R.id.upper_text);
            lowerText = (TextView) itemView.findViewById(R.id.lower_text);
            settingsView = itemView.findViewById(R.id._settings);
            if (settingsView != null) {
                settingsView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Climbs three parents from the settings view to reach the list item root,
                        // so this depends on the item layout's nesting depth.
                        View listItemRoot = (View) v.getParent().getParent().getParent();
                        // Outside selection mode the settings view opens the entity menu; inside
                        // it a tap acts like tapping the row.
                        if (checkedItems == null) {
                            MediaEntity tappedEntity = getEntityAt(listItemRoot, 3);
                            if (tappedEntity == null) {
                                return;
                            }
                            PopupMenu menu = createMenu(v);
                            MenuItem titleItem = menu.getMenu().findItem(R.id.menu_title);
                            SpannableString coloredTitle = new SpannableString(host.getResources().getString(R.string.drdown_menu_item_settings_title));
                            // Colors the whole menu title with the theme accent; the span covers
                            // index 0 to the string's length.
                            coloredTitle.setSpan(new ForegroundColorSpan(app.themeConfig.accentColor), 0, coloredTitle.length(), 0);
                            titleItem.setTitle(coloredTitle);
                            menu.setOnMenuItemClickListener(new FileMenuHandler(host, tappedEntity));
                            menu.show();
                            return;
                        }
                        BaseListAdapter.this.onClick(listItemRoot);
                    }
                });
            }
            // The adapter is the click and long-click listener for every row, so selection logic
            // stays in one place.
            itemView.setOnClickListener(BaseListAdapter.this);
            itemView.setOnLongClickListener(BaseListAdapter.this);
        }

        /**
         * 8 is View.GONE, which fades the image out over 100 ms; any other value fades it in. The
         * animation is attached before the visibility change so it plays with it.
         */
        public void setBadgeVisibility(int visibility) {
            Animation anim;
            if (visibility == 8) {
                anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(100);
                anim.setInterpolator(new AccelerateInterpolator());
            } else {
                anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(100);
                anim.setInterpolator(new AccelerateInterpolator());
            }
            imageView.setAnimation(anim);
            imageView.setVisibility(visibility);
        }

        /**
         * The request carries the adapter's placeholder and image type and the entity's last bound
         * position, and is queued on the shared loader's queue instead of loading here.
         */
        public void loadImage(MediaEntity entity, Uri uri) {
            BitmapLoader imageLoader = ImageLoader.getInstance();
            BitmapLoader.LoadRequest request = Objects.requireNonNull(imageLoader).new LoadRequest(imageView, host, entity, placeholderResId, imageType, uri);
            request.position = entity.position;
            imageLoader.queue.add(request);
        }

        /**
         * With a cycler, it is paused and pointed at this holder's title background and image
         * view; the drawable, when given, is set as the title background either way.
         */
        public void applyBackground(DrawableCycler cycler, Drawable drawable) {
            if (cycler != null) {
                cycler.pause(true);
                View hidden = titleBackground;
                ImageView visible = imageView;
                View old = cycler.imageView;
                cycler.imageView = hidden;
                cycler.overlayView = visible;
            }
            if (drawable != null) {
                titleBackground.setBackground(drawable);
            }
        }
    }
}
