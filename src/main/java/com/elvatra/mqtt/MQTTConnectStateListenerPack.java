/*
 * Empty implementation of every connection-state callback, so a caller can extend it and override
 * only the events it needs instead of implementing the whole interface.
 */
package com.elvatra.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 简单模式
 */
public class MQTTConnectStateListenerPack implements MQTTConnectStateListener {

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {

    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {

    }

    @Override
    public void connectionLost(Throwable cause) {

    }

    @Override
    public void onLoginErr() {

    }
}
