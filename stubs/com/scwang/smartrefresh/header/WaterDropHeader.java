// Stand-in for SmartRefreshLayout v1's WaterDropHeader: a plain indeterminate spinner view.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class WaterDropHeader extends ProgressBar implements RefreshHeader {
    public WaterDropHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    public View getView() {
        return this;
    }
}
