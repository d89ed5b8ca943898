package com.ralmeren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.entity.UserInfoEntity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * The app under Robolectric with the backend stand-in started in the same JVM; each test starts from an empty server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws IOException {
        BackendServer.start(BackendServer.PORT);
    }

    @Before
    public void resetServer() {
        BackendServer.reset();
        // MyApp's debugger watch reads /proc/<pid>/status: give it this JVM's real pid.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
    }

    /** Runs the main looper until the condition holds: answers come back from Rx's io threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like waitFor, but lets the main looper's clock run on, so the app's delayed tasks (Handler delays) run too. */
    protected static void settle(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a user through the app's own Api, the way InputNameActivity does, and keeps it as the logged-in user. */
    protected static UserInfoEntity register(String phone, String nickname) {
        Api api = BaseApi.createApi_1(Api.class);
        api.sendCode(phone, "1").blockingFirst();
        UserInfoEntity user = api.registry("86", phone, BackendServer.lastCode(phone), "1", "1", "1", "", nickname, nickname,
                nickname, null, null, null).blockingFirst().getData();
        X.user().setUserInfo(user);
        return user;
    }
}
