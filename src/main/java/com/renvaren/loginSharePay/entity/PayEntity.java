/*
 * Plain data holder for a payment outcome: the platform, the state and a free-form info text, with
 * a toString for logging. QQActivity subscribes to this type on the event bus and closes itself
 * whenever one is posted, whatever its content.
 */
package com.renvaren.loginSharePay.entity;

import com.renvaren.loginSharePay.type.PlatformType;
import com.renvaren.loginSharePay.type.StateType;

public class PayEntity {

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
        return "PayEntity{" +
                "platformType=" + platformType +
                ", stateType=" + stateType +
                ", info='" + info + '\'' +
                '}';
    }

}
