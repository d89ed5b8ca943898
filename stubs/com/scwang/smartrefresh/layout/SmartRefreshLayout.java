// Stand-in for SmartRefreshLayout v1: a FrameLayout hosting its content view. A pull past the
// start of the content (or autoRefresh()) runs the refresh listener; a push past the end, or the
// content scrolling to its end, runs the load-more listener. It keeps the RefreshState and honours
// the enable / finish / no-more-data calls; the header and footer views show while busy.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** SmartRefreshHorizontal pulls along x instead of y. */
    protected boolean horizontal;

    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean enableLoadMoreWhenContentNotFull = true;
    private boolean disableContentWhenRefresh;
    private boolean disableContentWhenLoading;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View headerView;
    private View footerView;

    private float downX;
    private float downY;
    private boolean tracking;
    private final float pullDistance;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getContent();
            // Scrolled away from the start and reached the end: load the next page.
            if (state == RefreshState.None && content != null && canScroll(content, -1) && !canScroll(content, 1)) {
                startLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public boolean autoRefresh() {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        // As the real layout, whose header animates first: the listener runs after the content's
        // pending layout, so rows a page binds just before are there to load.
        setState(RefreshState.Refreshing);
        post(this::startRefresh);
        return true;
    }

    /**
     * Here the state drops to None at once and the header is hidden, while the library first
     * passes through a finishing state and animates the header closed.
     */
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.None);
        }
        return this;
    }

    /**
     * This stub ignores the success flag; in the library a false value makes the footer report a
     * failed load before it closes.
     */
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            setState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        noMoreData = true;
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        this.enableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        this.disableContentWhenRefresh = disable;
        return this;
    }

    public RefreshLayout setDisableContentWhenLoading(boolean disable) {
        this.disableContentWhenLoading = disable;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header.getView();
        addView(headerView, new LayoutParams(horizontal ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT,
                horizontal ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                horizontal ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        headerView.setVisibility(state == RefreshState.Refreshing ? VISIBLE : GONE);
        return this;
    }

    public RefreshLayout setRefreshFooter(RefreshFooter footer, int width, int height) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerView = footer.getView();
        addView(footerView, new LayoutParams(width, height,
                horizontal ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        footerView.setVisibility(state == RefreshState.Loading ? VISIBLE : GONE);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ((state == RefreshState.Refreshing && disableContentWhenRefresh)
                || (state == RefreshState.Loading && disableContentWhenLoading)) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                tracking = true;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                if (tracking && state == RefreshState.None && content != null) {
                    float moved = horizontal ? ev.getX() - downX : ev.getY() - downY;
                    // In this stub the refresh fires during the move, as soon as the finger passes
                    // 60 dp; the library instead drags the content with the header and refreshes
                    // only on release past the header's trigger height.
                    if (moved > pullDistance && !canScroll(content, -1)) {
                        tracking = false;
                        if (enableRefresh) {
                            startRefresh();
                        }
                    } else if (moved < -pullDistance && !canScroll(content, 1)) {
                        tracking = false;
                        boolean notFull = !canScroll(content, -1);
                        if (!notFull || enableLoadMoreWhenContentNotFull) {
                            startLoadMore();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    private void startRefresh() {
        noMoreData = false;
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        } else {
            setState(RefreshState.None);
        }
    }

    private void startLoadMore() {
        if (!enableLoadMore || noMoreData || loadMoreListener == null) {
            return;
        }
        setState(RefreshState.Loading);
        loadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshState newState) {
        state = newState;
        if (headerView != null) {
            headerView.setVisibility(newState == RefreshState.Refreshing ? VISIBLE : GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(newState == RefreshState.Loading ? VISIBLE : GONE);
        }
    }

    /** The hosted content: the first child that is neither the header nor the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private boolean canScroll(View content, int direction) {
        return horizontal ? content.canScrollHorizontally(direction) : content.canScrollVertically(direction);
    }
}
