/*
 * Plain data holder for a share outcome. The QQ share listener posts it on the event bus with
 * platform QQ, a SUCCESS, FAIL or CANCEL state, and info holding the cancel text, the error text
 * or the SDK's response as a string.
 */
package com.renvaren.loginSharePay.entity;

import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;

public class ShareEntity {

    private PlatformType platformType;
    private StateType stateType;
    private String info;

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

    @Override
    public String toString() {
        return "ShareEntity{" +
                "platformType=" + platformType +
                ", stateType=" + stateType +
                ", info='" + info + '\'' +
                '}';
    }

}
