/*
 * Supplies camera frames to a video frame consumer as a custom video source. onInitialize stores
 * the consumer and fixes the format to I420 delivered in a direct byte buffer. onStart takes the
 * open/close semaphore, starts a handler thread, picks a camera and output size, and opens the
 * device asynchronously. Once the device opens, a repeating capture request feeds an ImageReader
 * whose listener, on the background thread, does three things: it packs each YUV_420_888 image
 * into one contiguous I420 array, passes that array to an overridable hook that may edit it in
 * place, and hands it to the consumer with a rotation. onStop and onDispose close the session,
 * device and reader before stopping the thread.
 */
package com.ralmeren.utils.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.renvaren.base.utils.EmptyUtils;
import com.renvaren.base.utils.log.YLog;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class MyAgoraVideoSource implements IVideoSource {
    private Context mContext;
    private CameraManager manager;
    private boolean flashSupported;//是否支持闪光灯
    private boolean frontCamera;//是否前置
    private int cameraOrientation;//摄像头角度
    private String cameraId_Open;//摄像头
    private CameraCharacteristics cameraCharacteristics;//摄像头特征
    private CameraDevice cameraDevice;//对应相机
    private CameraCaptureSession cameraCaptureSession;//会话
    private CaptureRequest captureRequest;
    private CaptureRequest.Builder captureRequestBuilder;
    private ImageReader imageReader;
    private IVideoFrameConsumer consumer;//多媒体消费
    private int bufferType;//缓存类型
    /**
     * One permit. It is held from onStart until mStateCallback reports the open finished or
     * failed, and briefly by closeCamera, so a close waits for any pending open to settle.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);//相机开关锁
    private HandlerThread mBackgroundThread;//背景线程 获取图片
    /**
     * Protected so subclasses can post work onto the same thread that runs the camera callbacks
     * and the frame listener. It is null before onStart and after stopBackgroundThread has joined.
     */
    protected Handler mBackgroundHandler;//同上
    private int width;//宽
    private int height;//高
    private int pixelFormat;//图片格式
    /**
     * The listener fills this array, lets the hook edit it, and sends it in BYTE_ARRAY mode. In
     * BYTE_BUFFER mode it is copied into mByteBufferData, a direct buffer of the same size.
     * allocateBuffer resizes both.
     */
    private byte[] mBufferArrayData;//帧数据
    private ByteBuffer mByteBufferData;//同上
    /**
     * Per-plane scratch arrays and buffers that readImageIntoBufferHandle reuses across frames
     * through the two-argument decodeValue and encodeValue. onDispose clears them.
     */
    byte[] bytes1;
    byte[] bytes2;
    byte[] bytes3;
    ByteBuffer[] byteBuffers = new ByteBuffer[3];

    /**
     * Defaults to the front camera and a 1280x960 target, which setUpCamera replaces with the
     * supported size whose area is closest.
     */
    public MyAgoraVideoSource(Context context) {
        mContext = context;
        frontCamera = true;
        width = 1280;
        height = 960;
    }

    /**
     * setUpCamera reads this only during onStart, but getFrameOrientation reads it on every frame.
     * Changing it while running therefore alters the reported rotation without switching cameras.
     */
    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    /**
     * Runs on mBackgroundHandler. Each path returns the permit that onStart left held: onOpened on
     * success, and the other two paths only when no device was stored yet.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            YLog.e("摄像头onOpened");
            // The permit is released before the device is stored, so a waiting closeCamera can go
            // on. The session is then built from this device and the reader made in setUpCamera.
            cameraOpenCloseLock.release();
            MyAgoraVideoSource.this.cameraDevice = cameraDevice;
            createCameraPreviewSession();

        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            YLog.e("摄像头onDisconnected");
            // A null field means the open never succeeded, so the permit taken in onStart is still
            // held and must be returned here.
            if (MyAgoraVideoSource.this.cameraDevice == null) {
                cameraOpenCloseLock.release();
            }
            cameraDevice.close();
            if (MyAgoraVideoSource.this.cameraDevice != null) {
                MyAgoraVideoSource.this.cameraDevice.close();
                MyAgoraVideoSource.this.cameraDevice = null;
            }
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            YLog.e("摄像头onError" + i);
            // Same rule as onDisconnected: the permit is released only if no device was stored
            // yet.
            if (MyAgoraVideoSource.this.cameraDevice == null) {
                cameraOpenCloseLock.release();
            }
            cameraDevice.close();
            if (MyAgoraVideoSource.this.cameraDevice != null) {
                MyAgoraVideoSource.this.cameraDevice.close();
                MyAgoraVideoSource.this.cameraDevice = null;
            }
        }
    };
    /**
     * Receives results for both the repeating request and the one-shot autofocus trigger capture,
     * on the background thread. process switches on mState, which starts at 0.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        private int mState = 0;

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }


        private void process(CaptureResult result) {
            switch (mState) {
                case 0: {
                    break;
                }
                case 1: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    if (afState == null) {
                        break;
                    }
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        Integer aeState =
                                result.get(CaptureResult.CONTROL_AE_STATE);
                    }
                    break;
                }
                case 2: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null ||
                            aeState ==
                                    CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState ==
                                    CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED) {

                        // In state 2, moves to state 3 once exposure reports precapture or flash
                        // required, or when the result carries no exposure state.
                        mState = 3;
                    }
                    break;
                }
                case 3: {
                    break;
                }
            }
        }

    };
    /**
     * Runs on mBackgroundHandler for each frame the reader has ready. The reader holds at most two
     * images, so each one is closed in finally to free its slot, including on the early returns.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = null;
                    try {
                        // Takes the newest image and discards older queued ones, so slow
                        // processing drops frames instead of falling behind. A null result means
                        // nothing is ready.
                        image = reader.acquireLatestImage();
                        if (image == null) {
                            return;
                        }
                        // Only a three-plane YUV_420_888 image matches the Y, U, V layout that
                        // readImageIntoBuffer writes.
                        if (image.getFormat() != ImageFormat.YUV_420_888 || image.getPlanes().length != 3) {
                            YLog.e("Unexpected image format: "
                                    + image.getFormat() + "or #planes:" + image.getPlanes().length);
                            return;
                        }
                        // Update image size
                        if (image.getWidth() != width || image.getHeight() != height) {
                            // Reallocating keeps mBufferArrayData at width*height*3/2 bytes for
                            // the size actually delivered, so the copy below fits.
                            width = image.getWidth();
                            height = image.getHeight();
                            allocateBuffer(pixelFormat);
                        }
                        // Writes the Y plane, then U, then V, into one contiguous I420 array.
                        readImageIntoBuffer(image, mBufferArrayData);


                        handleI420ImageData(mBufferArrayData, image.getWidth(), image.getHeight());//注意 美颜处理会直接修改 mBufferArrayData


                        // Rotation in degrees sent with the frame. It is computed for every frame,
                        // so display rotation changes are followed.
                        final int orientation = getFrameOrientation();
                        if (consumer != null) {
                            if (bufferType == MediaIO.BufferType.BYTE_ARRAY.intValue()) {
                                consumer.consumeByteArrayFrame(mBufferArrayData, pixelFormat,
                                        image.getWidth(), image.getHeight(), orientation,
                                        System.currentTimeMillis());
                            } else if (bufferType == MediaIO.BufferType.BYTE_BUFFER.intValue()) {
                                ((Buffer) mByteBufferData).clear();
                                // With the buffer cleared just before, this copy followed by flip
                                // leaves position 0 and limit at the frame length. The consumer
                                // therefore reads exactly one frame from the reused direct buffer.
                                mByteBufferData.put(mBufferArrayData, 0, mBufferArrayData.length);
                                ((Buffer) mByteBufferData).flip();
                                consumer.consumeByteBufferFrame(mByteBufferData, pixelFormat,
                                        image.getWidth(), image.getHeight(), orientation,
                                        System.currentTimeMillis());
                            }
                        }

                    } catch (IllegalStateException ex) {
                        // acquireLatestImage throws this when the reader is closed or already has
                        // its maximum of images acquired. The frame is dropped and the listener
                        // stays registered.
                        YLog.e("acquireLastest Image():", ex);
                    } catch (Exception e) {
                        YLog.e("fetch image failed...", e);
                    } finally {
                        if (image != null) {
                            image.close();
                        }
                    }
                }

            };

    /**
     * Must run before onStart, because it sets manager, pixelFormat and bufferType, which
     * setUpCamera and allocateBuffer read. It returns false only if the camera service lookup
     * throws.
     */
    @Override
    public boolean onInitialize(IVideoFrameConsumer iVideoFrameConsumer) {
        YLog.e("直播回调:onInitialize");
        consumer = iVideoFrameConsumer;
        pixelFormat = MediaIO.PixelFormat.I420.intValue();
        bufferType = MediaIO.BufferType.BYTE_BUFFER.intValue();
        try {
            manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
        return false;
    }

    /**
     * Example: I420 has 12 bits per pixel, so 1280x960 gives 1280*960*12/8 = 1,843,200 bytes. Any
     * other format leaves size at 0.
     */
    private void allocateBuffer(int pFormat) {
        mBufferArrayData = null;
        mByteBufferData = null;
        int size = 0;
        if (pFormat == MediaIO.PixelFormat.I420.intValue()) {
            size = width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8;
        }
        if (bufferType == MediaIO.BufferType.BYTE_ARRAY.intValue()) {//数组
            mBufferArrayData = new byte[size];
        } else if (bufferType == MediaIO.BufferType.BYTE_BUFFER.intValue()) {
            mBufferArrayData = new byte[size];
            mByteBufferData = ByteBuffer.allocateDirect(size);//缓存大小
        }
        YLog.e("缓存大小 width:" + width + "\theight" + height);
    }

    @Override
    public boolean onStart() {
        YLog.e("直播回调:onStart");
        boolean locked = false;
        try {
            if (!cameraOpenCloseLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            locked = true;
            // Must come before setUpCamera and openCamera, which hand mBackgroundHandler to the
            // reader listener and the device callbacks.
            startBackgroundThread();
            setUpCamera();
            manager.openCamera(cameraId_Open, mStateCallback, mBackgroundHandler);
            return true;
        } catch (Exception e) {
            YLog.e(e);
            if (locked) {
                cameraOpenCloseLock.release();
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        YLog.e("直播回调:onStop");
        // The camera is closed before its callback thread is stopped, so the camera can no longer
        // post to a thread that has quit.
        closeCamera();
        stopBackgroundThread();
    }

    @Override
    public void onDispose() {
        YLog.e("直播回调:onDispose");
        closeCamera();
        stopBackgroundThread();
        // Buffers are dropped only after the thread has been joined, so the frame listener is no
        // longer using them.
        mByteBufferData = null;
        mBufferArrayData = null;
        bytes1 = null;
        bytes2 = null;
        bytes3 = null;
        byteBuffers[0] = null;
        byteBuffers[1] = null;
        byteBuffers[2] = null;
    }


    @Override
    public int getBufferType() {
        return bufferType;
    }

    /**
     * Walks the camera ids and stops at the first one whose facing matches frontCamera. A missing
     * LENS_FACING counts as back. If nothing matches, the fields keep the values of the last id
     * tried. It then picks a size, allocates the frame buffer and creates the reader.
     */
    private void setUpCamera() throws Exception {
        for (String id : manager.getCameraIdList()) {
            // The fields are overwritten for each id, so after the loop they describe the chosen
            // camera, or the last one checked.
            cameraId_Open = id;//摄像头id
            cameraCharacteristics = manager.getCameraCharacteristics(cameraId_Open);
            Integer cameraHardwareLevel = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);//传感器方向
            cameraOrientation = cameraHardwareLevel == null ? 0 : cameraHardwareLevel;
            //闪光灯
            Boolean available = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashSupported = available == null ? false : available;
            //是否前置
            Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            lensFacing = lensFacing == null ? CameraCharacteristics.LENS_FACING_BACK : lensFacing;
            if (frontCamera) {//选择目标摄像头
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    break;
                }
            } else {
                if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT) {
                    break;
                }
            }
        }
        //获取相机支持的像素尺寸
        StreamConfigurationMap configurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = configurationMap.getOutputSizes(getAndroidImageFormat(pixelFormat));
        if (!EmptyUtils.isEmpty(sizes)) {
            //目标尺寸是否竖向
            boolean portrait = width < height;
            //目标面积
            int rate = width * height;
            List listSize = new ArrayList<>();
            for (Size size : sizes) {
                //当前尺寸
                boolean thatPortrait = size.getWidth() < size.getHeight();
                if (portrait) {
                    if (thatPortrait) {
                        listSize.add(size);
                    } else {
                        listSize.add(size);
                    }
                } else {//目标横向
                    listSize.add(size);
                }
                YLog.e("大小:" + size.toString());
            }
            if (EmptyUtils.isEmpty(listSize)) {//列表为空时 就用回原来的数据
                listSize.addAll(Arrays.asList(sizes));
            }
            //选取面积最接近目标的尺寸
            Size size2 = null;
            // Picks the size whose pixel count is nearest the target, keeping the earlier size on
            // ties; aspect ratio is not compared. Example with target 1280x960 (1,228,800 pixels):
            // 1280x720 differs by 307,200 and 1440x1080 by 326,400, so 1280x720 wins.
            for (Size size1 : sizes) {
                if (size2 != null) {
                    int r1 = size1.getHeight() * size1.getWidth() - rate;
                    r1 = Math.abs(r1);
                    int r2 = size2.getHeight() * size2.getWidth() - rate;
                    r2 = Math.abs(r2);
                    if (r1 < r2) {
                        size2 = size1;
                    }
                } else {
                    size2 = size1;
                }
            }
            // The chosen size becomes both the reader size and the initial buffer size. The
            // listener reallocates if images arrive at another size.
            width = size2.getWidth();
            height = size2.getHeight();
        }
        // Sized for the final width and height. The reader created next uses the same size, keeps
        // at most two images, and delivers them on mBackgroundHandler.
        allocateBuffer(pixelFormat);

        //创建ImageReader
        imageReader = ImageReader.newInstance(width, height, getAndroidImageFormat(pixelFormat), 2);
        //设置图片可用监听
        imageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Does nothing if the thread is already stopped, so onStop followed by onDispose is harmless.
     * quitSafely lets already queued messages run before the join returns.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        mBackgroundThread.quitSafely();//quit
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * Blocks until any pending open has reported, then closes the session, the device and the
     * reader, in that order. An interrupt is rethrown as a RuntimeException. The permit is
     * released in finally.
     */
    private void closeCamera() {
        try {
            cameraOpenCloseLock.acquire();
            if (cameraCaptureSession != null) {
                cameraCaptureSession.close();
                cameraCaptureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        } catch (Exception e) {
            YLog.e(e);
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }


    /**
     * Called from onOpened on the background thread. Builds an auto-mode preview request whose
     * only target is the reader surface. The builder starts with the autofocus trigger set to
     * START; onConfigured uses that once, then switches the builder to IDLE for the repeating
     * request.
     */
    private void createCameraPreviewSession() {
        try {
            //创建builder
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);//自动模式
            //自动对焦
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            //触发对焦
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);

            //设置预览输出的Surface
            captureRequestBuilder.addTarget(imageReader.getSurface());

            List<Surface> list = Arrays.asList(imageReader.getSurface());
            //创建相机捕获会话
            cameraDevice.createCaptureSession(list, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    YLog.e("onConfigured");
                    // The device may have been closed between creating the session and this
                    // callback. In that case the session is not kept.
                    if (null == cameraDevice) {
                        return;
                    }
                    cameraCaptureSession = session;
                    try {
                        // Built while the trigger is still START, so this one-shot capture starts
                        // the autofocus scan. The repeating request carries IDLE; otherwise every
                        // repeated frame would send the trigger again.
                        CaptureRequest triggerRequest = captureRequestBuilder.build();
                        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
                        captureRequest = captureRequestBuilder.build();
                        session.setRepeatingRequest(captureRequest, mCaptureCallback, mBackgroundHandler);//mBackgroundHandler 线程
                        session.capture(triggerRequest, mCaptureCallback, mBackgroundHandler);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        YLog.e(t);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    YLog.e("Configure camera failed");
                }
            }, mBackgroundHandler);
        } catch (Exception e) {
            e.printStackTrace();
            YLog.e(e);
        }
    }

    /**
     * Copies the Y, U and V planes of a YUV_420_888 image into the provided output array
     * as consecutive I420 data.
     * <p>
     * 遍历每个Plane，读取行步幅（rowStride）和像素步幅（pixelStride）。
     * 若像素紧密排列，则整块拷贝；否则按步幅逐个像素拷贝。
     * U、V分量的宽高为Y分量的一半。</p>
     *
     * @param image      a YUV_420_888 image
     * @param outputData output data.
     */
    private static void readImageIntoBuffer(Image image, byte[] outputData) {
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        // offset runs through outputData across all planes, so U follows Y directly and V follows
        // U. Example: a 4x2 image whose chroma planes have pixelStride 2 and rowStride 4. Y is
        // copied whole (8 bytes), and U and V each contribute bytes 0 and 2 of their single row,
        // for 12 bytes, which equals 4*2*3/2.
        int offset = 0;
        for (int plane = 0; plane < planes.length; ++plane) {
            final ByteBuffer buffer = planes[plane].getBuffer();
            final int rowStride = planes[plane].getRowStride();
            final int pixelStride = planes[plane].getPixelStride();
            final int planeWidth = (plane == 0) ? imageWidth : imageWidth / 2;
            final int planeHeight = (plane == 0) ? imageHeight : imageHeight / 2;
            if (pixelStride == 1 && rowStride == planeWidth) {
                // Copy whole plane from buffer into |outputData| at once.
                int length = planeWidth * planeHeight;
                buffer.get(outputData, offset, length);
                offset += length;
            } else {
                // Copy pixels one by one respecting pixels stride and row stride.
                byte[] rowData = new byte[rowStride];
                // Reading a full rowStride of bytes per row moves the buffer to the start of the
                // next row, skipping any padding. Keeping only bytes at multiples of pixelStride
                // drops the interleaved other chroma when pixelStride is 2.
                for (int row = 0; row < planeHeight - 1; ++row) {
                    buffer.get(rowData, 0, rowStride);
                    for (int col = 0; col < planeWidth; ++col) {
                        int index = offset + col;
                        outputData[index] = rowData[col * pixelStride];
                    }
                    offset += planeWidth;
                }
                // The last row may not contain the full |rowStride| bytes of data.
                buffer.get(rowData, 0, Math.min(rowStride, buffer.remaining()));
                for (int col = 0; col < planeWidth; ++col) {
                    int index = offset + col;
                    outputData[index] = rowData[col * pixelStride];
                }
                offset += planeWidth;
            }
        }
    }

    /**
     * Map PixelFormat enum to Android Image format
     */
    private int getAndroidImageFormat(int pixelFormat) {
        // Formats other than I420 map to 0, which is ImageFormat.UNKNOWN.
        if (pixelFormat == MediaIO.PixelFormat.I420.intValue()) {
            return ImageFormat.YUV_420_888;
        }
        return 0;
    }

    /**
     * 相机方向
     */
    private int getFrameOrientation() {
        // Example: a back camera with sensor 90 and the device at 90 gives (90 + 360 - 90) % 360 =
        // 0. A front camera with sensor 270 and the device at 90 gives (270 + 90) % 360 = 0. The
        // 360 - ret keeps the back-camera sum non-negative.
        int ret = getDeviceOrientation();//设备方向
        if (!frontCamera) {
            ret = 360 - ret;
        }
        ret = cameraOrientation + ret;//相机方向
        return ret % 360;
    }

    /**
     * 设备方向
     */
    private int getDeviceOrientation() {
        // Converts the default display's rotation constant to degrees. Unknown values count as 0.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    //美颜处理，由子类实现

    public void handleYUVImageData(byte[] ydata, byte[] udata, byte[] vdata, int width, int height, int yRowStride, int uRowStride, int vRowStride) {
    }

    /**
     * Called on the background thread with the packed I420 frame before it is sent. An override
     * edits data in place, and width and height describe its layout. The base version does
     * nothing.
     */
    public void handleI420ImageData(byte[] data, int width, int height) {
    }

    /****************数据刷新****************/


    /**
     ** 数据刷新
     **/
    private void readImageIntoBufferHandle(Image image, byte[] out_data) {
        // Same stride-aware packing as readImageIntoBuffer. It first copies each plane into the
        // reusable arrays and heap buffers, then reads from those copies.
        int offset = 0;
        final int imageWidth = image.getWidth();
        final int imageHeight = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer1 = planes[0].getBuffer();
        ByteBuffer buffer2 = planes[1].getBuffer();
        ByteBuffer buffer3 = planes[2].getBuffer();
        bytes1 = decodeValue(buffer1, bytes1);
        bytes2 = decodeValue(buffer2, bytes2);
        bytes3 = decodeValue(buffer3, bytes3);

        YLog.e("0:" + planes[0].getPixelStride() + "\t" + planes[0].getRowStride());
        YLog.e("1:" + planes[1].getPixelStride() + "\t" + planes[1].getRowStride());
        YLog.e("2:" + planes[2].getPixelStride() + "\t" + planes[2].getRowStride());

        byteBuffers[0] = encodeValue(bytes1, byteBuffers[0]);
        byteBuffers[1] = encodeValue(bytes2, byteBuffers[1]);
        byteBuffers[2] = encodeValue(bytes3, byteBuffers[2]);
        for (int plane = 0; plane < planes.length; ++plane) {//YUVI420
            final ByteBuffer buffer = byteBuffers[plane];//使用编码的buffer
            final int rowStride = planes[plane].getRowStride();
            final int pixelStride = planes[plane].getPixelStride();
            final int planeWidth = (plane == 0) ? imageWidth : imageWidth / 2;
            final int planeHeight = (plane == 0) ? imageHeight : imageHeight / 2;
            if (pixelStride == 1 && rowStride == planeWidth) {
                // Copy whole plane from buffer into |outputData| at once.
                int length = planeWidth * planeHeight;
                buffer.get(out_data, offset, length);
                offset += length;
            } else {
                // Copy pixels one by one respecting pixels stride and row stride.
                byte[] rowData = new byte[rowStride];//一行数据
                for (int row = 0; row < planeHeight - 1; ++row) {
                    buffer.get(rowData, 0, rowStride);
                    for (int col = 0; col < planeWidth; ++col) {
                        int index = offset + col;
                        out_data[index] = rowData[col * pixelStride];//依赖步长读取
                    }
                    offset += planeWidth;//下一行
                }
                // The last row may not contain the full |rowStride| bytes of data.
                buffer.get(rowData, 0, Math.min(rowStride, buffer.remaining()));
                for (int col = 0; col < planeWidth; ++col) {
                    int index = offset + col;
                    out_data[index] = rowData[col * pixelStride];
                }
                offset += planeWidth;
            }
        }
    }

    /**
     * Copies the bytes between position and limit into a new array. The buffer's position ends at
     * its limit.
     */
    public static byte[] decodeValue(ByteBuffer valueSerialized) {
        final byte[] b = new byte[valueSerialized.limit() - valueSerialized.position()];
        valueSerialized.get(b);
        return b;
    }

    /**
     * Returns a new heap buffer holding a copy of value, with position 0 and limit value.length,
     * ready to read.
     */
    public static ByteBuffer encodeValue(byte[] value) {
        final ByteBuffer buf = ByteBuffer.allocate(value.length);
        ((Buffer) buf).clear();
        buf.put(value, 0, value.length);
        ((Buffer) buf).flip();
        return buf;
    }

    /**
     * Reuses out only when its length equals the remaining byte count; otherwise it allocates a
     * new array. Callers must therefore keep the returned array.
     */
    public static byte[] decodeValue(ByteBuffer valueSerialized, byte[] out) {
        int limit = valueSerialized.limit() - valueSerialized.position();
        byte[] b = out;
        if (out == null || limit != out.length) {
            b = new byte[valueSerialized.limit() - valueSerialized.position()];
        }
        valueSerialized.get(b);
        return b;
    }

    /**
     * Reuses buf when it is given; its capacity must be at least value.length, or put throws
     * BufferOverflowException.
     */
    public static ByteBuffer encodeValue(byte[] value, ByteBuffer buf) {
        if (buf == null) {
            buf = ByteBuffer.allocate(value.length);
        }
        ((Buffer) buf).clear();
        buf.put(value, 0, value.length);
        ((Buffer) buf).flip();
        return buf;
    }
}
