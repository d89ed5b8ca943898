/*
 * Holder pack for the single-choice tab strip on the settings screen. It supplies the item layout
 * and creates view holders that render each BaseItemData as a label with an underline. A tap on an
 * unselected item clears the selection on every item in data group 0, selects the tapped one and
 * refreshes the list. It then passes the item to the RunnablePack supplied by the owner, which
 * uses it to switch pages.
 */
package com.ralmeren.ui.fuliveSet.holder;

import android.view.View;
import android.widget.TextView;

import com.ralmeren.R;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.utils.listener.RunnablePack;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;
import com.renvaren.base.view.yRecyclerView.YViewHolder;
import com.renvaren.base.view.yRecyclerView.YViewHolderPack;

import java.util.List;

public class TabHolder extends YViewHolderPack {

    /**
     * Callback run after a selection change; it is not run when the already selected item is
     * tapped.
     */
    private RunnablePack runnablePack;

    public TabHolder(RunnablePack runnablePack) {
        this.runnablePack = runnablePack;
    }

    @Override
    protected YViewHolder create(View itemView, YRecyclerViewAdapter adapter) {
        return new ViewHolder(itemView, adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.item_fulive_set_tab;
    }

    private class ViewHolder extends YViewHolder<BaseItemData> implements View.OnClickListener {

        public ViewHolder(View itemView, YRecyclerViewAdapter adapter) {
            super(itemView, adapter);
        }

        protected TextView tvName;
        protected View viewLine;

        @Override
        protected void initView(View inflate) {
            this.tvName = (TextView) inflate.findViewById(R.id.tv_name);

            this.viewLine = inflate.findViewById(R.id.view_line);
        }

        @Override
        protected void onBindData(BaseItemData baseItemData) {
            this.tvName.setText(baseItemData.getBaseName());
            // Selected items get the accent colour, a visible underline and 22sp text; others get
            // 14sp text and an INVISIBLE underline, which keeps its space so the label does not
            // shift.
            if (baseItemData.isBaseSelect()) {
                this.tvName.setTextColor(0xFFF54671);
                this.viewLine.setVisibility(View.VISIBLE);
                this.tvName.setTextSize(22);
            } else {
                this.tvName.setTextColor(0xFF333333);
                this.viewLine.setVisibility(View.INVISIBLE);
                this.tvName.setTextSize(14);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the current tab again does nothing, so the callback does not fire a second
            // time for the same page.
            if (itemData.isBaseSelect()) {
                return;
            }
            // Clearing every item in group 0 before selecting the tapped one keeps exactly one tab
            // selected.
            List<BaseItemData> list = adapter.getData(0);
            for (BaseItemData data : list) {
                data.setBaseSelect(false);
            }
            itemData.setBaseSelect(true);
            notifyDataetChanged();
            TabHolder.this.runnablePack.run(itemData);
        }
    }

}
