/*
 * Describes one kind of RecyclerView row. create(parent, adapter) records the adapter and context,
 * inflates getLayout(), then hands the view to the subclass's create(view, adapter). The span sets
 * how many GridLayoutManager columns the row occupies and defaults to 1.
 */
package com.elvatra.mvpframework.view.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class IViewHolder<T extends IViewHolder.OnEventListener> {

    protected T onEventListener;
    protected RecyclerView.Adapter adapter;
    protected Context mContext;
    private int span = 1; //GridLayoutManager列数

    public IViewHolder() {
    }

    public IViewHolder(T onEventListener) {
        this.onEventListener = onEventListener;
    }

    /**
     * The adapter and mContext stay null until this method runs.
     */
    public XViewHolder create(ViewGroup parent, XRecyclerViewAdapter adapter) {
        this.adapter = adapter;
        mContext = parent.getContext();
        // Passing false for attachToRoot lets RecyclerView add the view itself, while the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        return create(view, adapter);
    }

    protected abstract XViewHolder create(View view, XRecyclerViewAdapter adapter);

    public abstract int getLayout();

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public interface OnEventListener {
    }
}
