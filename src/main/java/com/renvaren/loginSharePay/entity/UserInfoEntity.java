package com.renvaren.loginSharePay.entity;

import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;

/**
 * Login result event posted on EventBus by the QQ and WeChat login flows (cancel, failure,
 * success). On success it carries the platform's open id, access code (token or auth code), user
 * name, head image and gender; info holds a message or the raw response as text.
 */
public class UserInfoEntity {

    private PlatformType platformType;
    private StateType stateType;
    private String info;

    private String openId;
    private String accessCode;
    private String userName;
    private String userHead;
    private String gender;

    public PlatformType getPlatformType() {
        return platformType;
    }

    public void setPlatformType(PlatformType platformType) {
        this.platformType = platformType;
    }

    public StateType getStateType() {
        return stateType;
    }

    public void setStateType(StateType stateType) {
        this.stateType = stateType;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserHead() {
        return userHead;
    }

    public void setUserHead(String userHead) {
        this.userHead = userHead;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        return "UserInfoEntity{" +
                "platformType=" + platformType +
                ", stateType=" + stateType +
                ", info='" + info + '\'' +
                ", openId='" + openId + '\'' +
                ", userName='" + userName + '\'' +
                ", gender='" + gender + '\'' +
                '}';
    }
}
