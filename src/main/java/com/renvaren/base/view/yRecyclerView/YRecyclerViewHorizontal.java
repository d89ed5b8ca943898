/*
 * Builds a horizontally scrolling list. On construction it reads the display metrics and inflates
 * a layout that wraps a RecyclerView in a SmartRefreshHorizontal. It then gives the RecyclerView a
 * horizontal LinearLayoutManager and a new YRecyclerViewAdapter, and sets up the refresh header
 * and footer. All three constructors call init, so the view is ready however it is created. Both
 * the adapter's refresh callback and the public autoRefresh end in smartRefreshLayout.autoRefresh,
 * and placeholder holders report through OnDefaultHolderListener so this view can change its own
 * background. Callers reach the inner pieces through the getters.
 */
package com.renvaren.base.view.yRecyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvatra.mvpframework.R;
import com.renvaren.base.view.yRecyclerView.holder.BaseDefaultHolder;
import com.renvaren.base.view.yRecyclerView.holder.Default2Holder;
import com.renvaren.base.view.yRecyclerView.holder.DefaultHolder;
import com.renvaren.base.view.yRecyclerView.holder.NoDataDefaultHolder;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.impl.RefreshFooterWrapper;

/**
 * 新的通用的 RecyclerView List  水平
 */
public class YRecyclerViewHorizontal extends LinearLayout {
    private Context context;
    /**
     * Screen size in pixels of the default display, read once in init. Only the width gets a
     * fallback value.
     */
    public int screenHeight;
    public int screenWidth;
    protected float mDensity;
    protected float mScaledDensity;

    private SmartRefreshHorizontal smartRefreshLayout;
    private RecyclerView recyclerView;
    private YRecyclerViewAdapter yRecyclerViewAdapter;

    public YRecyclerViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YRecyclerViewHorizontal(Context context) {
        super(context);
        init(context);
    }

    public YRecyclerViewHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Clears any existing children so that this LinearLayout holds only the layout inflated
        // below.
        removeAllViews();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;// 屏幕宽度
        screenHeight = dm.heightPixels;// 屏幕高度
        mDensity = dm.density;// 屏幕密度（1.0 / 1.5 / 2.0）
        mScaledDensity = dm.scaledDensity;// 字体缩放比例（1.0 / 1.5 / 2.0）
        // Keeps screenWidth positive when the display reports a width of 0 or less. screenHeight
        // has no such fallback.
        if (screenWidth <= 0) {
            screenWidth = 960;// 当返回为0 设定一个
        }
        // 初始化界面
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this as root attaches the layout to this view, so the returned view is
        // this and the lookups below search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.msdy_baseui_view_yrecyclerview_horizontal, this);
        smartRefreshLayout = view.findViewById(R.id.smartRefreshHorizontal);
        recyclerView = view.findViewById(R.id.recyclerView);
        // LinearLayoutManager is vertical by default, so it is switched to HORIZONTAL before being
        // attached.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        yRecyclerViewAdapter = new YRecyclerViewAdapter();
        recyclerView.setAdapter(yRecyclerViewAdapter);
        // A reload request from inside the list, such as the reload button of DefaultHolder or
        // Default2Holder, reaches the refresh layout here.
        yRecyclerViewAdapter.setCallRefreshListener(new YRecyclerViewAdapter.CallRefreshListener() {
            @Override
            public void callRefresh() {
                smartRefreshLayout.autoRefresh();
            }
        });
        // Receives the placeholder holder the adapter shows and whether the list is empty. Only
        // Default2Holder changes anything: the background is gray while empty and transparent
        // otherwise.
        yRecyclerViewAdapter.setOnDefaultHolderListener(new YRecyclerViewAdapter.OnDefaultHolderListener() {
            @Override
            public void onDefaultHolder(BaseDefaultHolder holder, boolean isEmpty) {
                if (holder instanceof NoDataDefaultHolder) {

                } else if (holder instanceof DefaultHolder) {

                } else if (holder instanceof Default2Holder) {
                    if (isEmpty) {
                        YRecyclerViewHorizontal.this.setBackgroundColor(0xff9c9c9c);
                    } else {
                        YRecyclerViewHorizontal.this.setBackgroundResource(R.color.transparent);
                    }
                }
            }
        });
        smartRefreshLayout.setRefreshHeader(new WaterDropHeader(context));//设置 Header 为 水滴 样式
        smartRefreshLayout.setRefreshFooter(new RefreshFooterWrapper(new MaterialHeader(context)), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置 Footer 为 Material 样式
        // Load-more may run even when the content does not fill the view, but refresh and
        // load-more both start disabled. A caller must enable them through getSmartRefreshLayout.
        // While refreshing or loading, the content does not take touches.
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setDisableContentWhenLoading(true);
    }

    /**
     * Lets callers enable refresh or load-more and attach their own listeners.
     */
    public SmartRefreshHorizontal getSmartRefreshLayout() {
        return smartRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public YRecyclerViewAdapter getAdapter() {
        return yRecyclerViewAdapter;
    }

    /**
     * Makes the same call as the adapter's refresh callback.
     */
    public void autoRefresh() {
        smartRefreshLayout.autoRefresh();
    }
}
