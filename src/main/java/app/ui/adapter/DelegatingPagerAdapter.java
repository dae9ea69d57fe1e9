/*
 * Wraps another PagerAdapter and forwards each overridden call, including page creation, state
 * saving and observer registration, to it unchanged, so a pager shows the delegate's pages through
 * this wrapper. The constructor attaches a DelegateChangeObserver to the delegate; when the
 * delegate reports a change or an invalidation, that observer calls notifyChanged, which runs the
 * base-class notification on this wrapper. Observers registered or removed through the wrapper are
 * kept on the delegate, not on this adapter.
 */
package app.ui.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Delegating view pager adapter.
 */
public class DelegatingPagerAdapter extends PagerAdapter {

    /** Delegate adapter. */
    public final PagerAdapter delegate;

    /**
     * Create new instance.
     *
     * @param delegate Delegate adapter.
     */
    public DelegatingPagerAdapter(PagerAdapter delegate) {
        this.delegate = delegate;
        // Registered at construction, so from then on every change the delegate reports is echoed
        // by this wrapper; the observer holds a reference back to this instance.
        delegate.registerDataSetObserver(new DelegateChangeObserver(this));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return delegate.instantiateItem(container, position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        delegate.finishUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Matches registerDataSetObserver, which also places observers on the delegate rather than
        // on this adapter.
        delegate.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public void notifyDataSetChanged() {
        // The delegate notifies its own observers, among them the DelegateChangeObserver, which
        // then calls notifyChanged; a change raised here reaches the delegate's listeners and this
        // wrapper's base-class notification.
        delegate.notifyDataSetChanged();
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    /**
     * Calls the base-class notifyDataSetChanged() rather than this class's override, which would forward to the
     * delegate instead of acting on this adapter.
     */
    public void notifyChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Delegate change observer.
     */
    public static class DelegateChangeObserver extends DataSetObserver {

        /** Owner adapter. */
        public final DelegatingPagerAdapter owner;

        /**
         * Create new instance.
         *
         * @param owner Owner adapter.
         */
        public DelegateChangeObserver(DelegatingPagerAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onChanged() {
            // The owner is final and is null only if the constructor was given null; change events
            // are then dropped.
            if (this.owner != null) {
                this.owner.notifyChanged();
            }
        }

        @Override
        public void onInvalidated() {
            // Invalidation is treated as a plain change and also ends in notifyChanged on the
            // owner.
            this.onChanged();
        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object base) {
        delegate.destroyItem(container, position, base);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object base) {
        delegate.setPrimaryItem(container, position, base);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return delegate.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return delegate.getPageWidth(position);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    @Deprecated
    public void finishUpdate(View container) {
        delegate.finishUpdate(container);
    }

    @Override
    @Deprecated
    public void destroyItem(View container, int position, Object base) {
        delegate.destroyItem(container, position, base);
    }

    @Override
    @Deprecated
    public void startUpdate(View container) {
        delegate.startUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View container, Object base) {
        return delegate.isViewFromObject(container, base);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        delegate.restoreState(state, loader);
    }

    @Override
    public int getItemPosition(Object base) {
        return delegate.getItemPosition(base);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go to the delegate, so they receive the delegate's notifications directly.
        delegate.registerDataSetObserver(observer);
    }
}
