/*
 * Extends the camera source with face beautification: each packed I420 frame from the listener is
 * rendered in place through FuLiveUtils with a frame counter that restarts at 1 on every start.
 * EGL setup and release are posted to the base class's background thread, the same thread on which
 * the per-frame rendering calls run.
 */
package com.ralmeren.utils.video;

import android.content.Context;

import com.faceunity.wrapper.faceunity;
import com.renvaren.base.utils.listener.RunnablePack;

import io.agora.rtc.mediaio.IVideoFrameConsumer;

public class MyFuLiveVideoSource extends MyAgoraVideoSource {
    private int frame_id_temp;

    public MyFuLiveVideoSource(Context context) {
        super(context);
        FuLiveUtils.getInstance().init(context);
    }

    @Override
    public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
        return super.onInitialize(iVideoFrameConsumer);
    }

    @Override
    public boolean onStart() {
        frame_id_temp = 1;
        // super.onStart creates mBackgroundHandler, so the setup can only be posted after it, onto
        // the thread where handleI420ImageData later runs.
        boolean ret = super.onStart();
        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(new RunnablePack() {
                @Override
                public void work() {
                    faceunity.fuCreateEGLContext();
                    FuLiveUtils.getInstance().initFuliveParam();
                }
            });
        }
        return ret;
    }

    @Override
    public void onStop() {
        if (mBackgroundHandler != null) {
            // Posted before super.onStop, which quits the thread with quitSafely, so this release
            // still runs before the thread ends.
            mBackgroundHandler.post(new RunnablePack() {
                @Override
                public void work() {
                    faceunity.fuReleaseEGLContext();
                    faceunity.fuOnDeviceLost();
                }
            });
        }
        super.onStop();
    }

    @Override
    public void onDispose() {
        super.onDispose();
    }

    /****************美颜****************/

    @Override
    public void handleYUVImageData(byte[] ydata, byte[] udata, byte[] vdata, int width, int height, int yRowStride, int uRowStride, int vRowStride) {

        FuLiveUtils.getInstance().fuRenderToYUVImage(ydata, udata, vdata, width, height,
                yRowStride, uRowStride, vRowStride, frame_id_temp);

        frame_id_temp++;
    }

    @Override
    public void handleI420ImageData(byte[] data, int width, int height) {
        // The counter advances by one for each rendered frame.
        FuLiveUtils.getInstance().fuRenderToI420Image(data, width, height, frame_id_temp);
        frame_id_temp++;
    }
}
