/*
 * Registration of a message listener for a topic, and its removal.
 */
package com.elvatra.mqtt;

public interface MqttSubjectListener {
    void removeObserver(String topic, MqttObserverListener observerListener);

    void addObserver(String topic, MqttObserverListener observerListener);
}
