/*
 * Picks a dot color per room and builds the GradientDrawable shapes for those dots and room
 * badges. Colors come from a fixed palette, taken in turn through a static index. Each pick is
 * kept in a static map by room id, so a room keeps its color. setData records the user's created
 * room and seeds the map, and getMainOvalPointColor reads both before drawing a new palette entry.
 */
package com.ralmeren.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;

import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.renvaren.base.utils.YScreenUtils;
import com.renvaren.base.utils.log.YLog;

import java.util.HashMap;
import java.util.List;

/**
 *圆点集合  循环取色
 */
public class ShapeDrawableUtils {

    /**
     * Next palette position; it only grows until getMainOvalPointColor wraps it back to 0.
     */
    private static int index;//颜色取值下标

    private static OnlineRoomTopEnity createRoomEntity;
    /**
     * Room id to color; a stored -6710887 or 0 counts as unassigned.
     */
    private static HashMap<String,Integer> hashMap = new HashMap<>();

    /**
     * Thirty colors handed out in order, then reused from the start.
     */
    private static final int[] colors = {
            -400093, -7776725, -8465884, -12290556, -1148606, -4452128, -7334917, -11955998, -16739844, -58551,
            -10762502, -11337474, -16580971, -100606, -65321, -1154205, -12424855, -16714241, -7650029, -38294,
            -6270419, -3308225, -16718354, -3320491, -2180985, -16726579, -7652806, -16742773, -32185, -8531,
    };

    /********************* start   房间内对应的小圆点*********************/

    public static void setData(OnlineRoomTopEnity selectCreateRoom, List<OnlineRoomTopEnity> arrayList) {
        // Replaced on each call, and null turns off the created-room branch of
        // getMainOvalPointColor.
        createRoomEntity = selectCreateRoom;
        if (arrayList != null) {
            for (OnlineRoomTopEnity onlineRoomTopEnity : arrayList) {
                // Keeps a room's usable stored color or assigns the next palette entry, then
                // stores it.
                setData(onlineRoomTopEnity.getId(), getMainOvalPointColor(onlineRoomTopEnity.getId()));
            }
        }
    }
    public static void setData(String roomId, int color) {
        hashMap.put(roomId, color);
    }

    /**
     * Returns a room's stored color, or takes the next palette color and stores it. For the
     * created room, if MainVideoUtils's roomId is another room or null, it returns -6710887 and
     * stores nothing. The same happens if roomId matches but joinListVideoId is empty. An empty or
     * null id skips the lookup and always draws a new color.
     */
    public static synchronized  int getMainOvalPointColor(String roomId) {
        int i = -6710887;
        if (!TextUtils.isEmpty(roomId)) {
            YLog.d("=================getMainOvalPointColor1");
            if (createRoomEntity != null && TextUtils.equals(createRoomEntity.getId(), roomId)) {
                if(MainVideoUtils.getInstance().roomId != null && MainVideoUtils.getInstance().roomId.equals(roomId)){
                    if (MainVideoUtils.getInstance().joinListVideoId.size() > 0) {
                        //我创建的房间有人在
                        Integer color = hashMap.get(roomId);
                        // A stored -6710887 or 0 falls through to a fresh palette color.
                        if (color != null && color != -6710887 && color != 0) {
                            return color;
                        }
                    }else{
                        //我创建的房间没人在
                        return i;
                    }
                }else{
                    //我创建的房间在别人房间没显示
                    return i;
                }
            } else {
                Integer color = hashMap.get(roomId);
                if (color != null && color != -6710887 && color != 0) {
                    return color;
                }
            }
        }
        // Wraps before reading: with 30 colors, index 30 resets to 0 and colors[0] is returned.
        if (index >= colors.length) {
            index = 0;
        }
        i = colors[index];
        index ++;
        // Stored so the next call for this id reuses it instead of advancing index.
        setData(roomId,i);
        return i;
    }

    /********************* 参加房间时候的logo*********************/

    public static Drawable getJoinShapeDrawable(Context context, int backColor) {
        // Rounded rectangle with backColor as a 3dp stroke and 15dp corners; a 1px dash with no
        // gap draws the stroke unbroken.
        return getShapeDrawable(ColorStateList.valueOf(0xFFFFFF), ColorStateList.valueOf(backColor),
                (int) YScreenUtils.dip2px(context, 3), 1f, 0f, (int) YScreenUtils.dip2px(context, 15));
    }


    /********************* end   房间内对应的小圆点*********************/


    /********************* start   大厅logo & 我的logo*********************/

    public static Drawable getMainOvalPoint(Context context, int backColor) {
        return getOvalDrawable(ColorStateList.valueOf(backColor), ColorStateList.valueOf(0xFFFFFF),
                (int) YScreenUtils.dip2px(context, 3), 1f, 0f, 0);
    }

    /**
     * strokeWidth goes straight to setStroke, so it is in pixels, not dp.
     */
    public static Drawable getMainOvalPoint(int backColor, int strokeColor, int strokeWidth) {
        return getOvalDrawable(ColorStateList.valueOf(backColor), ColorStateList.valueOf(strokeColor),
                strokeWidth, 1f, 0f, 0);
    }

    public static Drawable getOvalDrawable(ColorStateList backColorList, ColorStateList strokeColorList, int strokeWidth,
                                           float dashWidth, float dashGap, float Radius) {
        GradientDrawable drawable = new GradientDrawable();
        // 圆形
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setCornerRadius(Radius);
        // ColorStateList colors need API 21; older versions get only each list's default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setColor(backColorList);
            drawable.setStroke(strokeWidth, strokeColorList, dashWidth, dashGap);
        } else {
            drawable.setColor(backColorList.getDefaultColor());
            drawable.setStroke(strokeWidth, strokeColorList.getDefaultColor(), dashWidth, dashGap);
        }

        return drawable;
    }

    /********************* end   大厅logo & 我的logo*********************/



    /********************* start   大厅下边用的logo - mark  & 创建房间时候logo*********************/

    public static Drawable getShapeDrawable(ColorStateList backColorList, ColorStateList strokeColorList, int strokeWidth,
                                            float dashWidth, float dashGap, float Radius) {
        GradientDrawable drawable = new GradientDrawable();
        // 矩形
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The only difference from getOvalDrawable is the rectangle shape, so Radius rounds its
        // corners.
        drawable.setCornerRadius(Radius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable.setColor(backColorList);
            drawable.setStroke(strokeWidth, strokeColorList, dashWidth, dashGap);
        } else {
            drawable.setColor(backColorList.getDefaultColor());
            drawable.setStroke(strokeWidth, strokeColorList.getDefaultColor(), dashWidth, dashGap);
        }

        return drawable;
    }
}
