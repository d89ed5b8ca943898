/*
 * Lets one holder show one of several layouts, chosen per item. When the view is set up, it
 * inflates every layout from getLayoutGroup into the item view, tags each child with its layout id
 * and maps it by type key. On bind, the item's getYViewHolderSubType key selects the matching
 * child, which is shown while the others are hidden. That child becomes typeView, and
 * initPublicView and then onBindDataSubType run with the key and the layout id. findViewById
 * searches only typeView, so it relies on a prior successful bind.
 */
package com.renvaren.base.view.yRecyclerView;

import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.view.yRecyclerView.entity.YViewHolderSubTypeEntity;

import java.util.HashMap;
import java.util.Map;

public abstract class YViewHolderSubType<T extends YViewHolderSubTypeEntity> extends YViewHolder<T> {
    /**
     * Child chosen by the last successful bind. findViewById searches only inside it.
     */
    private View typeView;// 当前 类型 的View
    /**
     * Maps each type key from getLayoutGroup to its inflated child.
     */
    private HashMap<Object, View> hashMap_TypeView;// 所有类型的View
    /**
     * Per-child cache from view id to found view, so the same id in different children does not
     * collide.
     */
    private HashMap<View, SparseArray<View>> sparseArrayHashMap;

    public YViewHolderSubType(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
        super(itemView, yRecyclerViewAdapter);
    }

    @Override
    protected void initView(View findViewById) {
        // Children can only be added to a ViewGroup; otherwise no sub-layouts are created.
        if (itemView instanceof ViewGroup) {
            onViewGroupSubAdd((ViewGroup) itemView);
        }
    }

    /**
     * 在 ViewHolder.initView 会调用，添加 子布局
     */
    private void onViewGroupSubAdd(ViewGroup viewGroup) {
        HashMap<Object, Integer> hashMap = getLayoutGroup();
        // When getLayoutGroup gives nothing, the item view keeps its original children.
        if (!EmptyUtils.isEmpty(hashMap)) {
            // Removes the container layout's own children so that only the sub-type layouts
            // remain.
            viewGroup.removeAllViews();
            if (hashMap_TypeView == null) hashMap_TypeView = new HashMap<>();
            if (sparseArrayHashMap == null) sparseArrayHashMap = new HashMap<>();
            // HashMap order is unspecified, so the children's order in the container is arbitrary.
            // After a bind, only one of them is visible.
            for (Map.Entry<Object, Integer> entry : hashMap.entrySet()) {
                Object k = entry.getKey();
                int layoutId = entry.getValue();
                // attachToRoot is false, so the layout params come from viewGroup and the child is
                // added explicitly on the next line.
                View addView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
                viewGroup.addView(addView);
                // Stores the layout id as the tag so onBindData can pass it on as viewType. Two
                // keys with the same layout id give two separate children with the same tag.
                addView.setTag(layoutId);
                hashMap_TypeView.put(k, addView);
                // 初始化View集合
                SparseArray<View> array = sparseArrayHashMap.get(addView);
                if (array == null) {
                    array = new SparseArray<View>();
                    sparseArrayHashMap.put(addView, array);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindData(T data) {
        if (data != null) {
            Object k = data.getYViewHolderSubType();
            // A key not returned by getLayoutGroup logs an error and returns early. Visibility and
            // typeView stay as the previous bind left them.
            View view = hashMap_TypeView.get(k);
            if (view == null) {
                Log.e("MSDY", getClass().getName() + ".onBindData类型异常");
                return;
            }
            // For example, with keys A and B, binding an item of type B hides A's child and shows
            // B's.
            for (View value : hashMap_TypeView.values()) {
                if (value != view) {
                    // 其他的View 隐藏
                    value.setVisibility(View.GONE);
                }
            }
            this.typeView = view;
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            // -1 is used only if the tag is not an Integer. Tags set in onViewGroupSubAdd are
            // always Integer layout ids.
            int viewType = -1;
            if (view.getTag() instanceof Integer) {
                viewType = (int) view.getTag();
            }
            // Shared setup runs before the type-specific binding, and both receive the same
            // visible child.
            initPublicView(view, k, viewType);
            onBindDataSubType(data, k, viewType, view);
        }
    }

    /**
     * 初始化 类型 公共 View
     */
    protected void initPublicView(View view, Object k, int viewType) {
    }

    /**
     * Gets the item, its type key, the layout id from the child's tag (or -1) and the child that
     * is now visible.
     */
    protected abstract void onBindDataSubType(T data, Object k, int viewType, View view);

    /**
     * Searches only inside typeView and caches each result per child. A missing id yields null,
     * and since a null entry reads as absent, it is searched again on the next call.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected <K extends View> K findViewById(int id) {
        SparseArray<View> viewSparseArray = sparseArrayHashMap.get(typeView);
        if (viewSparseArray == null) {
            viewSparseArray = new SparseArray<>();
            sparseArrayHashMap.put(typeView, viewSparseArray);
        }
        View view = viewSparseArray.get(id);// 拿到视图
        if (view == null) {
            // 视图没有被初始化 去找一下
            view = typeView.findViewById(id);// 去找视图
            viewSparseArray.put(id, view);// 缓存当下的View
        }
        return (K) view;
    }

    /**
     * 类型集合 //type ,layoutId
     */
    protected abstract HashMap<Object, Integer> getLayoutGroup();

}
