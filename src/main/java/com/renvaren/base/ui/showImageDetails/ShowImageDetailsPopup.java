/*
 * Image viewer shown as a full-screen PopupWindow over a caller's activity instead of a new
 * screen, reusing the activity's layout. The constructor keeps the images and start index in
 * instance fields and builds the pager at once in initView. showSelect then anchors the window to
 * the activity's decor view at the bottom and remembers that view for the save menu. A long press
 * offers saving the current image unless setOpenSave(false) was called. The save runs on a new
 * thread into the DCIM folder and reports on the UI thread through the activity.
 */
package com.renvaren.base.ui.showImageDetails;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bm.library.PhotoView;
import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.X;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Focusable and not closed by outside touches, so the toolbar navigation button is the view-level
 * way to dismiss it.
 */
public class ShowImageDetailsPopup extends PopupWindow implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Declares no methods; the constructor only stores the instance.
     */
    public interface Listener {
    }

    private Activity activity;
    private Listener listener;

    protected ViewPager viewPager;
    protected TextView tvNum;
    private View rootView;
    /**
     * Set to the activity's decor view in showSelect and used to anchor the save menu; null before
     * showSelect runs.
     */
    private View inView;

    /**
     * Inputs are per instance rather than static, so each popup keeps its own image set.
     */
    private String[] strings = null;
    private int position = 0;
    private List<String> list = new ArrayList<>();
    private boolean openSave;

    /**
     * The fields must be assigned before initView, which reads strings and position while building
     * the pager.
     */
    public ShowImageDetailsPopup(Activity activity, Listener listener, String[] strings, int position) {
        this.activity = activity;
        this.listener = listener;
        this.strings = strings;
        this.position = position;
        // Saving starts enabled; calling setOpenSave(false) after construction disables the
        // long-press menu.
        openSave = true;
        // Inflated with a null parent, so the root's layout params are ignored and the window's
        // MATCH_PARENT size applies instead.
        rootView = LayoutInflater.from(activity).inflate(R.layout.activity_show_image_details, null);
        initView(rootView);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 0x80000000 is ARGB black at about half opacity, dimming whatever lies behind the popup.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setAnimationStyle(R.style.MSDY_Anim_Bottom);
        setTouchable(true);//可触摸
        setOutsideTouchable(false);//点击外部不关闭
        setFocusable(true);//获取焦点，才能相应按键
    }

    private void initView(View view) {
        // The root gets an empty click handler, so taps on the backdrop are taken and do nothing.
        view.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("查看大图");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        tvNum = (TextView) view.findViewById(R.id.tv_num);
        // With no images, a toast is shown and the method returns before an adapter is set,
        // leaving the pager empty.
        if (EmptyUtils.isEmpty(strings)) {
            XToastUtil.showToast("数据异常");
            return;
        }
        String[] strs = strings;
        // Clamps the start index into 0..length-1: with 4 images, 9 becomes 3 and -2 becomes 0.
        if (position < 0) {
            position = 0;
        }
        if (!EmptyUtils.isEmpty(strs)) {
            if (position > strs.length - 1) {
                position = strs.length - 1;
            }
            list.addAll(Arrays.asList(strs));
            tvNum.setText("1/" + list.size());
        } else {
            position = 0;
            tvNum.setText("0/" + list.size());
        }
        // Pages are new zoomable PhotoViews created on demand and removed in destroyItem; identity
        // comparison works because each page view is its own key.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                PhotoView view = new PhotoView(activity);
                view.enable();
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(view);
                X.image().loadFitImage(list.get(position), view);

                // All pages share this popup's onLongClick, which acts on the current pager index,
                // not the pressed view.
                view.setOnLongClickListener(ShowImageDetailsPopup.this);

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
                // Converts the 0-based index to a 1-based counter, so index 0 of 3 shows "1/3".
                tvNum.setText((position + 1) + "/" + list.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts on the clamped page without animation; the change listener is attached
        // beforehand.
        viewPager.setCurrentItem(position, false);

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        // With saving off, the long press is still consumed, so nothing happens and no click
        // follows.
        if (!openSave) {
            return true;
        }
        BaseUiSelectOnePopup1 popup = new BaseUiSelectOnePopup1(activity);
        List<BaseItemData> list = new ArrayList<>();
        {
            BaseItemData data = new BaseItemData();
            data.setBaseName("保存");
            data.setBaseIndex(0);
            list.add(data);
        }
        popup.setViewRootLineHeight(0);
        // The menu anchors to the decor view captured by showSelect.
        popup.setShowView(inView);
        popup.showSelect(list, new SelectOnePopupCallBack() {
            @Override
            public void CallBack(BaseItemData data) {
                if (data == null) {

                } else if (data.getBaseIndex() == 0) {
                    // No URL is passed; the worker thread reads the current page itself.
                    showLoadingImage();
                }
            }
        });
        return true;
    }

    private void showLoadingImage() {
        if (XFileUtil.isCanUseSD()) {
            final Dialog dialog = DialogUtils.getWait(activity);
            dialog.show();
            new Thread() {
                public void run() {
                    // The page is read when the thread runs, so it is whatever is current then,
                    // not necessarily when the item was picked.
                    String url = list.get(viewPager.getCurrentItem());
                    File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    // The same url always gives the same file name, and any earlier file is
                    // replaced only once the new one has been written completely.
                    final File savePath = new File(externalStoragePublicDirectory, MD5.md5(url) + ".png");
                    savePath.getParentFile().mkdirs();
                    File tmpPath = new File(savePath.getAbsolutePath() + ".tmp");
                    // Clears any stale temp file so the new download or copy does not mix with an
                    // old one.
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
                        // Deleting first frees the final name; a false result from renameTo turns
                        // the outcome into a failure.
                        savePath.delete();
                        isDown = tmpPath.renameTo(savePath);
                    }
                    if (!isDown) {
                        // A failed attempt leaves no temp file behind.
                        tmpPath.delete();
                    }
                    // When the activity is gone, the result is dropped and no UI call is made.
                    if (ActivityUtils.isAvailable(activity)) {
                        final boolean finalIsDown = isDown;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (finalIsDown) {
                                    // The scan broadcast lets the system media index pick up the
                                    // saved image.
                                    final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(savePath));
                                    activity.sendBroadcast(intent);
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
            // Storage is unusable, so only a toast is shown and nothing is started.
            XToastUtil.showToast("SD卡不存在");
        }
    }

    /**
     * Returns this for chaining, e.g. new ShowImageDetailsPopup(a, l, urls,
     * 0).setOpenSave(false).showSelect(v).
     */
    public ShowImageDetailsPopup setOpenSave(boolean openSave) {
        this.openSave = openSave;
        return this;
    }

    /**
     * Shows the popup at the bottom of the activity's decor view and keeps that view in inView for
     * the save menu; nothing appears if the activity is unavailable.
     */
    public void showSelect(View view) {
        if (ActivityUtils.isAvailable(activity)) {
            inView = activity.getWindow().getDecorView();
            if (inView != null) {
                showAtLocation(inView, Gravity.BOTTOM, 0, 0);
            }
        }
    }

}
