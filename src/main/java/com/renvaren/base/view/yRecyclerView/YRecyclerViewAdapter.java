/*
 * Shows several data groups one after another in a single RecyclerView. Each group is a
 * YHolderDataEntity that pairs a view holder pack with its data list. A group's index in list is
 * both its view type and the type argument of the data methods. array holds running totals of
 * group sizes: updateArray rebuilds it after each notify through the observer registered in the
 * constructor, and after binding a group with data. Flat positions are mapped to a group and a
 * local index through these totals. When the total count is zero, a single placeholder built by
 * defaultHolder is shown instead.
 */
package com.renvaren.base.view.yRecyclerView;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvaren.base.utils.log.YLog;
import com.renvaren.base.view.yRecyclerView.entity.YHolderDataEntity;
import com.renvaren.base.view.yRecyclerView.holder.BaseDefaultHolder;
import com.renvaren.base.view.yRecyclerView.holder.DefaultHolder;

import java.util.ArrayList;
import java.util.List;

public class YRecyclerViewAdapter extends RecyclerView.Adapter<BaseYViewHolder> {

    /**
     * Order of bindHolder calls fixes each group's index, and that index is the view type.
     */
    List<YHolderDataEntity> list = new ArrayList<>();
    BaseDefaultHolder defaultHolder = new DefaultHolder();
    /**
     * Negative, so the placeholder type cannot collide with a group index; setDefaultHolder lowers
     * it so a replacement placeholder gets its own view type.
     */
    int defaultHolderType = -1;

    // 数组
    int[] array = new int[0];

    /**
     * Total item count across all groups, equal to the last element of array.
     */
    int count = 0;

    // 更新存储
    private void updateArray() {
        // Example: group sizes 3, 0 and 5 give array [3, 3, 8] and count 8; with no groups, array
        // is empty and count is 0.
        count = 0;
        array = new int[list.size()];
        for (int i = 0, max = list.size(); i < max; i++) {
            count += list.get(i).getList().size();
            array[i] = count;
        }

    }

