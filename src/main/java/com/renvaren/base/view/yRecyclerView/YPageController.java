/*
 * Ties a SmartRefreshLayout's refresh and load-more gestures to page-based requests whose results
 * fill the YRecyclerView adapter. Each gesture sets the page counter and calls OnRequest.onRequest
 * with the page, the page size and this controller as the RxJava Observer. The response reaches
 * onNext, where showView replaces the adapter data for page 1 and appends it for later pages. The
 * page counter and the existNext flag are shared by the gesture callbacks and the response
 * handlers. Without setRequest no request is made, and nothing here ends the indicator.
 */
package com.renvaren.base.view.yRecyclerView;

import com.elvatra.mvpframework.model.ICommonEntity;
import com.elvatra.mvpframework.model.IPage;
import com.renvaren.base.utils.EmptyUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class YPageController implements OnRefreshListener, OnLoadMoreListener, Observer<ICommonEntity> {
    private OnRequest onRequest;
    private SmartRefreshLayout smartRefreshLayout;
    private YRecyclerView yRecyclerView;

    /**
     * Set only from an IPage response and false until then, so a load-more before the first paged
     * response ends with no more data.
     */
    boolean existNext;
    int page = 1;
    int pageTotal = 1;
    int type = 0;
    int pageSize = 20;
    private boolean refreshMoveToUp = true;//true--刷新时自动移动到顶部
    private YRecyclerViewAdapter adapter;

    //自动赋值type,可延后赋type
    public YPageController(YRecyclerView yRecyclerView) {
        this.yRecyclerView = yRecyclerView;
        smartRefreshLayout = yRecyclerView.getSmartRefreshLayout();
        adapter = yRecyclerView.getAdapter();
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setEnableLoadMore(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
    }

    public YPageController(YRecyclerView yRecyclerView, int type) {
        this(yRecyclerView);
        this.type = type;
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        if (refreshMoveToUp)
            yRecyclerView.getRecyclerView().scrollToPosition(0);
        // An earlier last page may have disabled load-more, so a refresh turns it back on before
        // requesting page 1.
        smartRefreshLayout.setEnableLoadMore(true);
        page = 1;
        loadData(page);
        adapter.onRefresh();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Example: if existNext is false after page 3, the gesture is closed as no more data and
        // disabled instead of requesting page 4.
        if (!existNext) {
            refreshlayout.finishLoadMoreWithNoMoreData();
            refreshlayout.setEnableLoadMore(false);
            return;
        }
        nextPage();
    }

    private void nextPage() {
        // The page advances before the request, which is why onError steps it back on failure.
        page++;
        loadData(page);
    }

    private void loadData(int page) {
        if (onRequest != null) {
            onRequest.onRequest(page, pageSize, this);
        }
    }

    private void showView(ICommonEntity commonEntity) {
        existNext = false;

        // Only an IPage response supports paging. A plain List, or a successful nested entity
        // holding a List, is taken as the whole data set and disables load-more.
        if (commonEntity.getData() instanceof IPage) {
            IPage iPage = (IPage) commonEntity.getData();
            existNext = iPage.existNext(page, pageSize);
            EmptyUtils.removeNullEntity(iPage.getData());
            // Example: a refresh asks for page 1, so the adapter data is replaced; the load-more
            // after it asks for page 2, and those items are appended.
            if (page <= 1) {
                adapter.setData(type, iPage.getData());
            } else {
                adapter.addDataAll(type, iPage.getData());
            }
            smartRefreshLayout.setEnableLoadMore(existNext);
        } else if (commonEntity.getData() instanceof List) {
            List dataList = (List) commonEntity.getData();
            EmptyUtils.removeNullEntity(dataList);
            adapter.setData(type, dataList);
            smartRefreshLayout.setEnableLoadMore(false);
        } else if (commonEntity.getData() instanceof ICommonEntity) {
            ICommonEntity iCommonEntity = (ICommonEntity) commonEntity.getData();
            // A nested entity that failed or holds no List leaves the adapter untouched, and
            // existNext stays false from the reset above.
            if(iCommonEntity.isSuccess() && iCommonEntity.getData() instanceof  List){
                List dataList = (List) iCommonEntity.getData();
                EmptyUtils.removeNullEntity(dataList);
                adapter.setData(type, dataList);
                smartRefreshLayout.setEnableLoadMore(false);
            }
        }
    }

    public YPageController setType(int type) {
        this.type = type;
        return this;
    }

    public YPageController setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    //true--刷新时自动移动到顶部
    public YPageController setRefreshMoveToUp(boolean refreshMoveToUp) {
        this.refreshMoveToUp = refreshMoveToUp;
        return this;
    }

    /**
     * 主动触发刷新
     */
    public void refresh() {
        smartRefreshLayout.autoRefresh();
    }

    public void setRequest(OnRequest onRequest) {
        this.onRequest = onRequest;
    }

    public abstract static class OnRequest implements Observer<ICommonEntity> {
        /**
         * Implementations must subscribe the given observer to their request so that the
         * controller's callbacks run.
         */
        public abstract void onRequest(int page, int pageSize, Observer observer);

        /**
         * Empty defaults let a subclass override only the callbacks it needs. The controller
         * forwards each event here.
         */
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(ICommonEntity commonEntity) {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    }

    private void onFinish() {
        // Ends whichever indicator is running; in any other state nothing is finished.
        if (smartRefreshLayout.getState() == RefreshState.Refreshing)
            smartRefreshLayout.finishRefresh();
        else if (smartRefreshLayout.getState() == RefreshState.Loading)
            smartRefreshLayout.finishLoadMore(true);
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (onRequest != null) {
            onRequest.onSubscribe(d);
        }
    }

    @Override
    public void onNext(ICommonEntity commonEntity) {
        // The data is shown before the request's own onNext runs, and the indicator stays until
        // onComplete or onError.
        showView(commonEntity);
        if (onRequest != null) {
            onRequest.onNext(commonEntity);
        }
    }

    @Override
    public void onError(Throwable e) {
        // A failed load-more rolls the page back, so the next load-more asks for the same page.
        if (page > 1) page--;
        // Example: if the request for page 3 fails, page drops to 2 and the next load-more asks
        // for 3 again; a failed refresh keeps page 1. The error reaches the adapter before the
        // indicator closes.
        adapter.callError(e);
        onFinish();
        if (onRequest != null) {
            onRequest.onError(e);
        }
    }

    @Override
    public void onComplete() {
        onFinish();
        if (onRequest != null) {
            onRequest.onComplete();
        }
    }
}
