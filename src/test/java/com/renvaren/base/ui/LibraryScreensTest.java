package com.renvaren.base.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.utils.MD5;
import com.elvatra.mvpframework.utils.os.ActivityLifecycleCallbacksUtils;
import com.ralmeren.ui.guide.GuideActivity;
import com.renvaren.base.LibraryTestBase;
import com.renvaren.base.ui.loadWeb.LoadWebActivity;
import com.renvaren.base.ui.loadWebTitle.LoadWebTitleActivity;
import com.renvaren.base.ui.showImageDetails.ShowImageDetailsActivity;
import com.renvaren.base.ui.showImageDetails.ShowImageDetailsPopup;
import com.renvaren.base.ui.showTopActivity.ShowTopActivity;
import com.renvaren.base.ui.showVideoDetails.ShowVideoDetailsActivity;
import com.renvaren.base.utils.dbCache.YDBFileCacheUtils;
import com.renvaren.base.utils.listener.TextWatcherPack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The library screens (web pages, image viewer, video viewer, bring-to-front).
 */
public class LibraryScreensTest extends LibraryTestBase {

    /** The titled web page shows title, second title and rich text; the plain one a title and a url; Back closes. */
    @Test
    public void webPagesShowTitlesAndContentOrUrl() {
        LoadWebTitleActivity titled = start(LoadWebTitleActivity.class, new Intent(app(), LoadWebTitleActivity.class)
                .putExtra("title", "房间规则").putExtra("title2", "更新于今天").putExtra("content", "<p>不许骂人</p>"));
        assertEquals("房间规则", toolbarTitle(titled));
        TextView second = titled.findViewById(R.id.tv_my_title);
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals("更新于今天", second.getText().toString());
        WebView web = titled.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>不许骂人</p>"));
        titled.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(titled.isFinishing());

        String url = "http://127.0.0.1:18080/files/rules.html";
        LoadWebActivity page = start(LoadWebActivity.class, new Intent(app(), LoadWebActivity.class)
                .putExtra("title", "用户协议").putExtra("url", url));
        assertEquals("用户协议", toolbarTitle(page));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The viewer opens at the given image (also after a turn), a swipe moves the counter, a long press saves the shown image (activity and popup). */
    @Test
    public void imageViewerSwipesAndSaves() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its shared storage
        String[] urls = {serve("a.png", noisePng(8, 1)), serve("b.png", noisePng(8, 2)), serve("c.png", noisePng(8, 3))};
        Activity host = host();
        ShowImageDetailsActivity.startActivity(host, urls, 1);
        // Turning the phone recreates the viewer: the new one shows the same images.
        ShowImageDetailsActivity viewer = Robolectric.buildActivity(ShowImageDetailsActivity.class,
                started(ShowImageDetailsActivity.class)).setup().recreate().get();
        TextView num = viewer.findViewById(R.id.tv_num);
        assertEquals("2/3", num.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        assertEquals("3/3", num.getText().toString());
        saveThroughChooseOne(pager, urls[2]);

        ShowImageDetailsPopup popup = new ShowImageDetailsPopup(host, null, urls, 0);
        popup.showSelect(null);
        assertTrue(popup.isShowing());
        num = popup.getContentView().findViewById(R.id.tv_num);
        assertEquals("1/3", num.getText().toString());
        pager = popup.getContentView().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertEquals("2/3", num.getText().toString());
        saveThroughChooseOne(pager, urls[1]);
    }

    /** The video is downloaded from the file store with a percentage shown, then played from the local copy (also after a turn). */
    @Test
    public void videoViewerDownloadsThenPlays() throws IOException {
        byte[] clip = new byte[300 * 1024];
        new Random(3).nextBytes(clip);
        String url = serve("clip.mp4", clip);
        YDBFileCacheUtils.removeCache(url); // a fresh install: the index of an earlier test in this JVM knows nothing
        ShowVideoDetailsActivity.startActivityThis(host(), new String[]{"cover.png", url});
        Intent intent = started(ShowVideoDetailsActivity.class);
        ActivityController<ShowVideoDetailsActivity> controller = Robolectric.buildActivity(ShowVideoDetailsActivity.class, intent).create();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        List<String> shown = new ArrayList<>();
        ((TextView) loading.findViewById(R.id.tv_content)).addTextChangedListener(new TextWatcherPack() {
            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        ShowVideoDetailsActivity player = controller.start().resume().visible().get();

        VideoView video = player.findViewById(R.id.video_view);
        ShadowVideoView shadowVideo = shadowOf(video);
        waitFor("the video handed to the player", () -> shadowVideo.getVideoURIString() != null);
        assertTrue(shown.contains("资源下载中...\n100%"));
        assertTrue(shown.size() > 2 && shown.get(0).matches("资源下载中...\n\\d{1,2}%"));
        File local = new File(shadowVideo.getVideoURIString());
        assertArrayEquals(clip, Files.readAllBytes(local.toPath()));
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(loading.isShowing());
        // Turning the phone recreates the player: the new one plays the same video.
        player = controller.recreate().get();
        VideoView turned = player.findViewById(R.id.video_view);
        waitFor("the video handed to the new player", () -> shadowOf(turned).getVideoURIString() != null);
        shadowOf(turned).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
        controller.pause().stop().destroy();
    }

    /** From the background the app is brought to the front: to its open screens if any, else through the guide. */
    @Test
    public void showTopBringsAppToFront() {
        ActivityLifecycleCallbacksUtils.getInstance().getActivities().clear(); // a new process: no screens yet
        ShowTopActivity.startActivity(app());
        runShowTop();
        started(GuideActivity.class);

        ActivityController<Activity> open = Robolectric.buildActivity(Activity.class).setup();
        open.pause().stop();
        assertTrue(ActivityLifecycleCallbacksUtils.getInstance().isRunInBackground());
        ShowTopActivity.startActivity(app());
        runShowTop();
        assertNull(shadowOf(app()).getNextStartedActivity());

        open.start().resume();
        ShowTopActivity.startActivity(app()); // in the foreground: nothing to do
        assertNull(shadowOf(app()).getNextStartedActivity());
        open.pause().stop().destroy();
    }

    /** Starts the ShowTopActivity the app asked for, as the system would; it closes itself at once. */
    private void runShowTop() {
        ActivityController<ShowTopActivity> top = Robolectric.buildActivity(ShowTopActivity.class, started(ShowTopActivity.class)).setup();
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
    }

    /** Long press on the page, "保存" in the choose-one popup; the shown image lands in DCIM as md5(url).png. */
    private void saveThroughChooseOne(ViewPager pager, String url) throws IOException {
        waitFor("the pages built", () -> pager.getChildCount() > 0);
        pager.getChildAt(0).performLongClick();
        PopupWindow chooser = shadowOf(app()).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        ViewGroup items = chooser.getContentView().findViewById(R.id.ll_items);
        assertEquals(1, items.getChildCount());
        assertEquals("保存", ((TextView) items.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        items.getChildAt(0).performClick();
        assertFalse(chooser.isShowing());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), MD5.md5(url) + ".png");
        waitFor("the save toast", () -> lastToast() != null && lastToast().startsWith("已保存到:"));
        assertEquals("已保存到:" + saved.getAbsolutePath(), lastToast());
        assertArrayEquals(fetch(url), Files.readAllBytes(saved.toPath()));
    }

    /** The text of the framework Toolbar's own centred title. */
    private static String toolbarTitle(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return ((TextView) toolbar.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
