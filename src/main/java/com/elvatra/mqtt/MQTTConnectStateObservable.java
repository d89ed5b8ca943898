/*
 * Single fan-out point for connection-state events: MqttManager reports connect results and
 * connection callbacks to the one instance, which forwards each event to every registered listener
 * in registration order. Registration and dispatch share one lock around the listener list. Each
 * dispatch walks a copy of the list, so a listener may add or remove listeners from inside its
 * callback. An Exception thrown by one listener is printed and does not stop delivery to the rest.
 */
package com.elvatra.mqtt;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * 订阅连接状态监听
 */
public class MQTTConnectStateObservable implements MQTTConnectStateListener {

    private static MQTTConnectStateObservable instance;

    /**
     * Lazy creation with a second null check inside the class lock, so two threads that both saw
     * null do not each build an instance.
     */
    public static MQTTConnectStateObservable getInstance() {
        if (instance == null) {
            synchronized (MQTTConnectStateObservable.class) {
                if (instance == null) {
                    instance = new MQTTConnectStateObservable();
                }
            }
        }
        return instance;
    }

    private Object lock = new Object();
    /**
     * Registration order is dispatch order; addObserver rejects a listener already present by
     * equals, and removeObserver removes one matching entry.
     */
    private List<MQTTConnectStateListener> list = new LinkedList<>();

    private MQTTConnectStateObservable() {

    }

    public void addObserver(MQTTConnectStateListener connectStateListener) {
        synchronized (lock) {
            if (!list.contains(connectStateListener)) {
                list.add(connectStateListener);
            }
        }
    }

    public void removeObserver(MQTTConnectStateListener connectStateListener) {
        synchronized (lock) {
            if (list.contains(connectStateListener)) {
                list.remove(connectStateListener);
            }
        }
    }


    /**
     * Same pattern in all five callbacks: the lock is held for the whole pass so registration
     * waits, but the loop runs over a snapshot because the lock is reentrant and a callback on
     * this thread could otherwise change the list mid-iteration.
     */
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        synchronized (lock) {
            for (MQTTConnectStateListener listener : new LinkedList<>(list)) {
                try {
                    listener.onSuccess(asyncActionToken);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        synchronized (lock) {
            for (MQTTConnectStateListener listener : new LinkedList<>(list)) {
                try {
                    listener.onFailure(asyncActionToken, exception);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoginErr() {
        synchronized (lock) {
            for (MQTTConnectStateListener listener : new LinkedList<>(list)) {
                try {
                    listener.onLoginErr();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        synchronized (lock) {
            for (MQTTConnectStateListener listener : new LinkedList<>(list)) {
                try {
                    listener.connectComplete(reconnect, serverURI);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        synchronized (lock) {
            for (MQTTConnectStateListener listener : new LinkedList<>(list)) {
                try {
                    listener.connectionLost(cause);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
