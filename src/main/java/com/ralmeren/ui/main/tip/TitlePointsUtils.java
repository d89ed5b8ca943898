/*
 * Rebuilds a row of dot views in a LinearLayout for a few top room entries, followed by a
 * placeholder dot. topRomList is kept in the same order as the child views added. refreshTop
 * chooses which entries appear and in what order, based on whether MainVideoUtils has any joined
 * video ids and on the isMove flag. addPoint inflates each dot, colours it and records its entity.
 * Rebuilds run under a shared lock, and while moveIng is true any refresh with isMove false is
 * ignored.
 */
package com.ralmeren.ui.main.tip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralmeren.R;
import com.ralmeren.entity.OnlineRoomTopEnity;
import com.ralmeren.ui.main.room.MainVideoUtils;
import com.ralmeren.utils.ShapeDrawableUtils;
import com.renvaren.base.utils.log.YLog;

import java.util.ArrayList;
import java.util.List;

public class TitlePointsUtils {
    /**
     * Guards the clear-and-rebuild of both topRomList and llTitlePoints, so that two refreshes
     * cannot interleave their dots.
     */
    private Object lock = new Object();
    private Activity mContext;
    protected LinearLayout llTitlePoints;

    public boolean isMoveIng() {
        return moveIng;
    }

    public void setMoveIng(boolean moveIng) {
        this.moveIng = moveIng;
    }

    private boolean moveIng;
    /**
     * Kept parallel to the layout: entry i belongs to child view i. The placeholder dot is stored
     * as a blank entity.
     */
    private List<OnlineRoomTopEnity> topRomList = new ArrayList<>();
    public TitlePointsUtils(Activity mContext, LinearLayout llTitlePoints){
        this.mContext = mContext;
        this.llTitlePoints = llTitlePoints;
    }

    public void refreshTop(List<OnlineRoomTopEnity> oList, String nowId, boolean isMove) {
        try {
            synchronized (lock){
                if (moveIng && isMove==false){
                    return;
                }
                if (oList == null || oList.size() == 0) {
                    return;
                }
                topRomList.clear();
                llTitlePoints.removeAllViews();
                boolean isJoin = MainVideoUtils.getInstance().joinListVideoId.size()>0 ? true:false;
                YLog.d("MainVideoUtils===="+"有用户加入频道刷新顶部："+MainVideoUtils.getInstance().joinListVideoId.size());
                if (isMove){
                    isJoin=false;
                }
                if (isJoin) {
                    int len = oList.size();
                    // With more than four entries, a window of four around nowId is shown. If
                    // nowId is not found, nowIndex stays 0.
                    if (len > 4) {
                        int nowIndex = 0;
                        for (int i = 0; i < len; i++) {
                            if (oList.get(i).getId().equals(nowId)) {
                                nowIndex = i;
                                break;
                            }
                        }
                        // When nowId is among the last three entries, the last four are shown in
                        // reverse order. For example, with len 7 and nowIndex 5 the indices are 6,
                        // 5, 4, 3.
                        if (nowIndex == oList.size() - 1 || nowIndex == oList.size() - 2 || nowIndex == oList.size() - 3) {
                            addPoint(oList.get(len - 1), nowId, isMove);
                            addPoint(oList.get(len - 2), nowId, isMove);
                            addPoint(oList.get(len - 3), nowId, isMove);
                            addPoint(oList.get(len - 4), nowId, isMove);
                        } else {
                            // Here nowIndex is at most len-4, so every index stays in range.
                            // nowIndex 0 gives 3, 2, 1, 0, and nowIndex 2 gives 4, 3, 2, 1.
                            if (nowIndex == 0) {
                                addPoint(oList.get(nowIndex + 3), nowId, isMove);
                                addPoint(oList.get(nowIndex + 2), nowId, isMove);
                                addPoint(oList.get(nowIndex + 1), nowId, isMove);
                                addPoint(oList.get(nowIndex), nowId, isMove);
                            } else {
                                addPoint(oList.get(nowIndex + 2), nowId, isMove);
                                addPoint(oList.get(nowIndex + 1), nowId, isMove);
                                addPoint(oList.get(nowIndex), nowId, isMove);
                                addPoint(oList.get(nowIndex - 1), nowId, isMove);
                            }
                        }
                    } else {
                        // In this branch the size is at most four, so len2 is size-1 and every
                        // entry is shown in reverse order.
                        int len2 = oList.size() <= 4 ? oList.size() - 1 : 4;
                        for (int i = len2; i > -1; i--) {
                            addPoint(oList.get(i), nowId, isMove);
                        }
                    }
                    addPoint(null, nowId, isMove);
                } else {
                    // Takes at most the first five entries (indices 4 down to 0) and adds them in
                    // reverse order.
                    int len = oList.size() <= 4 ? oList.size() - 1 : 4;
                    //临时存放user频道视频插入尾部
                    OnlineRoomTopEnity userVideo = null;
                    //顶部无user附加视频占位
                    boolean hasUser = false;
                    for (int i = len; i > -1; i--) {
                        OnlineRoomTopEnity oRT = oList.get(i);
                        if (oRT.getIsMy() == 1) {
                            hasUser = true;
                            // The user's entry with groupType 1 is held back so that it is added
                            // last, after the others.
                            if (oRT.getGroupType() == 1) {
                                userVideo = oRT;
                            } else {
                                addPoint(oRT, nowId, isMove);
                            }
                        } else {
                            addPoint(oRT, nowId, isMove);
                        }
                    }
                    if (userVideo != null) {
                        addPoint(userVideo, nowId, isMove);
                    } else {
                        // The placeholder is skipped only when the list holds exactly one entry
                        // and that entry is the user's, with a groupType other than 1.
                        if (!hasUser || oList.size() != 1) {
                            addPoint(null, nowId, isMove);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the rebuild is printed and logged, and the row keeps whatever
            // dots were added before it.
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * 添加小圆点
     */
    private void addPoint(OnlineRoomTopEnity oRT, String nowId,boolean isMove) {
        // Inflated with the row as parent but not attached, so it gets the row's layout params. It
        // is added explicitly at the end.
        View childView = LayoutInflater.from(mContext).inflate(R.layout.item_main_points_view, llTitlePoints, false);
        LinearLayout llBg = childView.findViewById(R.id.ll_bg);
        View viewIn = childView.findViewById(R.id.view_in);
        if (oRT != null) {
            // Entries that are not the user's, and user entries with groupType 2, get an oval
            // coloured from their id. Other user entries keep the layout's default inner
            // background.
            if (oRT.getIsMy() == 1&&oRT.getGroupType()==2 || oRT.getIsMy() != 1) {
                viewIn.setBackground(ShapeDrawableUtils.getMainOvalPoint(mContext, ShapeDrawableUtils.getMainOvalPointColor(
                        oRT.getId())));
            }
            // In move mode only the entry matching nowId keeps the outer background. Otherwise
            // only the user's entries keep it.
            if (isMove){
                if (!oRT.isNow(nowId)){
                    llBg.setBackground(null);
                }
            }else{
                if (oRT.getIsMy() != 1) {
                    llBg.setBackground(null);
                }
            }
            topRomList.add(oRT);
        } else {
            llBg.setBackground(null);
            viewIn.setBackgroundResource(R.drawable.bg_main_points_5);
            topRomList.add(new OnlineRoomTopEnity());
        }
        llTitlePoints.addView(childView);
    }

    /**
     * Returns the live list, which the next refresh clears and refills.
     */
    public List<OnlineRoomTopEnity> getTopRomList(){
        return topRomList;
    }
}
