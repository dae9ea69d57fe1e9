package app.ui.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import c.a0.a.a_2;

/**
 * Delegating view pager adapter.
 */
public class DelegatingPagerAdapter extends a_2 {

    /** Delegate adapter. */
    public final a_2 delegate;

    /**
     * Create new instance.
     *
     * @param delegate Delegate adapter.
     */
    public DelegatingPagerAdapter(a_2 delegate) {
        // Assigned before the observer is registered, so a callback that arrives during
        // registration already finds the delegate set.
        this.delegate = delegate;
        // Changes reported by the delegate come back through DelegateChangeObserver to
        // notifyChanged on this adapter.
        delegate.a(new DelegateChangeObserver(this));
    }

    /**
     * This and every override below pass their arguments unchanged to the delegate and return its
     * result; this adapter keeps no state of its own.
     */
    @Override
    public Object a(ViewGroup container, int position) {
        return delegate.a(container, position);
    }

    @Override
    public void b(ViewGroup container) {
        delegate.b(container);
    }

    @Override
    public void c(DataSetObserver observer) {
        delegate.c(observer);
    }

    @Override
    public int d() {
        return delegate.d();
    }

    @Override
    public void e() {
        delegate.e();
    }

    @Override
    public Parcelable f() {
        return delegate.f();
    }

    /**
     * Calls the base-class e() rather than this class's override, which would forward to the
     * delegate instead of acting on this adapter.
     */
    public void notifyChanged() {
        super.e();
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
            // An observer built with a null owner ignores every callback.
            if (this.owner != null) {
                this.owner.notifyChanged();
            }
        }

        @Override
        public void onInvalidated() {
            // Invalidation is handled exactly like a change.
            this.onChanged();
        }

    }

    @Override
    public void a(ViewGroup container, int position, Object base) {
        delegate.a(container, position, base);
    }

    @Override
    public void b(ViewGroup container, int position, Object base) {
        delegate.b(container, position, base);
    }

    @Override
    public CharSequence c(int position) {
        return delegate.c(position);
    }

    @Override
    public float d(int position) {
        return delegate.d(position);
    }

    @Override
    public void a(ViewGroup container) {
        delegate.a(container);
    }

    @Override
    @Deprecated
    public void b(View container) {
        delegate.b(container);
    }

    @Override
    @Deprecated
    public void a(View container, int position, Object base) {
        delegate.a(container, position, base);
    }

    @Override
    @Deprecated
    public void a(View container) {
        delegate.a(container);
    }

    @Override
    public boolean a(View container, Object base) {
        return delegate.a(container, base);
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {
        delegate.a(state, loader);
    }

    @Override
    public int a(Object base) {
        return delegate.a(base);
    }

    @Override
    public void a(DataSetObserver observer) {
        delegate.a(observer);
    }
}
