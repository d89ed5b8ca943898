/*
 * Overlays a five-step guide. The inflated layout holds five page views: tapping the first page,
 * or the next control on each later page, hides the current page and shows the following one. The
 * last page's control hides the whole overlay, stores the boolean preference "showguide" as true
 * through X.prefer(), and notifies an optional end listener.
 */
package com.ralmeren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elvatra.mvpframework.X;
import com.ralmeren.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class IndexGuideView extends FrameLayout {
    public IndexGuideView(Context context) {
        super(context);
        initView();
    }

    public IndexGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndexGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // With this as root and no attach flag, the layout's views are attached directly as
        // children of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.index_page_guide_layout, this);
        View view1 = findViewById(R.id.page_index_view);
        View view2 = findViewById(R.id.page_index_view1);
        View view3 = findViewById(R.id.page_index_view2);
        View view4 = findViewById(R.id.page_index_view3);
        View view5 = findViewById(R.id.page_index_view4);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (findViewById(R.id.page_index_view4_next).getLayoutParams());
        // Sets the left edge of the last next control to half the screen width minus 40dp. For
        // example, a 1080px-wide screen at density 3 gives 540 - 120 = 420px. This runs in the
        // constructor, before the first layout pass.
        lp.leftMargin = QMUIDisplayHelper.getScreenWidth(getContext()) / 2 - QMUIDisplayHelper.dp2px(getContext(), 40);
        // The first page is itself clickable, while later pages advance only through their own
        // next controls.
        view1.setOnClickListener(v -> setNext(view1, view2));
        findViewById(R.id.page_index_view1_next).setOnClickListener(v -> setNext(view2, view3));
        findViewById(R.id.page_index_view2_next).setOnClickListener(v -> setNext(view3, view4));
        findViewById(R.id.page_index_view3_next).setOnClickListener(v -> setNext(view4, view5));
        findViewById(R.id.page_index_view4_next).setOnClickListener(v -> {
            setVisibility(GONE);
            com.elvatra.mvpframework.X.prefer().setBoolean("showguide", true);
            // The listener is optional; if none is set before the last tap, the end is only
            // recorded in the preference.
            if (onGuideEndListener != null) {
                onGuideEndListener.end();
            }
        });
    }

    private void setNext(View view, View view2) {
        view.setVisibility(GONE);
        view2.setVisibility(VISIBLE);
    }

    private onGuideEndListener onGuideEndListener;
    public void setOnGuideEndListener(onGuideEndListener onGuideEndListener) {
        this.onGuideEndListener = onGuideEndListener;
    }

    public interface onGuideEndListener{
        void end();
    }

}
