/*
 * A vertical LinearLayout that inflates a layout holding a SmartRefreshLayout around a
 * RecyclerView. It gives the list a LinearLayoutManager and a YRecyclerViewAdapter, and routes the
 * adapter's refresh requests to the layout's autoRefresh. All three constructors share init.
 * Refresh and load-more start switched off, so callers turn them on through getSmartRefreshLayout.
 */
package com.renvaren.base.view.yRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvatra.mvpframework.R;
import com.renvaren.base.view.yRecyclerView.holder.BaseDefaultHolder;
import com.renvaren.base.view.yRecyclerView.holder.Default2Holder;
import com.renvaren.base.view.yRecyclerView.holder.DefaultHolder;
import com.renvaren.base.view.yRecyclerView.holder.NoDataDefaultHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class YRecyclerView extends LinearLayout {

    private Context context;

    /**
     * Screen size in pixels, read from the default display's metrics during init.
     */
    public int screenWidth;
    public int screenHeight;
    protected float mDensity;
    protected float mScaledDensity;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private YRecyclerViewAdapter yRecyclerViewAdapter;

    public YRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public YRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        mDensity = metrics.density;
        mScaledDensity = metrics.scaledDensity;

        // Fallback for a display that reports a width of zero or less.
        if (screenWidth <= 0) {
            screenWidth = 960;
        }
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_view_yrecyclerview, this);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smartRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Because a plain LinearLayoutManager is set before the adapter, the grid span lookup in
        // the adapter's onAttachedToRecyclerView is not installed here.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        yRecyclerViewAdapter = new YRecyclerViewAdapter();
        recyclerView.setAdapter(yRecyclerViewAdapter);

        // Lets holders ask the adapter for a refresh; autoRefresh then fires whatever
        // OnRefreshListener is registered on the layout.
        yRecyclerViewAdapter.setCallRefreshListener(new YRecyclerViewAdapter.CallRefreshListener() {
            @Override
            public void callRefresh() {
                smartRefreshLayout.autoRefresh();
            }
        });

        // The adapter calls this on every bind and passes its default holder, not the holder being
        // bound; isDefault is true while the placeholder is bound and false for real items. Only
        // Default2Holder changes the background.
        yRecyclerViewAdapter.setOnDefaultHolderListener(new YRecyclerViewAdapter.OnDefaultHolderListener() {
            @Override
            public void onDefaultHolder(BaseDefaultHolder holder, boolean isDefault) {
                if (holder instanceof NoDataDefaultHolder) {

                } else if (holder instanceof DefaultHolder) {

                } else if (holder instanceof Default2Holder) {
                    if (isDefault) {
                        YRecyclerView.this.setBackgroundColor(0xFF9C9C9C);
                    } else {
                        YRecyclerView.this.setBackgroundResource(R.color.transparent);
                    }
                }
            }
        });

        // Initial gesture state: both gestures stay off until a controller enables them, and the
        // content is blocked only while loading more, not during a refresh.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setDisableContentWhenRefresh(false);
        smartRefreshLayout.setDisableContentWhenLoading(true);
    }


    public SmartRefreshLayout getSmartRefreshLayout() {
        return smartRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public YRecyclerViewAdapter getAdapter() {
        return yRecyclerViewAdapter;
    }

    public void autoRefresh() {
        this.smartRefreshLayout.autoRefresh();
    }
}
