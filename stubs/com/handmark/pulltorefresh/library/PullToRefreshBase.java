// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase (Chris
// Banes/handmark, not on Maven Central): a small working pull-to-refresh without animations. A
// vertical LinearLayout holds a header label, the refreshable view and a footer label. Pulling down
// while the view is at its start (or up while at its end) further than 60dp and letting go starts a
// refresh if the mode allows that end; the label shows until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Unlike the library's Mode, this one has no MANUAL_REFRESH_ONLY.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final String RELEASE_LABEL = "松开刷新";
    private static final String REFRESHING_LABEL = "正在加载...";

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int threshold;
    private CharSequence startPullLabel = "下拉刷新";
    private CharSequence endPullLabel = "上拉加载";
    private CharSequence lastUpdatedLabel;
    private TextView shownLabel;
    private CharSequence shownText;
    /**
     * Starts as BOTH in this stub, while the library starts a view that has no mode attribute in
     * PULL_FROM_START.
     */
    private Mode mode = Mode.BOTH;
    private Mode pulling;
    private boolean refreshing;
    private float downX;
    private float downY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * density);
        header = newLabel(context, density);
        footer = newLabel(context, density);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newLabel(Context context, float density) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        int padding = (int) (10 * density);
        label.setPadding(0, padding, 0, padding);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        // Setting one kind of listener keeps the other one here, unlike the library, which clears
        // the other when either is set; callListener then calls only the OnRefreshListener if both
        // are set.
        onRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh from the start (from the end in PULL_FROM_END mode) unless one is running. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            startRefresh(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START, doScroll);
        }
    }

    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            hideLabels();
        }
    }

    /** Sets the texts of both the header and the footer label. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                startPullLabel = pullLabel;
                endPullLabel = pullLabel;
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                lastUpdatedLabel = label;
                if (shownLabel != null) {
                    showLabel(shownLabel, shownText);
                }
            }
        };
    }

    /**
     * Shows the label and calls the listener: at once for a pull, but for setRefreshing(true) only after
     * the caller's code has run, as the library calls it once its scroll to the label is over.
     */
    private void startRefresh(final Mode from, boolean later) {
        refreshing = true;
        showLabel(from == Mode.PULL_FROM_END ? footer : header, REFRESHING_LABEL);
        if (later) {
            new Handler(Looper.getMainLooper()).post(() -> callListener(from));
        } else {
            callListener(from);
        }
    }

    private void callListener(Mode from) {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (from == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void showLabel(TextView label, CharSequence text) {
        hideLabels();
        shownLabel = label;
        shownText = text;
        label.setText(TextUtils.isEmpty(lastUpdatedLabel) ? text : text + "\n" + lastUpdatedLabel);
        label.setVisibility(VISIBLE);
    }

    private void hideLabels() {
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
        shownLabel = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return mode != Mode.DISABLED;
    }

    /** Follows a pull gesture; true while one is going on. */
    private boolean trackPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == null && !refreshing && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(ev.getX() - downX)) {
                    if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
                        pulling = Mode.PULL_FROM_START;
                    } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
                        pulling = Mode.PULL_FROM_END;
                    }
                }
                if (pulling == Mode.PULL_FROM_START) {
                    showLabel(header, dy > threshold ? RELEASE_LABEL : startPullLabel);
                } else if (pulling == Mode.PULL_FROM_END) {
                    showLabel(footer, -dy > threshold ? RELEASE_LABEL : endPullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != null) {
                    Mode from = pulling;
                    pulling = null;
                    hideLabels();
                    boolean far = (from == Mode.PULL_FROM_START ? dy : -dy) > threshold;
                    if (far && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(from, false);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return pulling != null;
    }
}
