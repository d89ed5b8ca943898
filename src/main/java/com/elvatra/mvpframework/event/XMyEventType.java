/*
 * Integer codes that identify app events: closing, refreshing, showing or closing search, and
 * switching the main screen's bottom tab. The six values run from 100110 to 100115, and each one
 * is distinct.
 */
package com.elvatra.mvpframework.event;

public interface XMyEventType {
    /** 关闭进程 */
    int CALL_FINISH = 100110;

    /** 开始刷新数据 */
    int CALL_Refresh = 100111;

    /** 关闭搜索页面 */
    int CALL_FINISH_Search = 100112;

    /** 展示搜索页面 */
    int CALL_FINISH_ShowSearch = 100113;

    /** 切换MainActivity底部菜单 */
    int CALL_MainActivity_CurrentItem_My = 100114;
    int CALL_MainActivity_CurrentItem_Home = 100115;
}