    public YRecyclerViewAdapter() {
        // Re-runs updateArray after every kind of notify, so array and count follow the changes
        // made to the group lists.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateArray();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                updateArray();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                super.onItemRangeChanged(positionStart, itemCount, payload);
                updateArray();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateArray();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                updateArray();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateArray();
            }
        });
    }

    boolean isFirst = true;
    private Throwable error;

    @Override
    public BaseYViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // While empty, every view type creates the placeholder.
        if (count == 0) {
            return defaultHolder.create(parent, this);
        }
        // viewType is the group index returned by getItemViewType.
        return list.get(viewType).getYViewHolderBind().create(parent, this);
    }

    @Override
    public void onBindViewHolder(BaseYViewHolder holder, int position) {
        if (count == 0) {
            // Before any setData or callError the placeholder receives a Throwable with the
            // message isFirst; afterwards it receives the stored error, or null after setData.
            if (isFirst) {
                error = new Throwable("isFirst");
            }
            holder.onBindItemData(error);
            if (null != onDefaultHolderListener) {
                onDefaultHolderListener.onDefaultHolder(defaultHolder, true);
            }
            return;
        }
        // Groups after the first subtract the previous group's running total: with array [3, 3,
        // 8], position 5 is type 2 and local index 5 - 3 = 2.
        if (holder.getItemViewType() > 0) {
            position = position - array[holder.getItemViewType() - 1];
        }
        holder.onBindItemData(list.get(holder.getItemViewType()).getList().get(position));
        if (null != onDefaultHolderListener) {
            onDefaultHolderListener.onDefaultHolder(defaultHolder, false);
        }
    }

    @Override
    public int getItemCount() {
        // When empty, one placeholder row is shown if isShowDefault is set, otherwise nothing.
        if (count == 0 && isShowDefault) {
            return 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (count == 0) {
            return defaultHolderType;
        }
        return binarySearch(position);
    }

    /**
     * Grid 布局时按类型设置每项所占的列数
     *
     * @param recyclerView
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int spanCount = gridManager.getSpanCount();
                    if (spanCount == 1) {
                        return 1;
                    }
                    int type = binarySearch(position);
                    if (count == 0) {
                        return spanCount;
                    }
                    return list.get(type).getYViewHolderBind().getSpan();
                }
            });
        }
    }

    /**
     * 获得具体的类型 组类型
     *
     * @param yViewHolderPack
     * @return
     */
    public int getBindHolderType(YViewHolderPack yViewHolderPack) {
        // Packs are matched by identity; -1 means the pack was never bound.
        for (YHolderDataEntity entity : list) {
            if (entity.getYViewHolderBind() == yViewHolderPack) {
                return list.indexOf(entity);
            }
        }
        return -1;
    }

    /**
     * 绑定显示的View
     *
     * @param pack
     */
    public void bindHolder(YViewHolderPack pack) {
        // Unlike the overloads that take data, this one does not rebuild array, so the new group
        // enters the totals at the next notify.
        list.add(new YHolderDataEntity(pack));
    }

    public void bindHolder(YViewHolderPack pack, int span) {
        pack.setSpan(span);
        list.add(new YHolderDataEntity(pack));
    }

    public void bindHolder(YViewHolderPack pack, List list) {
        this.list.add(new YHolderDataEntity(pack, list));
        updateArray();
    }

    public void bindHolder(YViewHolderPack pack, Object object) {
        List list = new ArrayList();
        list.add(object);
        this.list.add(new YHolderDataEntity(pack, list));
        updateArray();
    }


    public void bindHolder(YViewHolderPack pack, int span, List list) {
        pack.setSpan(span);
        this.list.add(new YHolderDataEntity(pack, list));
        updateArray();
    }

    public void bindHolder(YViewHolderPack pack, int span, Object object) {
        List list = new ArrayList();
        list.add(object);
        pack.setSpan(span);
        this.list.add(new YHolderDataEntity(pack, list));
        updateArray();
    }

    /**
     * 添加数据源 type 要与 adapter绑的顺序相同
     *
     * @param type
     * @param list
     */
    public void setData(int type, List list) {
        // Clearing error and isFirst makes an empty result show the placeholder with null rather
        // than the first-load marker. A type outside the bound groups is caught and printed, and
        // nothing is notified.
        error = null;
        isFirst = false;
        try {
            this.list.get(type).setList(list);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(int type, Object object) {
        error = null;
        isFirst = false;
        try {
            List list = new ArrayList();
            list.add(object);
            this.list.get(type).setList(list);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取所有数组的数量
     *
     * @return
     */
    public int getAllCount() {
        if (list == null || list.size() == 0) {
            return 0;
        }
        int count = 0;
        for (YHolderDataEntity item : list) {
            count += item.getList().size();
        }
        return count;
    }


    /**
     * 更新显示的View
     *
     * @param type 具体的类型
     */
    public void notifyItemRangeChangedByType(int type) {
        try {
            // The start is the group's end minus its size: with array [3, 3, 8], type 2 covers
            // positions 3 to 7.
            notifyItemRangeChanged(array[type] - getData(type).size(), getData(type).size());
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * 获得具体的数据
     *
     * @param type
     * @return
     */
    public List getData(int type) {
        return list.get(type).getList();
    }

    public void addData(int type, Object data) {
        error = null;
        try {
            list.get(type).getList().add(data);
            // array still holds the old totals at this moment, so array[type] is the position
            // right after the group's last item: with array [3, 8], an item added to group 0 is
            // inserted at 3.
            notifyItemInserted(array[type]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addDataAll(int type, List dataList) {
        try {
            if (null != dataList) {
                list.get(type).getList().addAll(dataList);
                // Same position rule as addData, for dataList.size() items; a null list changes
                // nothing.
                notifyItemRangeInserted(array[type], dataList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 查找位置所属的类型
    private int binarySearch(int key) {
        // Scans array for the first running total greater than key: with [3, 3, 8], key 3 gives 2.
        // Returns 0 when key is at or past the end or no groups exist.
        for (int i = 0, max = array.length; i < max; i++) {
            if (array[i] > key) {
                return i;
            }
        }
        return 0;
    }

    /**
     * key is a flat position: it is converted to the group's local index for the removal, then
     * notified as the same flat position.
     */
    public void remove(int key) {
        int type = binarySearch(key);
        if (type > 0) {
            int index = key - array[type - 1];
            list.get(type).getList().remove(index);
        } else {
            list.get(type).getList().remove(key);
        }
        notifyItemRemoved(key);
    }

    /**
     * Here key is local to the group and is turned into a flat position by adding the previous
     * group's total.
     */
    public void remove(int type, int key) {
        try {
            list.get(type).getList().remove(key);
            if (type > 0) {
                key = key + array[type - 1];
            }
            notifyItemRemoved(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeGroup(int type) {
        try {
            // The removed range runs from the previous group's total to this group's total, both
            // read before the observer rebuilds array.
            list.get(type).setList(null);
            int count = 0;
            if (type > 0) {
                count = array[type - 1];
            }
            notifyItemRangeRemoved(count, array[type] - count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeAll() {
        try {
            // Drops the packs as well as their data, so groups must be bound again before setData
            // can address them.
            list.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTypeCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    public List<YHolderDataEntity> getList() {
        return list;
    }

    /**
     * Asks each group's pack to reload; the try surrounds the whole loop, so an exception stops
     * the remaining packs.
     */
    public void onRefresh() {
        try {
            for (YHolderDataEntity entity : list) {
                entity.getYViewHolderBind().onRefreshLoadData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callRefresh() {
        if (null != callRefreshListener) {
            callRefreshListener.callRefresh();
        }
    }

    /**
     * Rebinding position 0 lets the placeholder show e when the list is empty.
     */
    public void callError(Throwable e) {
        isFirst = false;
        error = e;
        notifyItemChanged(0);
    }

    public void setShowDefault(boolean showDefault) {
        isShowDefault = showDefault;
    }

    private boolean isShowDefault = true;

    /**
     * A new view type keeps RecyclerView from reusing holders made by the previous placeholder.
     */
    public void setDefaultHolder(BaseDefaultHolder defaultHolder) {
        this.defaultHolderType--;
        this.defaultHolder = defaultHolder;
    }

    public BaseDefaultHolder getDefaultHolder() {
        return defaultHolder;
    }

    CallRefreshListener callRefreshListener;

    public interface CallRefreshListener {
        void callRefresh();
    }

    public void setCallRefreshListener(CallRefreshListener callRefreshListener) {
        this.callRefreshListener = callRefreshListener;
    }

    OnDefaultHolderListener onDefaultHolderListener;

    /**
     * 默认页面引导 --> 提示消息，显示相关的信息
     */
    public interface OnDefaultHolderListener {
        void onDefaultHolder(BaseDefaultHolder baseDefaultHolder, boolean isLoad);
    }

    public void setOnDefaultHolderListener(OnDefaultHolderListener onDefaultHolderListener) {
        this.onDefaultHolderListener = onDefaultHolderListener;
    }
}
