/*
 * Drives the beauty settings screen started from the main screen and checks what it stores for
 * each user. The test changes a filter, the on/off switch and a skin value, closes the screen, and
 * reads the saved FuLiveParamEntity from the database cache under the user's key. A second open
 * must show the stored choices, and switching the logged-in user must give that user's own
 * settings.
 */
package com.ralmeren.ui.fuliveSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvatra.mvpframework.X;
import com.ralmeren.R;
import com.ralmeren.entity.UserInfoEntity;
import com.ralmeren.ui.main.MainActivity;
import com.ralmeren.ui.main.MainScreenSupport;
import com.ralmeren.utils.video.FuLiveParamEntity;
import com.ralmeren.utils.video.FuLiveParamUtils;
import com.renvaren.base.utils.cache.dataBaseCache.DataBaseCacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The beauty screen opened from the room by its own starter; a filter, the on/off switch and a skin value
 * are saved for the logged-in user and shown again on the next open.
 */
public class BeautySetTest extends MainScreenSupport {

    /**
     * startActivity may start other screens first; the loop drains the started intents until it
     * finds FuliveSetActivity's, and next is null if there is none.
     */
    private ActivityController<FuliveSetActivity> open(MainActivity from) {
        FuliveSetActivity.startActivity(from);
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null
                && !FuliveSetActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        assertNotNull("FuliveSetActivity not started", next);
        return Robolectric.buildActivity(FuliveSetActivity.class, next).setup();
    }

    /** The "美肤" page (the one without the shape items iv_5..iv_8). */
    private static View skinPage(FuliveSetActivity screen) {
        // Pages are told apart by content: the first pager child with no iv_5 is taken as the skin
        // page.
        ViewGroup pager = screen.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.iv_5) == null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no skin page");
    }

    private static SeekBar skinBar(FuliveSetActivity screen) {
        // The SeekBar is the first child of the indicatorSeekBar container.
        return (SeekBar) ((ViewGroup) skinPage(screen).findViewById(R.id.indicatorSeekBar)).getChildAt(0);
    }

    @Test
    public void beautySettingsSavedPerUser() {
        UserInfoEntity bo = register("13800000002", "Bo");
        UserInfoEntity al = register("13800000001", "Al");
        MainActivity main = openMain(al);
        // The main screen must be in the user's own room before the beauty screen is opened from
        // it.
        waitJoined(apiAs(al).getRoomByUserId(al.getUid(), 0).blockingFirst().getData().getId());

        ActivityController<FuliveSetActivity> first = open(main);
        FuliveSetActivity screen = first.get();
        // Choose filter iv_face_3 and turn beauty off; the saved entity below should show fennen1
        // and is_beauty_on 0.
        screen.findViewById(R.id.iv_face_3).performClick();
        screen.findViewById(R.id.iv_set_close).performClick();
        RecyclerView tabs = findRecycler(screen.findViewById(R.id.yRecyclerView));
        // Every visible tab row whose name is "美肤" is clicked; the pager must then show page 1.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("美肤".contentEquals(((TextView) tabs.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        // Progress 750 is expected to be saved as blur 4.5 and shown as 750 again on the next
        // open.
        skinBar(screen).setProgress(750);
        skinPage(screen).findViewById(R.id.iv_2).performClick();
        // The screen is destroyed before the cache is read.
        first.pause().stop().destroy();

        // The cache is keyed "FuLive" plus the uid, so each user of the phone has their own entry.
        FuLiveParamEntity saved = DataBaseCacheManager.getInstance().getDataBaseCacheUtils("FuLive" + al.getUid())
                .getCache("FuLiveParam", FuLiveParamEntity.class);
        assertEquals("fennen1", saved.getFilter_name());
        assertEquals(0, saved.getIs_beauty_on());
        assertEquals(4.5f, saved.getBlur_level(), 0.01f);
        assertEquals(0.5f, saved.getColor_level(), 0.01f);

        // Opened again: the stored choices are shown, and the filter is kept.
        ActivityController<FuliveSetActivity> second = open(main);
        // The chosen filter is the one with a background: iv_face_3 has one and iv_face_5 has
        // none.
        assertNotNull(second.get().findViewById(R.id.iv_face_3).getBackground());
        assertNull(second.get().findViewById(R.id.iv_face_5).getBackground());
        assertEquals(0xFFF54671, ((TextView) second.get().findViewById(R.id.tv_set_close)).getCurrentTextColor());
        assertEquals(750, skinBar(second.get()).getProgress());
        second.pause().stop().destroy();
        // After the second close the stored filter is still fennen1.
        assertEquals("fennen1", FuLiveParamUtils.getInstance().getFuLiveParamEntity().getFilter_name());

        // Another user of this phone has his own settings.
        X.user().setUserInfo(bo);
        // bo has never saved settings, so bo gets filter "origin".
        assertEquals("origin", FuLiveParamUtils.getInstance().getFuLiveParamEntity().getFilter_name());
        // al is put back as the logged-in user for the rest of the test and the teardown.
        X.user().setUserInfo(al);
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first search that returns the first RecyclerView found, the view itself included.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
