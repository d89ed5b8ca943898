/*
 * Wraps the faceunity native SDK as a process-wide singleton. init must run first. It reads the v3
 * bundle from assets, calls fuSetup with the authpack data, loads the tongue model, and then calls
 * loadBundle to create the FXAA and beautification items. Their handles are kept in hashMap by
 * asset name and flattened into the items array. initFuliveParam copies the user's
 * FuLiveParamEntity into the beautification item. The two render methods pass every loaded handle
 * to the SDK for each frame.
 */
package com.ralmeren.utils.video;

import android.content.Context;
import android.text.TextUtils;

import com.faceunity.wrapper.faceunity;
import com.renvaren.base.utils.log.YLog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class FuLiveUtils {
    /**
     * Only init synchronizes on this lock. loadBundle, getItems and the render methods use hashMap
     * and items without taking it.
     */
    private Object lock = new Object();
    /**
     * Maps asset file name to item handle; only handles greater than 0 are stored.
     */
    private HashMap<String,Integer> hashMap = new HashMap<>();
    private static FuLiveUtils instance = new FuLiveUtils();
    private static final String BUNDLE_V3 = "v3.bundle";
    private static final String BUNDLE_FXAA = "fxaa.bundle";
    private static final String BUNDLE_TONGUE = "tongue.bundle";
    private static final String BUNDLE_FACE_BEAUTIFICATION = "face_beautification.bundle";
    private static boolean mIsInited = false;
    private Context mContext;
    /**
     * Cached copy of the hashMap values, passed to every render call.
     */
    private int items[];

    public static FuLiveUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        synchronized (lock) {
            // Once setup has succeeded, later calls return here, even when a different Context is
            // passed.
            if (mIsInited) {
                return;
            }
            try {
                mContext = context;
                YLog.e("fu sdk version " + faceunity.fuGetVersion());
                long start = System.currentTimeMillis();
                InputStream v3 = mContext.getAssets().open(BUNDLE_V3);
                // The buffer is sized from available() and filled with a single read.
                byte[] v3Data = new byte[v3.available()];
                v3.read(v3Data);
                v3.close();
                int result = faceunity.fuSetup(v3Data, authpack.A());
                // Zero from fuSetup means setup failed. The exception is caught below, mIsInited
                // stays false, and a later init call will try the whole setup again.
                if (0 == result) {
                    throw new RuntimeException("初始化失败");
                }
                InputStream tongue = mContext.getAssets().open(BUNDLE_TONGUE);
                byte[] tongueData = new byte[tongue.available()];
                tongue.read(tongueData);
                tongue.close();
                faceunity.fuLoadTongueModel(tongueData);
                YLog.e("setup fu sdk finish: " + (System.currentTimeMillis() - start) + "ms");
                // Set before loadBundle because initFuliveParam returns immediately while this
                // flag is false. Without this order, the beautification parameters would not be
                // applied on first load.
                mIsInited = true;
                loadBundle();
                // The return value is ignored; the call fills the items cache before the first
                // frame.
                getItems();
                faceunity.fuSetAsyncTrackFace(0);
                faceunity.fuSetMaxFaces(8);
                YLog.e("美颜初始化成功");
            } catch (Exception e) {
                YLog.e(e);
            }
        }
    }

    public void loadBundle() {
        // All native items are destroyed, so the map and the cached array are cleared with them.
        // Otherwise the render calls would keep passing stale handles.
        faceunity.fuDestroyAllItems();
        hashMap.clear();
        items = null;
        //加载道具
        int item = loadItem(BUNDLE_FXAA);
        if (item > 0) {
            hashMap.put(BUNDLE_FXAA, item);
            YLog.e("加载 Animoji 道具3D抗锯齿成功");
        }
        item = loadItem(BUNDLE_FACE_BEAUTIFICATION);
        if (item > 0) {
            hashMap.put(BUNDLE_FACE_BEAUTIFICATION, item);
            YLog.e("加载 美颜道具 成功");
            // Applies the saved settings as soon as the beautification item exists.
            initFuliveParam();
        }
    }

    /**
     * 获取美颜道具
     */
    private int[] getItems(){
        // Rebuilds the array when the cache is empty or the map size has changed. Element order
        // follows HashMap iteration order.
        if (items == null ||items.length != hashMap.size() ){
            items = new int[hashMap.size()];
            Integer in[] =  hashMap.values().toArray(new Integer[0]);
            for (int i= 0;i<in.length;i++){
                items[i] = in[i];
            }
        }
        return items;
    }

    /**
     * 初始化美颜参数
     */
    public void initFuliveParam(){
        // Settings cannot be applied before SDK setup; they are applied again from loadBundle once
        // init succeeds.
        if (!mIsInited){
            return;
        }
        Integer FuLiveParam = hashMap.get(BUNDLE_FACE_BEAUTIFICATION);

        if (FuLiveParam!= null && FuLiveParam>0){
            FuLiveParamEntity fuLiveParamEntity = FuLiveParamUtils.getInstance().getFuLiveParamEntity();
            try {
                StringBuilder stringBuilder = new StringBuilder();
                // Each declared field's name becomes the parameter key. Field.get boxes an int
                // field to Integer and a float field to Float, which selects one of the branches
                // below.
                for (Field field : fuLiveParamEntity.getClass().getDeclaredFields()) {
                    field.setAccessible(true);
                    String key = field.getName();
                    Object value = field.get(fuLiveParamEntity);
                    if (value instanceof Integer) {
                        faceunity.fuItemSetParam(FuLiveParam, key, (Integer) value);
                        stringBuilder.append(key+":"+faceunity.fuItemGetParam(FuLiveParam, key)+"\n");
                    }else if (value instanceof Float){
                        faceunity.fuItemSetParam(FuLiveParam, key, (float)value);
                        stringBuilder.append(key+":"+faceunity.fuItemGetParam(FuLiveParam, key)+"\n");
                    }else if (value instanceof String){
                        faceunity.fuItemSetParam(FuLiveParam, key, value.toString());
                        stringBuilder.append(key+":"+faceunity.fuItemGetParamString(FuLiveParam, key)+"\n");
                    }else {
                        faceunity.fuItemSetParam(FuLiveParam, key, value.toString());
                        stringBuilder.append(key+":"+faceunity.fuItemGetParamString(FuLiveParam, key)+"\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                YLog.e(e);
            }
        }
    }

    /**
     * Returns the native handle, or 0 when the name is empty or reading or creating the item
     * fails. Callers keep only results greater than 0.
     */
    private int loadItem(String itemName) {
        if (TextUtils.isEmpty(itemName)) {
            return 0;
        }
        InputStream is = null;
        int item = 0;
        try {
            //将道具从assets中读取为字节数组
            is = mContext.getAssets().open(itemName);
            byte[] itemData = new byte[is.available()];
            int len = is.read(itemData);
            //将字节数组传入fu相关接口，得到道具的句柄，加载道具
            item = faceunity.fuCreateItemFromPackage(itemData);
            YLog.e("bundle path: " + itemName + ", length: " + len + "Byte, handle:" + item);
        } catch (Exception e) {
            YLog.e("loadItem error ", e);
        } finally {
            // Closes the stream on every path; a failure while closing is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return item;
    }

    /**
     * @param img         图像数据
     * @param w           宽
     * @param h           高
     * @param frameId     帧序号
     */
    public void fuRenderToI420Image(byte[] img, int w, int h, int frameId) {
        // With no loaded items, the frame is passed over without any SDK call.
        int[] itemS = getItems();
        if (itemS == null||itemS.length==0){
            YLog.e("道具为空");
            return;
        }
        int result = faceunity.fuRenderToI420Image(img, w, h, frameId, itemS);
        // A result of 0 or less is only logged; the frame is still returned to the caller.
        if (result <= 0) {
            YLog.e("美颜处理异常" + result);
        }
    }

    /**
     * @param img         Y数据
     * @param imgU        U数据
     * @param imgV        V数据
     * @param w           宽
     * @param h           高
     * @param strideY     Y的跨度
     * @param strideU     U的跨度
     * @param strideV     V的跨度
     * @param frameId     帧序号
     */
    public void fuRenderToYUVImage(byte[] img,byte[] imgU,byte[] imgV, int w, int h,int strideY,int strideU,int strideV, int frameId) {
        // Same guard as the I420 path. The three planes are passed separately, each with its own
        // stride.
        int[] itemS = getItems();
        if (itemS == null||itemS.length==0){
            YLog.e("道具为空");
            return;
        }
        int result = faceunity.fuRenderToYUVImage(img,imgU,imgV, w, h,strideY,strideU,strideV, frameId, itemS);
        // Unlike the I420 path, this logs success as well, once per frame.
        if (result > 0) {
            YLog.e("美颜处理成功" + result);
        } else {
            YLog.e("美颜处理异常" + result);
        }
    }
}
