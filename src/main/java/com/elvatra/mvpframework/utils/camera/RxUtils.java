/*
 * Launches PictureSelector screens from an Activity and passes the chosen file paths to a stored
 * callback; the screens cover gallery picking with or without a square crop, and camera capture.
 * Every launch uses request code CHOOSE_REQUEST and first stores its callback in one shared field.
 * The host Activity must forward its onActivityResult here, or the callback never fires. A lazily
 * created singleton keeps the application context, which is used to resolve paths on Android Q and
 * later and to query MediaStore for video thumbnails. If MediaStore has no thumbnail, one is
 * generated as a PNG.
 */
package com.elvatra.mvpframework.utils.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.XAppConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.renvaren.base.utils.bitmap.GlideEngine;
import com.renvaren.base.utils.log.YLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册相机工具类
 */
public class RxUtils {
    /**
     * Holds the application context when the object is made through init, or whatever context the
     * public constructor was given.
     */
    private Context context;

    /**
     * Style resource passed to every selector screen; it starts as picture_default_style and
     * setTheme can change it.
     */
    private int theme;
    /**
     * Callback of the most recent launch; only one is held, so a second launch before the first
     * result replaces the first callback.
     */
    private RxCallback rxCallback ;
    public interface RxCallback{
        void selectImage(List<String> imgs);
    }
    /**
     * Launch methods and the setter accept only this subtype, while onActivityResult invokes it
     * through RxCallback.
     */
    public interface RxCallbackMultiple extends RxCallback{
    }

    /**
     * 设置监听事件
     * @param rxCallback
     */
    public void setRxCallback(RxCallbackMultiple rxCallback) {
        this.rxCallback = rxCallback;
    }

    private static RxUtils rxUtils;

    /**
     * Only the first call creates the instance, using the application context; later calls ignore
     * their argument and return that same instance.
     */
    public static RxUtils init(Context context) {
        if (rxUtils == null) {
            rxUtils = new RxUtils(context.getApplicationContext());
        }
        return rxUtils;
    }

    /**
     * Returns null until init has been called.
     */
    public static RxUtils getInstance() {
        return rxUtils;
    }

    /**
     * Objects built directly with this constructor are separate from the singleton and keep the
     * exact context given.
     */
    public RxUtils(Context context) {
        this.context = context;
        theme = R.style.picture_default_style;
    }


