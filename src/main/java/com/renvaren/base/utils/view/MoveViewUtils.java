/*
 * Searches a view tree, either collecting every descendant of a given class or finding which view
 * lies under a screen point. Touch points are raw screen coordinates, and isTouchPointInView
 * compares them with getLocationOnScreen plus the measured size, so both sides use the screen
 * frame. The tree search and getTouchPointInView accept only clickable views, while the index
 * searches over a list or array accept any visible view.
 */
package com.renvaren.base.utils.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoveViewUtils {
    /**
     * 获取所有子控件
     *
     * @param activity
     * @param type
     * @param <T>
     * @return List<T>
     */
    public static <T> List<T> getAllChildViews(Activity activity, Class<T> type) {
        // 获取Window的根控件view
        View view = activity.getWindow().getDecorView();
        // Starting at the decor view covers the whole window's view tree.
        return getAllChildViews(view, type);
    }

    /**
     * 获取所有子控件
     *
     * @param view
     * @param type
     * @param <T>
     *
     * @return List<T>
     */
    public static <T> List<T> getAllChildViews(View view, Class<T> type) {
        // The starting view itself is never added, only its descendants, depth-first with each
        // parent before its children; null arguments give an empty list.
        List<T> viewArr = new ArrayList<>();
        if(view == null || type == null){
            return viewArr;
        }
        if (view instanceof ViewGroup) {
            // 获取ViewGroup控件的所有子控件
            ViewGroup viewGroup = (ViewGroup) view;
            //所有的子控件
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                // isAssignableFrom also matches subclasses, so asking for View.class returns every
                // descendant.
                if(type.isAssignableFrom(childView.getClass())){
                    viewArr.add((T) childView);
                }
                // 递归： 调用自己
                List<T> viewArr1 = getAllChildViews(childView, type);
                viewArr.addAll(viewArr1);
            }
        }
        //返回结果
        return viewArr;
    }

    //根据点击getRawX getRawY  找到view
    public static View findViewByXY(View view, MotionEvent motionEvent) {
        return findViewByXY(view, (int) motionEvent.getRawX(), (int) motionEvent.getRawY());
    }
    public static View findViewByXY(View view, int x, int y) {
        if(view == null){
            return null;
        }
        View targetView = null;
        // A ViewGroup passed in is not tested itself; children are tried from index 0 upward and
        // the first whose subtree yields a hit wins, else null.
        if(view instanceof ViewGroup) {

            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                targetView = findViewByXY(childView, x, y);
                if (targetView != null) {
                    break;
                }
            }
            return targetView;
        } else {

            // Non-group views are tested through their touchables rather than only their own
            // bounds.
            targetView = getTouchTarget(view, x, y);
            return targetView;
        }
    }
    //根据点击getRawX getRawY  找到view
    private static View getTouchTarget(View view, int x, int y) {
        View target = null;
        //获取当前view中可以触摸的部分
        ArrayList<View> touchableViews = view.getTouchables();
        // The first touchable that is visible, clickable and contains the point is returned.
        for (View touchable : touchableViews) {
            //判断是否在触摸部分的区域内
            if (!isTouchPointInView(touchable, x, y, true)) {
                continue;
            }

            target = touchable;
            break;
        }
        return target;
    }

    public static boolean isTouchPointInView(View view, int x, int y, boolean allowChildInterceptTouch){
        // INVISIBLE or GONE views never count, whatever their bounds.
        if(view.getVisibility() != View.VISIBLE){
            return false;
        }

        //获得view对应屏幕中的左上角坐标
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // Edges are inclusive: with left 100 and width 50, x from 100 to 150 counts as inside.
        int right = left + width;
        int bottom = top + height;
        // With allowChildInterceptTouch true the view must also be clickable; with false
        // clickability is ignored.
        if((!allowChildInterceptTouch || view.isClickable()) &&
                (y >= top && y <= bottom) &&
                (x >= left && x <= right)){
            return true;
        }
        return false;
    }
    /**
     * Returns the first entry in list order that passes the clickable hit test, or null.
     */
    public static View getTouchPointInView(List<View> list, int x, int y){
        for(View view : list){
            if(isTouchPointInView(view, x, y, true)){
                return view;
            }
        }
        return null;
    }
    //返回命中的下标，没有命中时返回0
    public static <T extends View> int findViewByXY(List<T> list, int x, int y){
        for(int i = 0; i < list.size(); i++){
            // Passing false drops the clickable requirement, so any visible view containing the
            // point counts; an empty list also yields 0.
            if(isTouchPointInView(list.get(i), x, y, false)){
                return i;
            }
        }
        return 0;
    }
    public static int findViewByXY(View[] views, int x, int y){
        return findViewByXY(Arrays.asList(views), x, y);
    }

}
