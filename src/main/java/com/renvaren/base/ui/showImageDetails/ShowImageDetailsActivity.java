/*
 * Full-screen viewer that pages through image URLs or paths, one zoomable PhotoView per page, with
 * a counter such as "2/5". startActivity stores the array and start index in static fields before
 * launching, and initListener copies them into list, clamps the index and builds the pager. A long
 * press on any page opens a one-item menu. Choosing its item passes the current page's entry to
 * showLoadingImage, which downloads or copies it on a new thread into the public DCIM folder and
 * reports the result back on the UI thread.
 */
package com.renvaren.base.ui.showImageDetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.MD5;
import com.elvatra.mvpframework.utils.XFileUtil;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.elvatra.mvpframework.view.Toolbar;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.renvaren.base.entity.BaseItemData;
import com.renvaren.base.popup.select.BaseUiSelectOnePopup1;
import com.renvaren.base.popup.select.SelectOnePopupCallBack;
import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.cloudFile.FileDownUtils;
import com.renvaren.base.utils.listener.RunnablePack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity itself is the long-press listener for every pager page, so one handler serves all
 * images.
 */
public class ShowImageDetailsActivity extends BaseActivity<ShowImageDetailsPresenter> implements ShowImageDetailsView,
        View.OnClickListener, View.OnLongClickListener {

    protected ViewPager viewPager;
    protected TextView tvNum;

    /**
     * Inputs come in through static fields, not intent extras, so only one image set is held at a
     * time. onDestroy clears them when the screen closes.
     */
    private static String[] strings = null;
    /**
     * Start index as given by the caller; it may be out of range until initListener clamps it.
     */
    private static int position = 0;

    /**
     * 跳转
     *
     * @param c
     */
    public static void startActivity(Context c, String[] strings, int position) {
        // The new screen reads these statics in initListener, so a second call before that runs
        // replaces the first image set.
        ShowImageDetailsActivity.strings = strings;
        ShowImageDetailsActivity.position = position;
        c.startActivity(new Intent(c, ShowImageDetailsActivity.class));
    }

    @Override
    protected ShowImageDetailsPresenter createPresenter() {
        return new ShowImageDetailsPresenter();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_show_image_details;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tvNum = (TextView) findViewById(R.id.tv_num);
    }

    /**
     * Backs both the pager adapter and the save action, which reads the entry at the current pager
     * index; filled once in initListener.
     */
    private List<String> list = new ArrayList<>();

    @Override
    protected void initListener() {
        // With no images, only a toast is shown and the pager never gets an adapter, so the screen
        // stays blank.
        if (EmptyUtils.isEmpty(strings)) {
            XToastUtil.showToast("数据异常");
            return;
        }
        String[] strs = strings;
        // Clamps the start index into 0..length-1: with 3 images, 7 becomes 2 and -1 becomes 0.
        if (position < 0) {
            position = 0;
        }
        if (!EmptyUtils.isEmpty(strs)) {
            if (position > strs.length - 1) {
                position = strs.length - 1;
            }
            list.addAll(Arrays.asList(strs));
            // The counter text starts at 1 and is rewritten by onPageSelected as pages are
            // selected.
            tvNum.setText("1/" + list.size());
        } else {
            position = 0;
            tvNum.setText("0/" + list.size());
        }
        // Each page is a new PhotoView added to the container and removed again in destroyItem.
        // Because the page view itself is returned as the key object, isViewFromObject can compare
        // by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                PhotoView view = new PhotoView(mContext);
                // enable() turns on PhotoView's pinch and double-tap zoom; without it the image
                // stays fixed.
                view.enable();
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(view);
                // The entry at this pager index is handed to the framework image loader to be
                // fitted into the page.
                X.image().loadFitImage(list.get(position), view);

                // Any page's long press saves whichever page is current, since onLongClick looks
                // up viewPager.getCurrentItem rather than the pressed view.
                view.setOnLongClickListener(ShowImageDetailsActivity.this);

                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager indices are 0-based, so index 2 of 4 images reads "3/4".
                tvNum.setText((position + 1) + "/" + list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Jumps to the clamped start page without a scroll animation; the change listener is
        // already attached at this point.
        viewPager.setCurrentItem(position, false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset the statics so a later launch does not show this list; a turn keeps them for the new screen.
        if (isFinishing()) {
            strings = null;
            position = 0;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Builds a menu with one entry whose index is 0. The callback saves only when index 0
        // comes back, and a null selection does nothing.
        final BaseUiSelectOnePopup1 popup = new BaseUiSelectOnePopup1(mContext);
        List<BaseItemData> list = new ArrayList<>();
        {
            BaseItemData data = new BaseItemData();
            data.setBaseName("保存");
            data.setBaseIndex(0);
            list.add(data);
        }
        popup.setViewRootLineHeight(0);
        popup.showSelect(list, new SelectOnePopupCallBack() {
            @Override
            public void CallBack(BaseItemData data) {
                if (data == null) {

                } else if (data.getBaseIndex() == 0) {
                    // The qualified name reaches the activity's image list, which the local menu
                    // list shadows; the URL is taken from the page current at selection time.
                    String strUrl = ShowImageDetailsActivity.this.list.get(viewPager.getCurrentItem());
                    showLoadingImage(mContext, strUrl);
                }
            }
        });
        // Returning true consumes the long press so no click is also delivered.
        return true;
    }

    /**
     * Static and public, so any activity can save an image from a URL or a local path. It checks
     * storage, shows a wait dialog, and does all file work on a new thread.
     */
    public static void showLoadingImage(final Activity mContext, final String url) {
        if (XFileUtil.isCanUseSD()) {
            final Dialog dialog = DialogUtils.getWait(mContext);
            dialog.show();
            new Thread() {
                public void run() {
                    File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // The name is the MD5 of the url plus ".png" whatever the real format, so the
                    // same url always maps to the same file.
                    final File savePath = new File(externalStoragePublicDirectory, MD5.md5(url) + ".png");
                    // Make sure the folder exists; any earlier copy is replaced only once the new
                    // one has been written completely.
                    savePath.getParentFile().mkdirs();
                    File tmpPath = new File(savePath.getAbsolutePath() + ".tmp");
                    // Removes a .tmp left by an earlier attempt so the new write starts from an
                    // empty file.
                    tmpPath.delete();
                    boolean isDown;
                    // 下载文件
                    if (FileDownUtils.isHttp(url)) {
                        isDown = FileDownUtils.downloadFile(url, tmpPath.getAbsolutePath());
                    } else {
                        try {
                            PictureFileUtils.copyFile(url, tmpPath.getAbsolutePath());
                            isDown = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isDown = false;
                        }
                    }
                    if (isDown) {
                        // The old file is deleted first so the rename can take the final name; if
                        // renameTo returns false, the save is reported as failed.
                        savePath.delete();
                        isDown = tmpPath.renameTo(savePath);
                    }
                    if (!isDown) {
                        // On any failure the partial temp file is removed, so only complete images
                        // remain.
                        tmpPath.delete();
                    }
                    // If the activity is no longer available, no UI call is made and no result is
                    // shown.
                    if (ActivityUtils.isAvailable(mContext)) {
                        // isDown is reassigned above, so it is copied into a final local before
                        // the inner class captures it.
                        final boolean finalIsDown = isDown;
                        mContext.runOnUiThread(new RunnablePack() {
                            @Override
                            public void work() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (finalIsDown) {
                                    // The media-scan broadcast asks the system to index the new
                                    // file so it shows up in gallery apps.
                                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(savePath));
                                    mContext.sendBroadcast(intent);
                                    XToastUtil.showToast("已保存到:" + savePath.getAbsolutePath());
                                } else {
                                    XToastUtil.showToast("保存失败");
                                }
                            }
                        });
                    }
                }
            }.start();
        } else {
            // Without usable storage, only a toast is shown and no thread or dialog is created.
            XToastUtil.showToast("SD卡不存在");
        }
    }


}
