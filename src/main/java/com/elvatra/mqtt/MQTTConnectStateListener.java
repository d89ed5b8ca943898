/*
 * Callback contract for MQTT connection events: a connect attempt's success or failure, a
 * completed connect or reconnect, a lost connection, and a login error.
 */
package com.elvatra.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 连接状态监听
 */
public interface MQTTConnectStateListener {

    public void onSuccess(IMqttToken asyncActionToken);

    public void onFailure(IMqttToken asyncActionToken, Throwable exception);

    public void connectComplete(boolean reconnect, String serverURI);

    public void connectionLost(Throwable cause);

    public void onLoginErr();

}
