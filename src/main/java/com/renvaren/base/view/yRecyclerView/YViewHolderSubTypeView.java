/*
 * Base for a binder for one layout, called from a YViewHolderSubType. onBindDataSubType always
 * stores the holder, context, item and root view. Only when viewType equals getLayout does it
 * register itself as click listener and run initView and then onBindData. Several binders can be
 * called for the same child, and only the one whose layout matches acts.
 */
package com.renvaren.base.view.yRecyclerView;

import android.content.Context;
import android.view.View;

/**
 * 通用 YViewHolder 子视图
 */
public abstract class YViewHolderSubTypeView<T> implements View.OnClickListener {
    // 更新自动赋值
    public YViewHolderSubType yViewHolderSubType;
    public Context mContext;
    public View rootView;// 根视图
    public T itemData;// 数据

    /**
     * call YViewHolder.onBindDataSubType( -- );
     */
    public void onBindDataSubType(YViewHolderSubType yViewHolderSubType, Context mContext, T itemData, int viewType, View rootView) {
        this.yViewHolderSubType = yViewHolderSubType;
        this.mContext = mContext;
        this.itemData = itemData;
        this.rootView = rootView;
        // viewType is the layout id taken from the child's tag, so this match ties each binder to
        // its own layout. The fields above are overwritten even when it does not match.
        if (viewType == getLayout()) {
            // 更新数据
            this.rootView.setOnClickListener(this);
            initView(rootView);
            onBindData(itemData);
        }
    }

    /**
     * 初始化
     */
    public abstract void initView(View rootView);

    /**
     * 加载数据
     */
    public abstract void onBindData(T oldData);

    @Override
    public abstract void onClick(View view);

    /**
     * 该布局 的 LayoutID
     */
    public abstract int getLayout();
}
