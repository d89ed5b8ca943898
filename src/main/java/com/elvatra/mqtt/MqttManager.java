/*
 * Owns the single Paho Android client and its connect options, and keeps what is needed to restore
 * a session after each connect. login stores credentials in shared preferences and connects.
 * subscribe, unsubscribe and non-empty publishes are recorded in subscribeTopic and messageMap
 * before the client is called, and connectComplete replays those records, so calls made while
 * offline still happen later. mqttActionListener prunes the records on acknowledgement; connection
 * events go to MQTTConnectStateObservable and incoming messages to MqttObservable. init must run
 * before login so the client exists.
 */
package com.elvatra.mqtt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elvatra.mvpframework.utils.SPUtils;
import com.elvatra.mvpframework.utils.XAppUtil;
import com.elvatra.mvpframework.utils.XUriUtil;
import com.renvaren.base.utils.log.YLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttManager implements MqttSubjectListener {

    private final String host;// 服务器地址
    private final String clientId;// 设备标识clientId
    public static final String MQTT_ID = "MQTT_ID";
    public static final String MQTT_PWD = "MQTT_PWD";
    public static final String willTopic = "/m/will/all";
    private MqttAndroidClient client;
    /**
     * Every connect reuses this object: credentials and the will written here reach the broker
     * only on the next client.connect. With a clean session the broker keeps no subscriptions,
     * hence the replay in connectComplete.
     */
    private final MqttConnectOptions conOpt;//连接参数
    private int qos = 1; //传输方式0最多一次；1：最少一次：2只有一次

    /**
     * true means a subscribed topic and false a pending unsubscribe; a false entry is removed once
     * the broker acknowledges it.
     */
    private Map<String, Boolean> subscribeTopic;//订阅列表
    /**
     * Unacknowledged publishes keyed by the same id passed to the client as user context, so the
     * success callback can remove the entry; every remaining entry is republished on each
     * connectComplete.
     */
    private Map<Integer, MqttMessageTopic> messageMap;
    /**
     * Only non-empty payloads take an id; starting from 0, the first stored message gets 1,
     * leaving 0 for untracked empty messages.
     */
    private int messageId = 0;//mqtt消息标识,发送一个+1

    static MqttManager mqttManager;

    /**
     * 单例
     *
     * @return
     */
    public static MqttManager getInstance() {
        if (mqttManager == null) {
            mqttManager = new MqttManager();
        }
        return mqttManager;
    }

    private MqttManager() {
        subscribeTopic = new LinkedHashMap<>();
        messageMap = new LinkedHashMap<>();
        host = XUriUtil.getMQTTUrl();
        // 设备号
        clientId = "and-" + XAppUtil.getDeviceID();
        YLog.d("设备号：" + clientId);
        conOpt = new MqttConnectOptions();
        // After a lost connection Paho reconnects by itself, and each successful reconnect calls
        // connectComplete with reconnect true.
        conOpt.setAutomaticReconnect(true);
        conOpt.setCleanSession(true);
        conOpt.setConnectionTimeout(30);
        conOpt.setKeepAliveInterval(60);
    }


    public void init(Context context) {
        // Only the first call builds the client; later calls keep it, even with another Context,
        // until release clears it.
        if (client == null) {
            client = new MqttAndroidClient(context, host, clientId);
            client.setCallback(mqttCallback); // 设置回调
        }
    }

    /**
     * 手动登录进
     *
     * @param imId
     * @param pwd
     */
    public void login(String imId, String pwd) {
        if (TextUtils.isEmpty(imId)) {
            YLog.e("imID空，不能登录mqtt");
            return;
        }
        String id = SPUtils.getSharedPreferences().getString(MQTT_ID, "");
        // Same account and already connected means nothing to do; any other case first tears down
        // the current session, including its recorded topics and pending messages.
        if (TextUtils.equals(id, imId) && isConnected()) {
            return;
        }
        logout();
        SPUtils.getEditor().putString(MQTT_ID, imId);
        SPUtils.getEditor().putString(MQTT_PWD, pwd);
        SPUtils.getEditor().commit();
        doClientConnection();
    }

    public void logout() {
        YLog.d("开始退出:");
        // Clearing both maps means topics and messages from before logout are not replayed by a
        // later connect.
        messageMap.clear();
        subscribeTopic.clear();
        conOpt.setUserName("nouser");
        conOpt.setPassword("".toCharArray());
        SPUtils.getEditor().putString(MQTT_ID, "");
        SPUtils.getEditor().putString(MQTT_PWD, "");
        SPUtils.getEditor().commit();
        if (isConnected()) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 连接MQTT服务器
     */
    private void doClientConnection() {
        String imId = SPUtils.getSharedPreferences().getString(MQTT_ID, "");
        String pwd = SPUtils.getSharedPreferences().getString(MQTT_PWD, "");
        if (pwd == null) {
            pwd = "";
        }
        // With no stored id, the client id itself is sent as the user name.
        if (TextUtils.isEmpty(imId)) {
            conOpt.setUserName(clientId);
        } else {
            conOpt.setUserName(imId);
        }
        conOpt.setPassword(pwd.toCharArray());
        YLog.d("开始登陆:imId:" + imId);
        // Blocks the calling thread for one second before the connection check.
        SystemClock.sleep(1000);
        // If the client still reports connected, no connect is made and the new user name and
        // password reach the broker only on a later connect.
        if (!isConnected()) {
            try {
                // This listener gets only the outcome of this attempt; automatic reconnects report
                // through mqttCallback instead.
                client.connect(conOpt, null, new IMqttActionListener() {

                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        //连接成功
                        YLog.d("连接成功：" + asyncActionToken.toString());
                        MQTTConnectStateObservable.getInstance().onSuccess(asyncActionToken);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        //连接失败
                        YLog.e("连接失败：" + asyncActionToken.toString(), exception);
                        MQTTConnectStateObservable.getInstance().onFailure(asyncActionToken, exception);
                    }
                });
            } catch (MqttException e) {
                YLog.e("连接失败：" + e.getMessage());
            }
        }
    }

    /**
     * 订阅一个主题
     *
     * @param topic
     */
    public boolean subscribe(final String topic) {
        // Recorded before the connection check so connectComplete subscribes it later if the
        // client is offline now. True means the request reached a connected client, not that the
        // broker acknowledged it.
        subscribeTopic.put(topic, true);
        if (isConnected()) {
            try {
                // The topic is the user context, which mqttActionListener uses to find the map
                // entry on acknowledgement.
                client.subscribe(topic, qos, topic, mqttActionListener);
                return true;
            } catch (MqttException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 取消订阅一个主题
     *
     * @param topic
     */
    public boolean unsubscribe(final String topic) {
        subscribeTopic.put(topic, false);
        if (isConnected()) {
            try {
                client.unsubscribe(topic, topic, mqttActionListener);
                return true;
            } catch (MqttException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 投递遗言
     */
    public void setWill(String message) {
        try {
            // QoS 1, not retained, encoded with the platform default charset; it is held in conOpt
            // and applies from the next connect.
            conOpt.setWill(willTopic, message.getBytes(), 1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发布
     *
     * @param topic
     * @param msg
     */
    public boolean publish(final String topic, final MqttMessage msg) {
        int msgId = 0;
        // Null or empty payloads are sent with id 0 and not stored, so they are neither tracked
        // nor replayed; for example, after two tracked sends messageId is 2 and the next stored
        // message gets key 3.
        if (msg.getPayload() != null && msg.getPayload().length > 0) {
            msgId = ++messageId;
            MqttMessageTopic mqttMessageTopic = new MqttMessageTopic(topic, msg);
            messageMap.put(msgId, mqttMessageTopic);
        }
        if (isConnected()) {
            try {
                client.publish(topic, msg, msgId, mqttActionListener);
                return true;
            } catch (MqttException e) {
                return false;
            }
        }
        return false;
    }


    /**
     * 发布
     *
     * @param topic
     * @param payload
     */
    public boolean publish(final String topic, byte[] payload) {
        if (payload == null) return false;
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setPayload(payload);
        mqttMessage.setQos(qos);
        return publish(topic, mqttMessage);
    }


    /**
     * 发布
     *
     * @param topic
     * @param payload
     */
    public boolean publish(final String topic, String payload) {
        if (payload == null) return false;
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setPayload(payload.getBytes());
        mqttMessage.setQos(qos);
        return publish(topic, mqttMessage);
    }


    public void release() {
        if (client != null) {
            try {
                // client is cleared only if disconnect does not throw, but the singleton is
                // cleared either way, so the next getInstance builds a manager with empty maps and
                // no client.
                client.disconnect();
                client = null;
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        mqttManager = null;
    }

    /**
     * 返回状态
     *
     * @return
     */
    public boolean isConnected() {
        try {
            if (client != null && client.isConnected()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 订阅、取消订阅及发布消息的结果回调
     */
    private IMqttActionListener mqttActionListener = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken token) {
            String logText;
            // Delivery tokens come from publish and the others from subscribe or unsubscribe, so
            // the user context is the message id in the first case and the topic in the second.
            if (token instanceof IMqttDeliveryToken) {
                IMqttDeliveryToken deliveryToken = (IMqttDeliveryToken) token;
                logText = "";
                try {
                    logText = "发送消息成功：" + deliveryToken.getMessage().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removes by the boxed id given to client.publish; id 0 was never stored, so
                // removing it changes nothing.
                messageMap.remove(token.getUserContext());
            } else {
                logText = "订阅或取消成功 Topic:" + token.getUserContext();
                // Once acknowledged an unsubscribed topic is no longer tracked; subscribed topics
                // stay so connectComplete resubscribes them after a clean-session reconnect.
                Object topic = token.getUserContext();
                // Boolean.FALSE.equals also handles a topic no longer in the map, for example
                // after logout cleared it.
                if (Boolean.FALSE.equals(subscribeTopic.get(topic))) {
                    subscribeTopic.remove(topic);
                }
            }
            YLog.d(logText);
        }

        @Override
        public void onFailure(IMqttToken token, Throwable exception) {
            // A failure leaves both maps untouched, so the subscription or message is sent again
            // on the next connectComplete.
            String error = "";
            if (token instanceof IMqttDeliveryToken) {
                error = "发送消息失败";
            } else {
                error = "订阅或取消失败";
            }
            YLog.e(error, exception);
        }
    };
    /**
     * MQTT监听并且接受消息
     */
    private MqttCallback mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            //重新连接之后重新订阅
            YLog.d("连接成功：" + reconnect + "serverURI" + serverURI);
            // Replays each recorded topic in insertion order; subscribe and unsubscribe only
            // re-put keys already present, which leaves the map's entries and order unchanged
            // while it is iterated.
            for (Map.Entry<String, Boolean> entry : subscribeTopic.entrySet()) {
                if (entry.getValue()) {
                    subscribe(entry.getKey());
                } else {
                    unsubscribe(entry.getKey());
                }
            }
            // Each still-unacknowledged publish is resent under its original id so a later
            // acknowledgement removes the right entry.
            for (Map.Entry<Integer, MqttMessageTopic> entry : messageMap.entrySet()) {
                MqttMessageTopic mqttMessageTopic = entry.getValue();
                try {
                    client.publish(mqttMessageTopic.getTopic(), mqttMessageTopic.getMqttMessage(), entry.getKey(), mqttActionListener);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
            MQTTConnectStateObservable.getInstance().connectComplete(reconnect, serverURI);
        }

        @Override
        public void connectionLost(Throwable e) {
            YLog.e("connectionLost：" + e);
            MQTTConnectStateObservable.getInstance().connectionLost(e);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            YLog.d("topic：" + topic + "   message：" + message.toString());
            // Messages on the will topic stop here and reach no MqttObservable listener, not even
            // one registered under "#".
            if (TextUtils.equals(willTopic, topic)) {
                return;
            }
            MqttObservable.getInstance().messageArrived(topic, message);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            YLog.d("deliveryComplete:" + token.toString());
        }

    };

    @Override
    public void removeObserver(String topic, MqttObserverListener observerListener) {
        MqttObservable.getInstance().removeObserver(topic, observerListener);
    }

    @Override
    public void addObserver(String topic, MqttObserverListener observerListener) {
        MqttObservable.getInstance().addObserver(topic, observerListener);
    }

}
