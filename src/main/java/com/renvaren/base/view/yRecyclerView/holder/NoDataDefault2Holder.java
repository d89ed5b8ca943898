/*
 * Placeholder that shows a fixed image and hint given to the pack, whatever Throwable is bound.
 * The no-argument constructor uses the no-data mipmap and a default hint string. There is no
 * reload action: onClick does nothing.
 */
package com.renvaren.base.view.yRecyclerView.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvatra.mvpframework.R;
import com.renvaren.base.view.yRecyclerView.YRecyclerViewAdapter;

/**
 * 默认无数据显示刷新
 */
public class NoDataDefault2Holder extends BaseDefaultHolder {

    /**
     * Image and hint are set once per pack and shared by every holder it creates.
     */
    private int imgRes;
    private String hint;

    public NoDataDefault2Holder() {
        this(R.mipmap.pic_wushuju,"暂无数据");
    }

    public NoDataDefault2Holder(int imgRes, String hint) {
        this.imgRes = imgRes;
        this.hint = hint;
    }

    @Override
    public int getLayout() {
        return R.layout.holder_default_nodata_info2;
    }

    @Override
    protected BaseDefaultHolder.ViewHolder create(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
        return new NoDataDefault2Holder.ViewHolder(itemView, yRecyclerViewAdapter);
    }

    public class ViewHolder extends BaseDefaultHolder.ViewHolder {
        public ViewHolder(View itemView, YRecyclerViewAdapter yRecyclerViewAdapter) {
            super(itemView, yRecyclerViewAdapter);
        }

        TextView tvHint;
        ImageView imgType;

        @Override
        protected void initView(View findViewById) {
            // The ids come from holder_default_nodata_info2.
            tvHint = findViewById(R.id.tv_hint);
            imgType = findViewById(R.id.img_type);
        }

        @Override
        protected void onBindData(Throwable data) {
            // Reads the outer pack's fields, so the bound Throwable has no effect on what is
            // shown.
            tvHint.setText(hint);
            imgType.setImageResource(imgRes);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
