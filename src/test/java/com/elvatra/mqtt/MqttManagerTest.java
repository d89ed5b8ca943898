package com.elvatra.mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.ralmeren.AppTestBase;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MqttManager against the real broker on this machine (mosquitto on 127.0.0.1:1883, the MQTT_HOST_2 meta-data),
 * through Paho's Android service.
 */
public class MqttManagerTest extends AppTestBase {

    @Test
    public void publishedMessageReachesTheTopicsObserverThroughTheBroker() {
        Application app = ApplicationProvider.getApplicationContext();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(new Intent()));

        List<String> received = new CopyOnWriteArrayList<>();
        MqttManager.getInstance().init(app);
        MqttManager.getInstance().login("user-1", "");
        waitFor("the broker connection", () -> MqttManager.getInstance().isConnected());
        MqttManager.getInstance().addObserver("/room/1", (topic, message) -> received.add(topic + ":" + message));

        // The broker acknowledges the subscription asynchronously: publish until it has it.
        waitFor("the message back from the broker", () -> {
            if (received.isEmpty()) {
                MqttManager.getInstance().publish("/room/1", "hello");
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return !received.isEmpty();
        });
        assertEquals("/room/1:hello", received.get(0));
        MqttManager.getInstance().logout();
    }
}
