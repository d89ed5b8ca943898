/*
 * A record of a room user's id, icon, nickname and remark, with public fields.
 */
package com.ralmeren.entity;

import com.renvaren.base.entity.BaseItemData;

/**
 * 说明：群房间用户实体
 */
public class RoomUserEntity extends BaseItemData {
    public int id;
    public String icon;
    public String nickname;
    public String remark;
}
