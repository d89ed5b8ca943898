package com.ralmeren.ui.popup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ralmeren.R;
import com.ralmeren.entity.FriendEntity;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.main.MainScreenSupport;
import com.renvaren.base.popup.base.BasePopupPage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The friend hub and the pages it opens, on the main screen as the user reaches them (a tall screen, so every
 * section of a page's list is laid out and loads).
 */
@Config(qualifiers = "w400dp-h2400dp")
public abstract class PopupPagesSupport extends MainScreenSupport {

    /**
     * Lets the last test's app finish what it still had in flight (its calls answered 401 by the reset server
     * would log out the user this test sets).
     */
    @Before
    public void drainLastTest() throws InterruptedException {
        long end = System.nanoTime() + 1_500_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Opens the main screen as me and taps its title's left button: the friend hub's content. */
    protected View openHub(UserInfoEntity me) {
        openMain(me);
        return tapHub();
    }

    /** Taps the main screen's title left button: the friend hub's content. */
    protected View tapHub() {
        main.get().findViewById(R.id.iv_title_left).performClick();
        settle("the friend hub", () -> BasePopupPage.getTopBasePopupPage(0) != null
                && BasePopupPage.getTopBasePopupPage(0).getClass().getSimpleName().equals("FriendMainPopupPage"));
        return top(BasePopupPage.getTopBasePopupPage(0).getClass());
    }

    /** The content of the page on top, checked to be of the given class. */
    protected static View top(Class<?> page) {
        settle(page.getSimpleName() + " on top", () -> BasePopupPage.getTopBasePopupPage(0) != null
                && BasePopupPage.getTopBasePopupPage(0).getClass() == page && BasePopupPage.getTopBasePopupPage(0).isShowing());
        return BasePopupPage.getTopBasePopupPage(0).getContentView();
    }

    /** The content of the small popup (card, menu, share sheet) shown last. */
    protected static View popup() {
        PopupWindow window = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        return window == null || window instanceof BasePopupPage ? null : window.getContentView();
    }

    /** The first shown TextView of root whose text is exactly text, or null. */
    protected static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (section row or RecyclerView item) showing the name, or null. */
    protected static View row(View root, String name) {
        View v = find(root, name);
        while (v != null) {
            ViewParent p = v.getParent();
            if (!(p instanceof View)) {
                return null;
            }
            if (p instanceof RecyclerView || ((View) p).getId() == R.id.ll_items) {
                return v;
            }
            v = (View) p;
        }
        return null;
    }

    protected static View in(View row, int id) {
        return row == null ? null : row.findViewById(id);
    }

    protected static String text(View view) {
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** Text of the last toast (YToastUtils shows its own view; XToastUtil a plain one). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null && toast.getView().findViewById(R.id.tv_msg) != null) {
            return text(toast.getView().findViewById(R.id.tv_msg));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static FriendEntity friendOf(UserInfoEntity user, UserInfoEntity friend) {
        List<FriendEntity> list = apiAs(user).getFriendList(user.getUid(), null).blockingFirst().getData();
        for (FriendEntity f : list) {
            if (friend.getUid().equals(f.getFriendUid())) {
                return f;
            }
        }
        return null;
    }

    /** settle, telling on a time-out what the page showed. */
    protected static void settleOn(View root, String what, BooleanSupplier condition) {
        try {
            settle(what, condition);
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            texts(root, shown);
            throw new AssertionError("timed out waiting for " + what + "; shown:" + shown + "; toast: " + toast(), e);
        }
    }

    private static void texts(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @After
    public void closePages() {
        for (int i = 0; i < 20 && BasePopupPage.getTopBasePopupPage(0) != null; i++) {
            BasePopupPage.getTopBasePopupPage(0).dismiss();
        }
    }
}
