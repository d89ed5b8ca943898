/*
 * Pairs a topic with the message published to it, so MqttManager can keep unacknowledged publishes
 * and resend each one to its original topic after a connect.
 */
package com.elvatra.mqtt;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMessageTopic {
    private MqttMessage mqttMessage;
    private String topic;

    public MqttMessageTopic() {
    }

    public MqttMessageTopic(String topic, MqttMessage mqttMessage) {
        this.topic = topic;
        this.mqttMessage = mqttMessage;
    }

    public void setMqttMessage(MqttMessage mqttMessage) {
        this.mqttMessage = mqttMessage;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public MqttMessage getMqttMessage() {
        return mqttMessage;
    }

    public String getTopic() {
        return topic;
    }
}
