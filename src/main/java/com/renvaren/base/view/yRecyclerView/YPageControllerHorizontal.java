/*
 * Runs paged loading for a YRecyclerViewHorizontal. A pull to refresh resets page to 1, and a
 * load-more gesture advances it; both hand page, pageSize and this object as the Observer to the
 * OnRequest set by setRequest. Results come back through onNext, which writes group type of the
 * adapter (replacing it on page 1, appending on later pages) and then forwards the event to
 * OnRequest. onError and onComplete close whichever animation is running. The counters page and
 * existNext carry state from one response to the next gesture.
 */
package com.renvaren.base.view.yRecyclerView;

import com.elvatra.mvpframework.model.ICommonEntity;
import com.elvatra.mvpframework.model.IPage;
import com.renvaren.base.utils.EmptyUtils;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * <pre>
 *
 * 功能：RecyclerView 分页管理器对象
 *
 * </pre>
 */
public class YPageControllerHorizontal implements OnRefreshListener, OnLoadMoreListener, Observer<ICommonEntity> {

    /**
     * 分页管理器对象
     *
     * @param yRecyclerView
     */
    public YPageControllerHorizontal(YRecyclerViewHorizontal yRecyclerView
    ) {
        this.yRecyclerView = yRecyclerView;
        // The layout and adapter are read once here, so the controller keeps using these instances
        // even if the view later exposes others.
        smartRefreshLayout = yRecyclerView.getSmartRefreshLayout();
        adapter = yRecyclerView.getAdapter();

        // Both gestures are enabled and routed to this object, so pulling calls onRefresh and
        // dragging past the end calls onLoadMore.
        this.smartRefreshLayout.setEnableRefresh(true);
        this.smartRefreshLayout.setEnableLoadMore(true);
        this.smartRefreshLayout.setOnRefreshListener(this);
        this.smartRefreshLayout.setOnLoadMoreListener(this);
    }

    //是否执行下一页
    boolean existNext;
    // 刷新时列表是否滑动到顶部
    private boolean refreshMoveToUp = true;
    // 当前页码
    int page = 1;
    // 总页数
    int pageTotal = 1;

    /**
     * Starts the actual request and also receives every Observer event after the controller has
     * handled it; while null, loadData sends nothing and no Observer event ever arrives.
     */
    private OnRequest onRequest;

    /**
     * 对应type
     */
    int type = 0;
    /**
     * Sent with every request and passed to IPage.existNext to decide whether another page
     * follows.
     */
    int pageSize = 20;

    private SmartRefreshHorizontal smartRefreshLayout;
    private YRecyclerViewAdapter adapter;
    private YRecyclerViewHorizontal yRecyclerView;

    /**
     * 控制 刷新时候,列表滑动到上方
     *
     * @param refreshMoveToUp
     * @return
     */
    public YPageControllerHorizontal setRefreshMoveToUp(boolean refreshMoveToUp) {
        this.refreshMoveToUp = refreshMoveToUp;
        return this;
    }

    public YPageControllerHorizontal setType(int type) {
        this.type = type;
        return this;
    }

    public YPageControllerHorizontal setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * autoRefresh runs the refresh animation, which ends up in onRefresh through the listener
     * registered in the constructor.
     */
    public void refresh() {
        smartRefreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (refreshMoveToUp) {
            yRecyclerView.getRecyclerView().scrollToPosition(0);
        }
        // Load-more is re-enabled because onLoadMore or showView may have disabled it when the
        // previous data ended.
        smartRefreshLayout.setEnableLoadMore(true);
        page = 1;
        loadData(page);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // existNext comes from the last response; when false the footer is closed with no more
        // data and the gesture is disabled until the next refresh.
        if (existNext == true) {
            nextPage();
        } else {
            refreshlayout.finishLoadMoreWithNoMoreData();
            refreshlayout.setEnableLoadMore(false);
        }
    }

    private void nextPage() {
        // page is advanced before the request is sent; onError moves it back if this request
        // fails.
        page++;
        loadData(page);
    }

    private void loadData(int page) {
        if (null != onRequest) {
            onRequest.onRequest(page, pageSize, this);
        }
    }


    /**
     * Accepts three data shapes: an IPage is paged and decides load-more from existNext; a plain
     * List, or a nested successful ICommonEntity holding a List, replaces the group and turns
     * load-more off. Any other data leaves the adapter unchanged.
     */
    private void showView(ICommonEntity entity) {
        // 更新页面
        existNext = false;
        if (entity.getData() instanceof IPage) {
            IPage iPage = (IPage) entity.getData();
            existNext = iPage.existNext(page, pageSize);
            EmptyUtils.removeNullEntity(iPage.getData());
            // Page 1 replaces the group and later pages append to it, so with pageSize 20, page 2
            // adds items 21 to 40 after the first 20.
            if (page <= 1) {
                adapter.setData(type, iPage.getData());
            } else {
                adapter.addDataAll(type, iPage.getData());
            }
            smartRefreshLayout.setEnableLoadMore(existNext);
        } else if (entity.getData() instanceof List) {
            List list = (List) entity.getData();
            EmptyUtils.removeNullEntity(list);
            adapter.setData(type, list);
            smartRefreshLayout.setEnableLoadMore(false);
        } else if (entity.getData() instanceof ICommonEntity) {
            ICommonEntity entity1 = (ICommonEntity) entity.getData();
            if (entity1.isSuccess() && entity1.getData() instanceof List) {
                List list = (List) entity1.getData();
                EmptyUtils.removeNullEntity(list);
                adapter.setData(type, list);
                smartRefreshLayout.setEnableLoadMore(false);
            }
        }
    }


    public void setRequest(OnRequest onRequest) {
        this.onRequest = onRequest;
    }


    /**
     * The Observer methods are empty so a subclass overrides only the events it needs; onRequest
     * has to subscribe the given observer to its request, or the controller never receives
     * results.
     */
    public abstract static class OnRequest implements Observer<ICommonEntity> {
        public abstract void onRequest(int page, int pageSize, Observer observer);

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ICommonEntity value) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    /**
     * The layout state is checked so that only the animation actually running is closed; any other
     * state is left untouched.
     */
    private void onFinish() {
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        } else if (smartRefreshLayout.getState() == RefreshState.Loading) {
            // 加载更多
            smartRefreshLayout.finishLoadMore(true);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (null != onRequest) {
            onRequest.onSubscribe(d);
        }
    }

    @Override
    public void onNext(ICommonEntity value) {
        // The adapter is updated first, so OnRequest.onNext already sees the new list contents.
        showView(value);
        if (null != onRequest) {
            onRequest.onNext(value);
        }
    }

    @Override
    public void onError(Throwable e) {
        // A failed load-more rolls the page back, so the next load-more asks for the same page.
        if (page > 1) page--;
        // The adapter stores the error and rebinds position 0, where the placeholder shows it when
        // the list is empty.
        adapter.callError(e);
        onFinish();

        if (null != onRequest) {
            onRequest.onError(e);
        }
    }

    @Override
    public void onComplete() {
        // onNext does not stop the animation, so a successful load relies on onComplete arriving
        // to end the refresh or load-more.
        onFinish();
        if (null != onRequest) {
            onRequest.onComplete();
        }
    }
}
