package com.ralmeren.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import com.elvatra.mvpframework.X;
import com.ralmeren.AppTestBase;
import com.ralmeren.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Helpers of the start / account tests: screens started here are destroyed after each test (so no screen of an
 * earlier test stays registered on EventBus), and each test starts logged out.
 */
public abstract class LoginTestBase extends AppTestBase {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void loggedOut() {
        X.user().setUserInfo(null);
    }

    @After
    public void destroyScreens() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                if (!controllers.get(i).get().isDestroyed()) {
                    controllers.get(i).pause().stop().destroy();
                }
            } catch (RuntimeException ignored) {
                // a screen that is already paused or stopped
                try {
                    controllers.get(i).destroy();
                } catch (RuntimeException ignoredToo) {
                }
            }
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Waits for the app to start the given screen (skipping others started meanwhile) and returns its intent. */
    protected Intent started(Class<? extends Activity> cls) {
        return started(cls.getSimpleName(), next -> next.getComponent() != null
                && cls.getName().equals(next.getComponent().getClassName()));
    }

    /** Waits for the app to start an activity the intent of which matches (skipping others) and returns the intent. */
    protected Intent started(String what, Predicate<Intent> match) {
        Intent[] found = new Intent[1];
        waitFor(what + " started", () -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to start the given screen and starts it as the system would. */
    protected <T extends Activity> T startNext(Class<T> cls) {
        return start(cls, started(cls));
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types digits on a key-driven input (the code boxes), as the soft keyboard does. */
    protected static void typeKeys(View view, String digits) {
        for (char c : digits.toCharArray()) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        }
    }

    /** The text of the latest toast: plain toasts, or the app's own toast view (tv_msg). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            TextView msg = toast.getView().findViewById(R.id.tv_msg);
            if (msg != null) {
                return msg.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
        assertEquals(text, lastToast());
    }
}
