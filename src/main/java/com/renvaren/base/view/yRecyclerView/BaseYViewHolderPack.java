/*
 * Factory for one kind of view holder. It inflates getLayout into the parent without attaching it,
 * lets the subclass build the holder, and remembers every holder it built so the refresh hooks
 * reach all of them. The adapter and context come from the most recent create call.
 */
package com.renvaren.base.view.yRecyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseYViewHolderPack<T extends BaseYViewHolder> {

    protected Context mContext;
    protected YRecyclerViewAdapter adapter;

    private int span = 1;//GridLayoutManager分几列
    private List<T> cacheList = new ArrayList<>();//当前包含的九宫格对象

    public T create(final ViewGroup parent, YRecyclerViewAdapter adapter) {
        this.adapter = adapter;
        mContext = parent.getContext();
        final View tempView = LayoutInflater.from(parent.getContext()).inflate(getLayout(), parent, false);
        T t = create(tempView, adapter);
        // The list only grows, so each holder created here stays registered for the refresh
        // callbacks.
        cacheList.add(t);
        return t;
    }

    protected abstract T create(View view, YRecyclerViewAdapter adapter);

    public abstract int getLayout();

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public void onRefreshLoadData() {
        try {
            // An exception from one holder ends the loop, so holders after it in the list are not
            // notified.
            for (T t : cacheList) {
                t.onRefreshLoadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRefreshBindData() {
        try {
            for (T t : cacheList) {
                t.onRefreshBindData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
