// Stand-in for SmartRefreshLayout v1's RefreshFooterWrapper: lets any view serve as the footer.
package com.scwang.smartrefresh.layout.impl;

import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class RefreshFooterWrapper implements RefreshFooter {
    private final View view;

    public RefreshFooterWrapper(View wrapped) {
        this.view = wrapped;
    }

    @Override
    public View getView() {
        return view;
    }
}
