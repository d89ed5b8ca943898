/*
 * Base RecyclerView holder that keeps the item it was last bound to, caches child views by id, and
 * offers setters that return the holder so calls can be chained. The constructor makes the holder
 * the item view's click listener and then calls initView, so subclass field initializers have not
 * yet run when initView executes. onBindItemData stores the item before passing it to onBindData,
 * which lets onRefreshBindData later rebind that same item.
 */
package com.renvaren.base.view.yRecyclerView;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseYViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected T itemData;
    protected YRecyclerViewAdapter adapter;
    private SparseArray<View> mViewArr ;

    public BaseYViewHolder(View itemView, YRecyclerViewAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.mViewArr = new SparseArray<>();
        itemView.setOnClickListener(this);
        initView(itemView);
    }

    /**
     * 生命周期，本身初始化以及复用后操作
     *
     * @param itemData
     */
    public void onBindItemData(T itemData) {
        this.itemData = itemData;
        onBindData(itemData);
    }

    public void notifyDataetChanged(){
        adapter.notifyDataSetChanged();
    }

    protected abstract void onBindData(T itemData);

    protected abstract void initView(View itemView);

    protected void remove() {
        adapter.remove(getAdapterPosition());
    }

    /**
     * 刷新加载后
     */
    public void onRefreshLoadData() {
    }

    /**
     * 刷新绑定后
     */
    public void onRefreshBindData() {
        // Rebinds the item stored by the last onBindItemData; before any bind this passes null to
        // onBindData.
        onBindItemData(itemData);
    }



    protected <K extends View> K findViewById(int id) {
        // The first lookup of an id searches the item view and stores the result, and later calls
        // return the stored view. A lookup that finds nothing stores null, so that id is searched
        // again next time.
        if(mViewArr.get(id) == null) {
            mViewArr.put(id, itemView.findViewById(id));
        }
        return (K) mViewArr.get(id);
    }


    public BaseYViewHolder setText(int id, CharSequence text) {
        TextView tv = (TextView) findViewById(id);
        tv.setText(text);
        return this;
    }

    public BaseYViewHolder setVisibility(int id, int visibility) {
        // Skips the setter when the view already has the requested visibility.
        if (visibility != findViewById(id).getVisibility()) {
            findViewById(id).setVisibility(visibility);
        }
        return this;
    }

    public BaseYViewHolder setImageRes(int id, int res) {
        ImageView view = (ImageView) findViewById(id);
        view.setImageResource(res);

        return this;
    }
    public BaseYViewHolder setTextColor(int id,int color) {
        TextView tv = (TextView) findViewById(id);
        tv.setTextColor(color);
        return this;
    }
    public BaseYViewHolder setBackgroundColor(int id,int color) {
        findViewById(id).setBackgroundColor(color);
        return this;
    }

    public BaseYViewHolder setBackgroundResource(int id,int res) {
        findViewById(id).setBackgroundResource(res);
        return this;
    }
}
