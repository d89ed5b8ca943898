/*
 * Shows a group avatar built from up to eight image URLs. The inflated layout holds eight
 * RelativeLayout containers, rl1 to rl8, and container n holds the n ImageViews ivn1 to ivnn.
 * setList hides every container, shows the one whose number matches the list size, and hands each
 * URL to the view in the same position. An empty list, or one with more than eight entries, falls
 * back to container 1 loaded with an empty string. Every constructor binds the views through init,
 * so setList can be called any time after construction.
 */
package com.ralmeren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmeren.R;
import com.ralmeren.utils.UserInfoUtils;
import com.renvaren.base.utils.EmptyUtils;

import java.util.List;

public class GroupLogoView extends LinearLayout {
    /**
     * Set on the first init call so the layout is inflated and added only once per instance; a
     * second unguarded call would add a second copy of the layout and rebind the fields to it.
     */
    private boolean isInit;
    /**
     * Monitor held by init around the check-and-set of isInit.
     */
    private Object lock = new Object();

    public GroupLogoView(Context context) {
        super(context);
        init(context);
    }

    public GroupLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public GroupLogoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        synchronized (lock) {
            if (isInit) {
                return;
            }
            isInit = true;
            // attachToRoot is false, so the returned view is the layout root itself. findViewById
            // runs on it before addView; passing this as parent lets the root's XML layout params
            // resolve against this LinearLayout.
            View view = LayoutInflater.from(context).inflate(R.layout.view_group_logo, this, false);
            initView(view);
            addView(view);
        }
    }

    /**
     * Field ivNM is slot M of container N. Each id must exist in view_group_logo, or the field
     * stays null and setList fails when it touches that view.
     */
    private void initView(View view) {
        iv11 = view.findViewById(R.id.iv_1_1);
        rl1 = view.findViewById(R.id.rl_1);

        iv22 = view.findViewById(R.id.iv_2_2);
        iv21 = view.findViewById(R.id.iv_2_1);
        rl2 = view.findViewById(R.id.rl_2);

        iv33 = view.findViewById(R.id.iv_3_3);
        iv32 = view.findViewById(R.id.iv_3_2);
        iv31 = view.findViewById(R.id.iv_3_1);
        rl3 = view.findViewById(R.id.rl_3);

        iv44 = view.findViewById(R.id.iv_4_4);
        iv43 = view.findViewById(R.id.iv_4_3);
        iv42 = view.findViewById(R.id.iv_4_2);
        iv41 = view.findViewById(R.id.iv_4_1);
        rl4 = view.findViewById(R.id.rl_4);

        iv55 = view.findViewById(R.id.iv_5_5);
        iv54 = view.findViewById(R.id.iv_5_4);
        iv53 = view.findViewById(R.id.iv_5_3);
        iv52 = view.findViewById(R.id.iv_5_2);
        iv51 = view.findViewById(R.id.iv_5_1);
        rl5 = view.findViewById(R.id.rl_5);

        iv66 = view.findViewById(R.id.iv_6_6);
        iv65 = view.findViewById(R.id.iv_6_5);
        iv64 = view.findViewById(R.id.iv_6_4);
        iv63 = view.findViewById(R.id.iv_6_3);
        iv62 = view.findViewById(R.id.iv_6_2);
        iv61 = view.findViewById(R.id.iv_6_1);
        rl6 = view.findViewById(R.id.rl_6);

        iv77 = view.findViewById(R.id.iv_7_7);
        iv76 = view.findViewById(R.id.iv_7_6);
        iv75 = view.findViewById(R.id.iv_7_5);
        iv74 = view.findViewById(R.id.iv_7_4);
        iv73 = view.findViewById(R.id.iv_7_3);
        iv72 = view.findViewById(R.id.iv_7_2);
        iv71 = view.findViewById(R.id.iv_7_1);
        rl7 = view.findViewById(R.id.rl_7);

        iv88 = view.findViewById(R.id.iv_8_8);
        iv87 = view.findViewById(R.id.iv_8_7);
        iv86 = view.findViewById(R.id.iv_8_6);
        iv85 = view.findViewById(R.id.iv_8_5);
        iv84 = view.findViewById(R.id.iv_8_4);
        iv83 = view.findViewById(R.id.iv_8_3);
        iv82 = view.findViewById(R.id.iv_8_2);
        iv81 = view.findViewById(R.id.iv_8_1);
        rl8 = view.findViewById(R.id.rl_8);
    }

    /**
     * Protected so subclasses can reach the bound slots directly.
     */
    protected ImageView iv11, iv21, iv22, iv31, iv32, iv33, iv41, iv42, iv43, iv44;
    protected ImageView iv51, iv52, iv53, iv54, iv55, iv61, iv62, iv63, iv64, iv65, iv66;
    protected ImageView iv71, iv72, iv73, iv74, iv75, iv76, iv77, iv81, iv82, iv83, iv84;
    protected ImageView iv85, iv86, iv87, iv88;
    protected RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8;

    /**
     * 设置图片
     *
     * @param imgs
     */
    public void setList(List<String> imgs) {
        // Hides the previous call's container first; for example, going from 3 URLs to 5 would
        // otherwise leave rl3 visible beside rl5.
        resetViews();
        if (EmptyUtils.isEmpty(imgs)) {
            rl1.setVisibility(VISIBLE);
            UserInfoUtils.loadHead(iv11, "");
            return;
        }
        // The single-URL case uses the loadHead overload without padding. Counts 2 to 4 pass
        // padding 10, and counts 5 to 8 pass padding 6.
        switch (imgs.size()) {
            case 1:
                rl1.setVisibility(VISIBLE);
                UserInfoUtils.loadHead(iv11, imgs.get(0));
                break;
            case 2:
                rl2.setVisibility(VISIBLE);
                loadImgs(imgs, new ImageView[]{iv21, iv22}, 10);
                break;
            case 3:
                rl3.setVisibility(VISIBLE);
                loadImgs(imgs, new ImageView[]{iv31, iv32, iv33}, 10);
                break;
            case 4:
                rl4.setVisibility(VISIBLE);
                loadImgs(imgs, new ImageView[]{iv41, iv42, iv43, iv44}, 10);
                break;
            case 5:
                rl5.setVisibility(VISIBLE);
                loadImgs(imgs, new ImageView[]{iv51, iv52, iv53, iv54, iv55}, 6);
                break;
            case 6:
                rl6.setVisibility(VISIBLE);
                loadImgs(imgs, new ImageView[]{iv61, iv62, iv63, iv64, iv65, iv66}, 6);
                break;
            case 7:
                rl7.setVisibility(VISIBLE);
                loadImgs(imgs, new ImageView[]{iv71, iv72, iv73, iv74, iv75, iv76, iv77}, 6);
                break;
            case 8:
                rl8.setVisibility(VISIBLE);
                loadImgs(imgs, new ImageView[]{iv81, iv82, iv83, iv84, iv85, iv86, iv87, iv88}, 6);
                break;
            // Reached only for lists longer than eight, because an empty list already returned
            // above; no URL from such a list is shown.
            default:
                rl1.setVisibility(VISIBLE);
                UserInfoUtils.loadHead(iv11, "");
                break;
        }
    }

    /**
     * Pairs imgs.get(i) with imageViews[i] for each i below imageViews.length, so imgs must have
     * at least that many entries. setList meets this by always passing an array whose length
     * equals the list size.
     */
    private void loadImgs(List<String> imgs, ImageView[] imageViews, int padding) {
        for (int i = 0; i < imageViews.length; i++) {
            UserInfoUtils.loadHead(imageViews[i], imgs.get(i), padding);
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden containers take no layout space.
     */
    private void resetViews() {
        rl1.setVisibility(GONE);
        rl2.setVisibility(GONE);
        rl3.setVisibility(GONE);
        rl4.setVisibility(GONE);
        rl5.setVisibility(GONE);
        rl6.setVisibility(GONE);
        rl7.setVisibility(GONE);
        rl8.setVisibility(GONE);
    }
}
