package com.elvatra.mvpframework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.elvatra.mvpframework.model.CommonJEntity;
import com.ralmeren.Api;
import com.ralmeren.entity.UserInfoEntity;
import com.renvaren.base.LibraryTestBase;
import com.renvaren.base.utils.DialogUtils;

import org.junit.Test;

import stubserver.BackendServer;

/**
 * The framework's own request path: BaseApi -> the backend stand-in -> CommonJEntity -> ObserverPack on the main
 * thread, with the wait dialog; an error answer arrives as an HttpException. (The 401 logout is tested in AccountTest.)
 */
public class BaseApiTest extends LibraryTestBase {

    @Test
    public void answerLandsInObserverPack() {
        Activity screen = host();
        Api api = BaseApi.createApi_1(Api.class);
        String phone = "13600000001";
        Object[] got = new Object[2];
        Dialog wait = DialogUtils.getWait(screen);
        BaseApi.request(api.sendCode(phone, "86"), new ObserverPack<CommonJEntity>() {
            @Override
            public void onNext(CommonJEntity entity) {
                got[0] = entity;
                got[1] = Looper.myLooper() == Looper.getMainLooper();
            }
        }, wait);
        assertTrue(wait.isShowing());
        waitFor("the answer", () -> got[0] != null);
        assertEquals(200, ((CommonJEntity) got[0]).getCode());
        assertEquals(true, got[1]);
        assertFalse(wait.isShowing());
        assertNotNull(BackendServer.lastCode(phone));

        Throwable[] failed = new Throwable[1];
        Object[] data = new Object[1];
        boolean[] completed = new boolean[1];
        BaseApi.request(api.login(phone, "no-such-code"), new ObserverPack<CommonJEntity<UserInfoEntity>>() {
            @Override
            public void onNext(CommonJEntity<UserInfoEntity> entity) {
                data[0] = entity;
            }

            @Override
            public void onError(Throwable e) {
                failed[0] = e;
            }

            @Override
            public void onComplete() {
                completed[0] = true;
            }
        }, DialogUtils.getWait(screen));
        waitFor("the error", () -> failed[0] != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(completed[0]);
        assertNull(data[0]);
        assertEquals(400, ((HttpException) failed[0]).getCode());
        assertEquals("验证码错误", failed[0].getMessage());
    }
}
