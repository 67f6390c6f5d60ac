// Stand-in for the SwipeToLoadLayout library, which no registry serves: only the members this app calls.
// A pull down on the target, when it is scrolled to its top, drags the refresh header into view; released
// past the trigger offset it starts a refresh. setLoadingMore(true) lifts the target to show the load-more footer
// below it and starts a load; false puts it back.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private View headerView;
    private View targetView;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private boolean refreshEnabled = true;
    private boolean refreshing;
    private int refreshTriggerOffset;
    private int offset;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    /**
     * Only a Context constructor exists here, unlike the library, which also has AttributeSet
     * constructors for inflating from XML.
     */
    public SwipeToLoadLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRefreshHeaderView(View view) {
        if (headerView != null) removeView(headerView);
        headerView = view;
        addView(view);
    }

    public void setTargetView(View view) {
        if (targetView != null) removeView(targetView);
        targetView = view;
        addView(view);
    }

    public void setLoadMoreFooterView(View view) {
        if (footerView != null) removeView(footerView);
        footerView = view;
        addView(view);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setRefreshTriggerOffset(int px) {
        refreshTriggerOffset = px;
    }

    /** Ignored while refresh is disabled or no header is set, as the library does. */
    public void setRefreshing(boolean refresh) {
        if (!refreshEnabled || headerView == null || refresh == refreshing) return;
        SwipeTrigger trigger = headerView instanceof SwipeTrigger ? (SwipeTrigger) headerView : null;
        refreshing = refresh;
        if (refresh) {
            if (trigger != null) {
                trigger.onPrepare();
                trigger.onMove(triggerOffset(), true, true);
                trigger.onRelease();
            }
            moveTo(triggerOffset());
            if (headerView instanceof SwipeRefreshTrigger) ((SwipeRefreshTrigger) headerView).onRefresh();
            if (refreshListener != null) refreshListener.onRefresh();
        } else {
            if (trigger != null) trigger.onComplete();
            moveTo(0);
            if (trigger != null) trigger.onReset();
        }
    }

    /** Ignored while no footer is set or a refresh shows, as the library does. */
    public void setLoadingMore(boolean loadMore) {
        if (footerView == null || refreshing || loadMore == loadingMore) return;
        SwipeTrigger trigger = footerView instanceof SwipeTrigger ? (SwipeTrigger) footerView : null;
        loadingMore = loadMore;
        if (loadMore) {
            if (trigger != null) {
                trigger.onPrepare();
                trigger.onMove(-footerView.getMeasuredHeight(), true, true);
                trigger.onRelease();
            }
            moveTo(-footerView.getMeasuredHeight());
            if (footerView instanceof SwipeLoadMoreTrigger) ((SwipeLoadMoreTrigger) footerView).onLoadMore();
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        } else {
            if (trigger != null) trigger.onComplete();
            moveTo(0);
            if (trigger != null) trigger.onReset();
        }
    }

    private int triggerOffset() {
        return refreshTriggerOffset > 0 ? refreshTriggerOffset : headerView.getMeasuredHeight();
    }

    /**
     * Moves at once and lays out again, unlike the library, which scrolls to the new offset with
     * an animation.
     */
    private void moveTo(int y) {
        offset = y;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (headerView != null) {
            headerView.layout(left, top + offset - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top + offset);
        }
        if (targetView != null) {
            targetView.layout(left, top + offset, left + targetView.getMeasuredWidth(), top + offset + targetView.getMeasuredHeight());
        }
        if (footerView != null && targetView != null) {
            int bottom = top + offset + targetView.getMeasuredHeight();
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
        }
    }

    /**
     * Only a pull down is caught in this stub; the library can also start a load-more from a pull
     * up at the bottom of the target.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!refreshEnabled || refreshing || loadingMore || headerView == null || targetView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !targetView.canScrollVertically(-1)) {
                    dragging = true;
                    if (headerView instanceof SwipeTrigger) ((SwipeTrigger) headerView).onPrepare();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo((int) Math.max(0, (ev.getY() - downY) / 2));
                if (headerView instanceof SwipeTrigger) ((SwipeTrigger) headerView).onMove(offset, false, false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= triggerOffset()) {
                    setRefreshing(true);
                } else {
                    moveTo(0);
                    if (headerView instanceof SwipeTrigger) ((SwipeTrigger) headerView).onReset();
                }
                return true;
        }
        return true;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
