/*
 * Opens a video given as a two-part, comma-separated value whose second part is the .mp4 link or
 * path. The static starters check the parts, try an outside player through ACTION_VIEW, and fall
 * back to this screen, handing the parts over in a static field. Once open, initListener reads
 * that field and shows a loading dialog. It downloads sources that FileDownUtils.isHttp accepts,
 * then initVideoView plays the result in the VideoView. The dialog closes when playback is
 * prepared or fails, and the screen closes when the video ends.
 */
package com.renvaren.base.ui.showVideoDetails;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvatra.mvpframework.R;
import com.elvatra.mvpframework.activity.base.BaseActivity;
import com.elvatra.mvpframework.utils.XToastUtil;
import com.renvaren.base.utils.DialogUtils;
import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.MyString;
import com.renvaren.base.utils.cloudFile.FileDownUtils;
import com.renvaren.base.utils.downloadFile.DownLoadFileManagerImpl;
import com.renvaren.base.utils.downloadFile.DownLoadFileTask;
import com.renvaren.base.utils.downloadFile.DownLoadListener;

/**
 * 查看视频
 */
public class ShowVideoDetailsActivity extends BaseActivity<ShowVideoDetailsPresenter> implements ShowVideoDetailsView, View.OnClickListener {
    protected VideoView videoView;
    /**
     * Parts handed from the static starters to the instance, with index 1 holding the video
     * location. Being static, only one pending value exists at a time, and a second launch
     * overwrites the first.
     */
    private static String[] strings;
    /**
     * Loading dialog shown from initListener until the player is prepared or reports an error;
     * onProgress also writes the download percentage into it.
     */
    private Dialog dialog;
    /**
     * Starts as the link from the parts and is replaced by the saved file path after a successful
     * download, so initVideoView plays whichever value it holds last.
     */
    private String urlVideo;

    /**
     * Turns realPath into parts with MyString, using a comma separator, and checks them with the
     * array overload.
     */
    public static boolean isVideo(String realPath) {
        return isVideo(MyString.SplitByStringBuilder(realPath, ","));
    }

    public static boolean isVideo(String[] strings) {
        return !EmptyUtils.isEmpty(strings) && strings.length == 2 && strings[1].toLowerCase().endsWith(".mp4");
    }

    public static void startActivity(Context context, String realPath) {
        startActivity(context, MyString.SplitByStringBuilder(realPath, ","));
    }

    /**
     * Does nothing unless the parts pass isVideo. Otherwise it first asks the system for an app
     * that views the link, using the MIME type derived from its extension. Only if that start
     * throws, for instance when no app takes the intent, does it open this screen instead.
     */
    public static void startActivity(Context context, String[] strings) {
        if (isVideo(strings)) {
            try {
                String newLink = strings[1];
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(newLink);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(newLink), mimeType);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // The parts are handed over through the static field rather than intent extras, so
                // the field must be set before the activity starts. onDestroy clears it when the screen closes.
                ShowVideoDetailsActivity.strings = strings;
                context.startActivity(new Intent(context, ShowVideoDetailsActivity.class));
            }
        }
    }

    /**
     * Opens this screen directly, skipping the outside player, for parts that pass isVideo.
     */
    public static void startActivityThis(Context context, String[] strings) {
        if (isVideo(strings)) {
            ShowVideoDetailsActivity.strings = strings;
            context.startActivity(new Intent(context, ShowVideoDetailsActivity.class));
        }
    }

    @Override
    protected ShowVideoDetailsPresenter createPresenter() {
        return new ShowVideoDetailsPresenter();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_show_video_details;
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        videoView = this.findViewById(R.id.video_view);
    }

    @Override
    protected void initListener() {
        // Only the static starters fill strings, and a closing screen empties it, so an instance launched
        // any other way shows the toast and closes here.
        if (EmptyUtils.isEmpty(strings) || strings.length != 2) {
            XToastUtil.showToast("参数异常");
            finish();
            return;
        }
        // Index 1 holds the location once the two-part check above has passed.
        this.urlVideo = strings[1];

        // The dialog is shown before either branch, so both the download path and the direct path
        // close it through the player listeners.
        dialog = DialogUtils.getLoadingDialog(mContext, "资源下载中");
        dialog.show();
        // Sources that FileDownUtils.isHttp accepts are downloaded first and played from disk; any
        // other value is played as given.
        if (FileDownUtils.isHttp(urlVideo)) {
            DownLoadFileTask task = new DownLoadFileTask();
            task.addListener(new DownLoadListener() {
                @Override
                public void downSuccess(DownLoadFileTask task) {
                    // The download can end after the user has left; the isFinishing check keeps a
                    // closing screen from starting playback.
                    if (ShowVideoDetailsActivity.this.isFinishing()) {
                        return;
                    }
                    ShowVideoDetailsActivity.this.urlVideo = task.getSavePath();
                    initVideoView();
                }

                @Override
                public void downError(DownLoadFileTask task) {
                    if (ShowVideoDetailsActivity.this.isFinishing()) {
                        return;
                    }
                    // A failed download leaves urlVideo on the original link, so playback is
                    // attempted straight from it.
                    initVideoView();
                }

                @Override
                public void onProgress(int progress, int max) {
                    TextView tv_content = dialog.findViewById(R.id.tv_content);
                    // The ratio is taken in double, so there is no integer division: progress 30
                    // of max 120 gives 0.25, shown as "25%".
                    tv_content.setText("资源下载中...\n" + (int) (((double) progress / max) * 100) + "%");
                }
            });
            task.setUrl(urlVideo);
            DownLoadFileManagerImpl.getInstance().addTask(task);
        } else {
            initVideoView();
        }
    }

    /**
     * Wraps all player setup in runOnUiThread so it can be reached from the download callbacks as
     * well as from initListener.
     */
    private void initVideoView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(urlVideo);
                videoView.setMediaController(new MediaController(ShowVideoDetailsActivity.this));
                //设置视频路径
                videoView.setVideoURI(uri);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Preparation has finished, so the loading dialog is no longer needed.
                        dialog.dismiss();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Closes the screen once the video has played to its end.
                        ShowVideoDetailsActivity.this.finish();
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        dialog.dismiss();
                        XToastUtil.showToast("播放失败");
                        // Returning false reports the error as not handled, leaving VideoView's
                        // own error handling to run after the toast.
                        return false;
                    }
                });
                videoView.requestFocus();
                videoView.start();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front, so the screen timeout does not
        // interrupt playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the hand-off so a later launch cannot reuse stale parts; a turn keeps it for the new screen.
        if (isFinishing())
            strings = null;
        // videoView is null only if initView never ran; otherwise suspend frees the player
        // resources held by the view.
        if (videoView != null)
            videoView.suspend();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
