/*
 * Binds a list of form rows to a RecyclerView. Each row's getType() value becomes the view type,
 * and that type picks one of three holder factories that subclasses supply. Binding passes the row
 * index and item to the holder's own onBindViewHolder. The list reference is shared by all the
 * adapter methods and is replaced by setData.
 */
package com.elvatra.mvpframework.view.form;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 适配器
 */
public abstract class XFormAdapter<T extends XFormInfo> extends RecyclerView.Adapter<XBaseFormHolder> {

    protected List<T> list;
    protected Context context;

    public XFormAdapter(List<T> data, Context context) {
        this.list = data;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(XBaseFormHolder holder, int position) {
        if (holder != null) {
            holder.onBindViewHolder(position, list.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is the viewType passed to onCreateViewHolder, and only the values 1, 2
        // and 3 map to a holder factory in the switch below.
        return list.get(position).getType();
    }

    @Override
    public XBaseFormHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        XBaseFormHolder holder = null;
        switch (viewType) {
            case 1://正常
                holder = getTextHolder(viewGroup);
                break;
            case 2://输入框
                holder = getEditHolder(viewGroup);
                break;
            case 3://支持jump
                holder = getJumpHolder(viewGroup);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * 更新数据
     */
    public void setData(List<T> data) {
        // Keeps the caller's list by reference rather than copying it, and notifyDataSetChanged
        // rebinds every row because no per-item change information is tracked.
        this.list = data;
        notifyDataSetChanged();
    }

    /**
     * 纯文本布局
     */
    protected abstract XBaseFormHolder getTextHolder(ViewGroup viewGroup);

    /**
     * 可输入布局
     */
    protected abstract XBaseFormHolder getEditHolder(ViewGroup viewGroup);

    /**
     * 右侧可以跳转布局
     */
    protected abstract XBaseFormHolder getJumpHolder(ViewGroup viewGroup);

}
