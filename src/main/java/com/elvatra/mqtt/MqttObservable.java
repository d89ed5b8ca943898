/*
 * Routes incoming messages to listeners registered per topic and drives broker subscriptions from
 * those registrations. Every addObserver call asks MqttManager to subscribe, retrying in a
 * background thread if that fails; removing the last listener of a topic unsubscribes it. The key
 * "#" is handled locally: its listeners get every message that reaches this class, and it is never
 * subscribed or unsubscribed at the broker. All three operations run under one lock.
 */
package com.elvatra.mqtt;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttObservable implements MqttSubjectListener, MqttObserverListener {
    private static MqttObservable instance;

    public static MqttObservable getInstance() {
        if (instance == null) {
            synchronized (MqttObservable.class) {
                if (instance == null) {
                    instance = new MqttObservable();
                }
            }
        }
        return instance;
    }

    private Object lock = new Object();
    private HashMap<String, List<MqttObserverListener>> mapObservers = new LinkedHashMap<>();

    @Override
    public void addObserver(final String topic, MqttObserverListener observerListener) {
        synchronized (lock) {
            List<MqttObserverListener> list = mapObservers.get(topic);
            if (list == null) {
                List<MqttObserverListener> observerList = new ArrayList<>();
                observerList.add(observerListener);
                mapObservers.put(topic, observerList);
            } else if (!list.contains(observerListener)) {
                list.add(observerListener);
            }
            if (TextUtils.equals(topic, "#")) {
                return;
            }
            // Subscribe is requested on every add, even for a listener already registered; false
            // means the client was not connected or the client call threw.
            boolean isOk = MqttManager.getInstance().subscribe(topic);
            if (!isOk) {
                // 订阅失败时在后台重试几次
                new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        while (count < 5) {
                            boolean subscribed = MqttManager.getInstance().subscribe(topic);
                            if (subscribed) {
                                return;
                            }
                            count++;
                            SystemClock.sleep(100);
                        }
                    }
                }.start();
            }
        }
    }

    @Override
    public void removeObserver(String topic, MqttObserverListener observerListener) {
        synchronized (lock) {
            List<MqttObserverListener> list = mapObservers.get(topic);
            if (list != null) {
                list.remove(observerListener);
            }
            if (TextUtils.equals(topic, "#")) {
                return;
            }
            // The topic keeps an empty list in the map, and a topic that was never added is still
            // unsubscribed.
            if (list == null || list.size() == 0) {
                MqttManager.getInstance().unsubscribe(topic);
            }
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        synchronized (lock) {
            // Lookup is by exact topic string, so only "#" acts as a catch-all here; listeners run
            // on copies of the lists while the lock is held, so one may change registrations from
            // its callback.
            List<MqttObserverListener> list = mapObservers.get(topic);
            if (list != null) {
                for (MqttObserverListener mqttObserverListener : new ArrayList<>(list)) {
                    mqttObserverListener.messageArrived(topic, message);
                }
            }
            //通配符
            List<MqttObserverListener> starList = mapObservers.get("#");
            if (starList != null) {
                for (MqttObserverListener mqttObserverListener : new ArrayList<>(starList)) {
                    mqttObserverListener.messageArrived(topic, message);
                }
            }
        }
    }
}