    /**
     * 选择头像
     *
     * @param activity
     */
    public void selectRadioCropHead(Activity activity, RxCallbackMultiple rxCallback) {
        // Single selection with a 1:1 crop, written out at 300x300 under a circular dimmed mask;
        // since compress is false, onActivityResult takes the cut path for the result.
        this.rxCallback = rxCallback;
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(theme)
                .enableCrop(true)
                .withAspectRatio(100, 100)
                .compress(false)// 不压缩图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .cropCompressQuality(100)// 裁剪压缩质量
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .cropWH(300, 300)//裁剪图片输出宽高
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .selectionMode(PictureConfig.SINGLE)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * 打开相机
     *
     * @param activity
     */
    public void openCamera(Activity activity, RxCallbackMultiple rxCallback) {
        // Goes straight to the camera; this launch sets no image engine.
        this.rxCallback = rxCallback;
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .theme(theme)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * 从相册选择多张
     *
     * @param activity
     */
    public void selectMultiple(Activity activity, int maxSelectNum, RxCallbackMultiple rxCallback) {
        // maxSelectNum caps how many images the gallery lets the user check.
        this.rxCallback = rxCallback;
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(theme)
                .maxSelectNum(maxSelectNum)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 从相册选择多张
     *
     * @param activity
     */
    public void selectMultiple(Activity activity, int maxSelectNum, List<String> paths, RxCallbackMultiple rxCallback) {
        this.rxCallback = rxCallback;
        // Wraps each earlier path in a LocalMedia that has only its path and checked flag set, so
        // the gallery opens with those images already selected.
        List<LocalMedia> localMedia1 = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            LocalMedia media = new LocalMedia();
            media.setChecked(true);
            media.setPath(paths.get(i));
            localMedia1.add(media);
        }

        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(theme)
                .maxSelectNum(maxSelectNum)
                .selectionMedia(localMedia1)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    /**
     * 处理选择结果，在 Activity 的 onActivityResult 中调用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is copied to a local first, so it can still be called after the field is
        // cleared below.
        RxCallback rxCallback = this.rxCallback;
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The field is cleared on any CHOOSE_REQUEST result, cancelled ones included, so each
            // launch delivers at most once.
            this.rxCallback = null;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                Log.i("拍照", " selectList  " + selectList.get(0).getPath());
                if (rxCallback != null) {
                    try {
                        List<String> list = new ArrayList<>();
                        for (LocalMedia media : selectList){
                            // A compressed path wins over a cut path, and with neither the
                            // original path is kept; the chosen path is written back into the
                            // LocalMedia itself.
                            if (media.isCompressed()) {
                                media.setPath(media.getCompressPath());
                            } else if (media.isCut()) {
                                media.setPath(media.getCutPath());
                            }
                            String path = media.getPath();
                            // On Android Q and later the path may be a content URI; it is resolved
                            // to a file path, and the original is kept when resolution returns
                            // empty.
                            if (SdkVersionUtils.checkedAndroid_Q()) {
                                String newPath = PictureFileUtils.getPath(context, Uri.parse(path));
                                if (!TextUtils.isEmpty(newPath)) {
                                    path = newPath;
                                }
                            }
                            list.add(path);
                        }
                        rxCallback.selectImage(list);
                    } catch (Exception e) {
                        e.printStackTrace();
                        YLog.e(e);
                    }
                }
            }
        }
    }


    /**
     * 设置样式
     */
    public void setTheme(int theme) {
        // Zero is ignored, so the current theme stays.
        if (theme != 0) {
            this.theme = theme;
        }
    }

    /**
     * 获取视频缩略图地址（PNG）
     *
     * @param path       视频地址
     * @return 视频缩略图地址
     */
    public String getVideoThumbnails(String path) {
        // First finds the video's _ID by matching the DATA column to path; when several rows
        // match, the last one wins, and with no match _id stays 0.
        ContentResolver testcr = context.getContentResolver();
        String[] projection = {MediaStore.Video.Media._ID};
        String whereClause = MediaStore.Video.Media.DATA + " = ?";
        Cursor cursor = testcr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, whereClause, new String[]{path}, null);
        int _id = 0;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            do {
                _id = cursor.getInt(columnIndex);
            } while (cursor.moveToNext());
        }
        cursor.close();

        //缩略图
        String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
        // The id is placed in the selection string as a quoted literal; when several thumbnail
        // rows match, the last DATA value is kept.
        String thumbWhere = MediaStore.Video.Thumbnails.VIDEO_ID + " = '" + _id + "'";
        Cursor cursor2 = testcr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, thumbWhere, null, null);
        String thumbPath = "";
        if (cursor2.moveToFirst()) {
            int columnIndex = cursor2.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
            do {
                thumbPath = cursor2.getString(columnIndex);
            } while (cursor2.moveToNext());
        }
        cursor2.close();
        // With no stored thumbnail a new one is generated, and that step itself returns "" if the
        // video cannot be decoded.
        if (TextUtils.isEmpty(thumbPath)) {
            thumbPath = createVideoThumbnail(path);
        }
        return thumbPath;
    }

    /**
     * 生成形成缩略图
     *
     * @return
     */
    public String createVideoThumbnail(String path) {
        // MINI_KIND asks for the small thumbnail size; a null bitmap means the frame could not be
        // read, and "" is returned.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return "";
        }
        String picPath = XAppConfig.CACHE_DIR + System.currentTimeMillis() + ".png";
        File file = new File(picPath);
        // A file that already has this timestamp name is removed before writing.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Write errors are only printed, so the path is returned even if no file was written.
        return picPath;
    }
}
