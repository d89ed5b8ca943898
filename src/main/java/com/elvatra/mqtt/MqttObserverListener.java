package com.elvatra.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Receives messages for the topic it was registered under, or all messages when registered under
 * "#".
 */
public interface MqttObserverListener {

    /**
     * 消息到达
     * @param topic
     * @param message
     */
    void messageArrived(String topic, MqttMessage message);
}
