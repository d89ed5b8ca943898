/*
 * Static entry points for batch file work. Each list method builds a fresh helper bound to the
 * given Activity and Dialog and hands it the paths and callback, so no state carries over between
 * calls. The helper constructors throw IllegalArgumentException when the activity is null or
 * finishing or the dialog is null. createVideoCodecTask separately re-encodes a local video at 90%
 * of its original dimensions, with a bitrate that compressSize scales to match.
 */
package com.renvaren.base.utils.cloudFile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.util.VideoProgressListener;

import java.util.List;

public class FileUploadUtils {

    /**
     * 上传公开文件
     *
     * @param activity
     * @param dialog
     * @param filePathList
     * @param upLoadResultCallBack
     */
    public static void upLoadPublicList(Activity activity, Dialog dialog, List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) throws IllegalArgumentException {
        new PublicFileUploadUtils(activity, dialog).upLoadPublicList(filePathList, upLoadResultCallBack);
    }

    /**
     * 上传公开图片
     *
     * @param activity
     * @param dialog
     * @param filePathList
     * @param upLoadResultCallBack
     */
    public static void upLoadImgList(Activity activity, Dialog dialog, List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) throws IllegalArgumentException {
        // Each local image is compressed before upload, and a failed upload is tried up to three
        // times per file.
        new ImagesFileUploadUtils(activity, dialog).upLoadImgList(filePathList, upLoadResultCallBack);
    }



    /**
     * 压缩图片，返回本地路径
     *
     * @param activity
     * @param dialog
     * @param filePathList
     * @param upLoadResultCallBack
     */
    public static void zipImgList(Activity activity, Dialog dialog, List<String> filePathList, final FileUploadCallBack upLoadResultCallBack) throws IllegalArgumentException {
        // Nothing is uploaded; the callback gets local paths of the compressed images, or the
        // original path when compression fails.
        new ImagesFileZipUtils(activity, dialog).upLoadImgList(filePathList, upLoadResultCallBack);
    }



    /**
     * 上传视频文件
     *
     * @param activity
     * @param dialog
     * @param fielPathList
     * @param upLoadResultCallBack
     */
    public static void upLoadVideoList(Activity activity, Dialog dialog, List<String> fielPathList, final FileUploadCallBack upLoadResultCallBack) throws IllegalArgumentException {
        new VideoFileUploadUtils(activity, dialog).upLoadVideoList(fielPathList, upLoadResultCallBack);
    }



    /**
     * 上传视频文件
     *
     * @param activity
     * @param dialog
     * @param fielPathList
     * @param upLoadResultCallBack
     * @param convertStatus
     */
    public static void upLoadVideoList(Activity activity, Dialog dialog, List<String> fielPathList, final FileUploadCallBack upLoadResultCallBack, boolean convertStatus)
            throws IllegalArgumentException {
        // convertStatus is passed straight to VideoFileUploadUtils.
        new VideoFileUploadUtils(activity, dialog).upLoadVideoList(fielPathList, upLoadResultCallBack, convertStatus);
    }



    /**
     * 视频转码
     *
     * @param context
     * @param inputVideoPath
     * @param outputVideoPath
     * @throws Exception
     */
    public static void createVideoCodecTask(Context context, String inputVideoPath, String outputVideoPath) throws Exception {
        // Only local paths are accepted because the metadata is read from the path directly; a
        // remote URL throws before any work is done.
        if (FileDownUtils.isHttp(inputVideoPath)) {
            throw new RuntimeException("inputVideoPath:" + inputVideoPath);
        }
        long startTime = System.currentTimeMillis();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int originVideoW;
        int originVideoH;
        int originBitrate;
        try {
            mediaMetadataRetriever.setDataSource(inputVideoPath);
            // extractMetadata returns null when a key is absent, which makes parseInt throw
            // NumberFormatException out of this method; the finally block still releases the
            // retriever.
            originVideoW = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            originVideoH = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            originBitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
        } finally {
            mediaMetadataRetriever.release();
        }
        int[] targetSize = compressSize(originVideoW, originVideoH, originBitrate);
        int targetVideoW = targetSize[0];
        int targetVideoH = targetSize[1];
        int bitrate = targetSize[2];

        // Writes to outputVideoPath with the reduced size and bitrate and a fixed 14 fps. Progress
        // is only logged, and the elapsed seconds below are measured once process() returns.
        VideoProcessor.processor(context)// Builder设计模式
                .input(inputVideoPath)
                .output(outputVideoPath)
                .outWidth(targetVideoW)
                .outHeight(targetVideoH)
                .bitrate(bitrate)
                .frameRate(14)// 输出视频的帧率
                .progressListener(new VideoProgressListener() {
                    public void onProgress(float progress) {
                        Log.e("MSDYUtils", "VideoProgressListener:" + progress);
                    }
                })
                .process();

        Log.e("MSDYUtils", "视频处理:" + (System.currentTimeMillis() - startTime) / 1000 + "秒");

    }

    /**
     * 计算压缩后的视频宽，高，码率
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private static int[] compressSize(int originVideoW, int originVideoH, int originBitrate) {
        /*
        1、压缩至原来的90%
        2、按宽度比例调整码率
         */
        double scacd = 0.9;
        // Worked example: 1280x720 at 2,000,000 bps gives 1152.0 x 648.0 and bitrate = 1152 *
        // 2000000 / 1280 = 1,800,000. Because the bitrate follows the width ratio, it also shrinks
        // to 90%.
        double[] wh = {originVideoW * scacd, originVideoH * scacd};
        double bitrate = wh[0] * originBitrate / originVideoW;
        // The casts truncate toward zero, e.g. a width of 1001 becomes 900.9 and then 900.
        return new int[]{(int) wh[0], (int) wh[1], (int) bitrate};
    }


}
