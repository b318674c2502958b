// Stand-in for support-v4's android.support.v4.view.ViewPager (the platform has none): a small
// pager that shows one page of a PagerAdapter at a time. Only the current page and its neighbours
// are instantiated; pages sit side by side and the pager scrolls to the current one, the others are
// kept INVISIBLE while no drag is going on. A horizontal drag past a third of the width, or a fling,
// moves one page and fires onPageSelected. No animations.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /**
         * This stub's ViewPager never calls onPageScrolled or onPageScrollStateChanged. The
         * support library reports drags and settling through them.
         */
        void onPageScrollStateChanged(int state);
    }

    /** An instantiated page: its position and the object the adapter returned for it. */
    private static class Page {
        int position;
        final Object object;

        Page(int position, Object object) {
            this.position = position;
            this.object = object;
        }
    }

    private final List<Page> pages = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener legacyListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int flingDistance;
    private PagerAdapter adapter;
    private int current;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minFlingVelocity = (int) (400 * density);
        flingDistance = (int) (25 * density);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (Page p : pages) {
                adapter.destroyItem(this, p.position, p.object);
            }
            adapter.finishUpdate(this);
            pages.clear();
            removeAllViews();
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored and the jump is always immediate. The support library animates the
     * move when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int old = current;
        current = Math.max(0, Math.min(item, adapter.getCount() - 1));
        populate();
        if (old != current) {
            dispatchPageSelected();
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Deprecated
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        legacyListener = listener;
    }

    private void dispatchPageSelected() {
        if (legacyListener != null) {
            legacyListener.onPageSelected(current);
        }
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPageSelected(current);
        }
    }

    private void dataSetChanged() {
        adapter.startUpdate(this);
        for (Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
            Page p = it.next();
            int position = adapter.getItemPosition(p.object);
            if (position == PagerAdapter.POSITION_NONE) {
                it.remove();
                adapter.destroyItem(this, p.position, p.object);
            } else if (position >= 0) {
                p.position = position;
            }
        }
        int old = current;
        current = Math.max(0, Math.min(current, adapter.getCount() - 1));
        populate();
        if (old != current) {
            dispatchPageSelected();
        }
    }

    /** Keeps exactly the pages current-1..current+1 instantiated. */
    private void populate() {
        // The window of one page on each side is fixed. The support library lets
        // setOffscreenPageLimit widen it, and this stub has no such method.
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (Iterator<Page> it = pages.iterator(); it.hasNext(); ) {
            Page p = it.next();
            if (p.position < current - 1 || p.position > current + 1 || p.position >= count) {
                it.remove();
                adapter.destroyItem(this, p.position, p.object);
            }
        }
        for (int pos = Math.max(0, current - 1); pos <= Math.min(count - 1, current + 1); pos++) {
            if (pageAt(pos) == null) {
                pages.add(new Page(pos, adapter.instantiateItem(this, pos)));
            }
        }
        adapter.finishUpdate(this);
        showCurrentOnly();
        scrollTo(current * getWidth(), 0);
        requestLayout();
    }

    private Page pageAt(int position) {
        for (Page p : pages) {
            if (p.position == position) {
                return p;
            }
        }
        return null;
    }

    private Page pageOf(View child) {
        for (Page p : pages) {
            if (adapter.isViewFromObject(child, p.object)) {
                return p;
            }
        }
        return null;
    }

    private void showCurrentOnly() {
        if (dragging) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page p = pageOf(child);
            if (p != null) {
                // Hiding every page other than the current one while idle is specific to this
                // stub. The support library leaves the visibility of its pages alone.
                child.setVisibility(p.position == current ? VISIBLE : INVISIBLE);
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrentOnly();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Page p = pageOf(child);
            int left = (p == null ? current : p.position) * width;
            child.layout(left, 0, left + width, b - t);
        }
        if (!dragging) {
            scrollTo(current * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackDrag(ev);
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int width = getWidth();
            float x = current * width - (ev.getX() - downX);
            scrollTo((int) Math.max(0, Math.min(x, (adapter.getCount() - 1) * width)), 0);
        }
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setVisibility(VISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    break;
                }
                dragging = false;
                int target = current;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    float velocity = dx * 1000f / Math.max(1, ev.getEventTime() - ev.getDownTime());
                    boolean fling = Math.abs(velocity) > minFlingVelocity && Math.abs(dx) > flingDistance;
                    if (dx < -getWidth() / 3f || (fling && dx < 0)) {
                        target++;
                    } else if (dx > getWidth() / 3f || (fling && dx > 0)) {
                        target--;
                    }
                }
                setCurrentItem(target);
                break;
            default:
                break;
        }
    }
}
