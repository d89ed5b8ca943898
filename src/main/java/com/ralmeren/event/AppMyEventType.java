package com.ralmeren.event;

/**
 * 界面扩展事件-放App内部专用的。
 */

public interface AppMyEventType {
    /**
     * 与语言聊天-电话登录
     */
    int CALL_Finish_By_Login = 300107;

    /**
     * 与语言聊天-注册
     */
    int CALL_Finish_By_Register = 300106;

    /**
     * 与语言聊天-删除好友
     */
    int CALL_Finish_By_Del_Friend = 300108;

    /**
     * 与语言聊天-添加好友
     */
    int CALL_Add_Phone_Friend = 300109;

    /**
     * 创建群房间-删除成员
     */
    int CALL_Finish_By_Del_Group = 300117;

    /**
     * 刷新主页
     */
    int CALL_Refresh_By_FriendMain = 300126;

    /**
     * 进入直接加入
     */
    int CALL_Finish_By_Join_Now_Room = 300124;

    /**
     * 创建群房间
     */
    int CALL_Refresh_By_Create_Group_Room = 300113;
    /**
     * 创建群房间-创建成功
     */
    int CALL_Refresh_By_Create_Group_Room_Success = 300114;

    /**
     * 搜索-申请加入房间
     */
    int CALL_Refresh_By_Jump_Join_Room = 300111;

    /**
     * 搜索-申请支持群视频房间
     */
    int CALL_Refresh_By_Video_Join_Room = 300112;

    /**
     * 视频登录登出刷新-直接支持、正在创建群视频房间
     */
    int CALL_Refresh_By_Video_Out_Room = 300115;

    /**
     * 刷新常聊群
     */
    int CALL_Refresh_By_ChatGroupInvitation = 300118;

    /**
     * 刷新位置
     */
    int CALL_Refresh_Location = 300119;

    /**
     * 结束创建群房间
     */
    int CALL_Finish_By_FinishChat = 300120;
    /**
     * 通知进入群房间
     */
    int CALL_Refresh_By_Jump_Join_Room_Notice = 300121;

    /**
     * 官方邀请，结束该界面，结束请求
     */
    int CALL_Finish_By_Gruop_Invitation = 300125;

    /**
     * 刷新讨论组
     */
    int CALL_Refresh_SettingNotice = 300123;

    /**
     * 电话权限
     */
    int CALL_PHONE = 300127;
    /**
     * 位置权限
     */
    int CALL_Location = 300116;

    /**
     * 根据加入状态刷新成功/失败页面
     */
    int CALL_Refresh_By_Join_Room = 300128;

    /**
     * 根据加入状态刷新成功/失败页面
     */
    int CALL_Refresh_By_USER_JOIN = 300129;

    /**
     * 根据加入状态刷新成功/失败页面
     */
    int CALL_Refresh_By_LOCK = 300130;


    /**
     * 设置是否刷新(用户在用户信息设置页修改漫游或者其他状态都不要刷新就VIPINFO_SETTING_REFRESH)
     */
    int CALL_SET_REFRESH = 300131;

    /**
     * 根据加入状态刷新成功/失败页面
     */
    int CALL_Refresh_By_ROOM_CHANGE = 300132;

    /**
     * 根据加入状态刷新成功/失败页面
     */
    int CALL_Refresh_By_FRIEND_AGREE = 300133;

}
