/*
 * Sizes views in pixels by editing their layout params: a type constant picks which LayoutParams
 * subclass to create when a view has none, and the typed getters cast to that subclass. resetSize
 * takes the width from the screen width less optional padding dimensions and the height from two
 * integer units. setSize writes explicit values, and fixedSize measures the view unconstrained and
 * scales that natural size. Each write ends in setLayoutParams, so the new size takes effect on
 * the next layout pass.
 */
package com.renvaren.base.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

public class ViewSizeUtils {

    public static final int Type_LinearLayout = 0;

    public static final int Type_RelativeLayout = 1;

    public static final int Type_ViewPager = 2;

    public static final int Type_GridView = 4;

    public static final int Type_FrameLayout = 5;

    /**
     * Maps a container instance to its type constant with instanceof checks, returning -1 for null
     * or any other class; the result fits the type argument of the methods below when a view sits
     * in that container.
     */
    public static int getLayoutParams(Object obj) {
        if (obj instanceof LinearLayout) {
            return Type_LinearLayout;
        } else if (obj instanceof RelativeLayout) {
            return Type_RelativeLayout;
        } else if (obj instanceof ViewPager) {
            return Type_ViewPager;
        } else if (obj instanceof GridView) {
            return Type_GridView;
        } else if (obj instanceof FrameLayout) {
            return Type_FrameLayout;
        } else {
            return -1;
        }
    }

    /**
     * Returns the view's current params untouched, whatever their class. Only when the view has
     * none does it build WRAP_CONTENT params of the class chosen by type, and an unknown type then
     * yields null. New params are not attached here, so callers must pass them to setLayoutParams.
     */
    public static ViewGroup.LayoutParams getLayoutParams(View view, int type) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            switch (type) {
                case Type_LinearLayout:
                    lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case Type_RelativeLayout:
                    lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case Type_ViewPager:
                    // Built with its no-argument constructor rather than WRAP_CONTENT, so its size
                    // fields keep that class's defaults.
                    lp = new ViewPager.LayoutParams();
                    break;
                case Type_GridView:
                    lp = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
                case Type_FrameLayout:
                    lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    break;
            }
        }
        return lp;
    }

    /**
     * Because existing params are returned as they are, the view must carry params of the named
     * class or none at all; otherwise the cast throws ClassCastException.
     */
    public static LinearLayout.LayoutParams getLayoutParamsByLinearLayout(
            View view) {
        ViewGroup.LayoutParams lp = getLayoutParams(view, Type_LinearLayout);
        return (LinearLayout.LayoutParams) lp;
    }

    /**
     * Same precondition as the other typed getters, with AbsListView.LayoutParams, the class used
     * by children of a GridView.
     */
    public static AbsListView.LayoutParams getLayoutParamsByGridView(View view) {
        ViewGroup.LayoutParams lp = getLayoutParams(view, Type_GridView);
        return (AbsListView.LayoutParams) lp;
    }

    public static ViewPager.LayoutParams getLayoutParamsByViewPager(View view) {
        ViewGroup.LayoutParams lp = getLayoutParams(view, Type_ViewPager);
        return (ViewPager.LayoutParams) lp;
    }

    public static RelativeLayout.LayoutParams getLayoutParamsByRelativeLayout(
            View view) {
        ViewGroup.LayoutParams lp = getLayoutParams(view, Type_RelativeLayout);
        return (RelativeLayout.LayoutParams) lp;
    }

    public static FrameLayout.LayoutParams getLayoutParamsByFrameLayout(View view) {
        ViewGroup.LayoutParams lp = getLayoutParams(view, Type_FrameLayout);
        return (FrameLayout.LayoutParams) lp;
    }

    /**
     * Sets width to the screen width minus the two padding dimensions, where a resource id of 0 or
     * less skips that side, and height to width * widthUnit / heightUnit, truncated. Example: a
     * 1080 px screen, 30 px paddings on each side and units 9 and 16 give width 1020 and height
     * 9180 / 16 = 573.75, so 573.
     */
    public static void resetSize(Context context, View view, int type,
                                 int widthUnit, int heightUnit, int leftPaddingResId,
                                 int rightPaddingResId) {
        int width = YScreenUtils.getScreenWidth(context);
        if (leftPaddingResId > 0)
            width -= context.getResources().getDimensionPixelOffset(
                    leftPaddingResId);
        if (rightPaddingResId > 0)
            width -= context.getResources().getDimensionPixelOffset(
                    rightPaddingResId);
        // The product is taken in float, so a large width times a unit cannot overflow int; a
        // heightUnit of 0 gives infinity, which the int cast clamps to Integer.MAX_VALUE.
        float temp = (float) width * (float) widthUnit;
        int height = (int) (temp / (float) heightUnit);

        ViewGroup.LayoutParams lp = null;
        switch (type) {
            case Type_LinearLayout:
                lp = getLayoutParamsByLinearLayout(view);
                break;
            case Type_RelativeLayout:
                lp = getLayoutParamsByRelativeLayout(view);
                break;
            case Type_ViewPager:
                lp = getLayoutParamsByViewPager(view);
                break;
            case Type_GridView:
                lp = getLayoutParamsByGridView(view);
                break;
            case Type_FrameLayout:
                lp = getLayoutParamsByFrameLayout(view);
                break;
        }
        // An unknown type leaves lp null, so the view keeps its size instead of failing.
        if (lp != null) {
            lp.height = height;
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    /**
     * The single padding id is subtracted for both left and right.
     */
    public static void resetSize(Context context, View view, int type,
                                 int widthUnit, int heightUnit, int leftPaddingResId) {
        resetSize(context, view, type, widthUnit, heightUnit, leftPaddingResId,
                leftPaddingResId);
    }

    /**
     * Passes 0 for both padding ids, so the full screen width is used.
     */
    public static void resetSize(Context context, View view, int type,
                                 int widthUnit, int heightUnit) {
        resetSize(context, view, type, widthUnit, heightUnit, 0, 0);
    }

    /**
     * Arguments run height then width. There is no null check, so an unknown type on a view
     * without params throws NullPointerException.
     */
    public static void setSize(View view, int type, int height, int width) {
        ViewGroup.LayoutParams lp = getLayoutParams(view, type);
        lp.height = height;
        lp.width = width;
        view.setLayoutParams(lp);
    }

    public static void fixedSize(View view, int type) {
        fixedSize(view, type, 1);
    }

    /**
     * Measures with UNSPECIFIED specs so the view reports its natural content size whatever its
     * parent allows, then scales both sides by unit and truncates. For example, a measured 200 x
     * 50 with unit 1.5 becomes 300 x 75.
     */
    public static void fixedSize(View view, int type, double unit) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        int h = view.getMeasuredHeight();
        int w = view.getMeasuredWidth();
        int height = (int) (h * unit);
        int width = (int) (w * unit);
        setSize(view, type, height, width);
    }
}
