// Stand-in for the FaceUnity wrapper (com.faceunity.wrapper.faceunity, native in the real SDK):
// a renderer behind a licence. fuSetup always refuses the licence (returns 0) and no key is made,
// so the beauty pipeline never starts. Items made from a non-empty package get a handle; their
// parameters are kept per handle and read back. Render calls pass the frame through untouched and
// return 0 (nothing drawn, since no licence was accepted).
package com.faceunity.wrapper;

import java.util.HashMap;
import java.util.Map;

public class faceunity {
    private static final Object LOCK = new Object();
    /** item handle -> its parameters (Double or String values). */
    private static final Map<Integer, Map<String, Object>> ITEMS = new HashMap<>();
    private static int nextItem = 1;
    private static int maxFaces = 1;
    private static int asyncTrackFace;

    public static String fuGetVersion() {
        return "stand-in (no renderer)";
    }

    /** The licence is always refused: 0. */
    public static int fuSetup(byte[] v3Data, byte[] authData) {
        return 0;
    }

    public static int fuLoadTongueModel(byte[] data) {
        return 0;
    }

    public static int fuCreateEGLContext() {
        return 0;
    }

    public static int fuReleaseEGLContext() {
        return 0;
    }

    public static void fuOnDeviceLost() {
    }

    public static int fuSetAsyncTrackFace(int enable) {
        synchronized (LOCK) {
            int old = asyncTrackFace;
            asyncTrackFace = enable;
            return old;
        }
    }

    /** Returns the previous value. */
    public static int fuSetMaxFaces(int n) {
        synchronized (LOCK) {
            int old = maxFaces;
            maxFaces = n;
            return old;
        }
    }

    public static int fuCreateItemFromPackage(byte[] data) {
        if (data == null || data.length == 0) {
            return 0;
        }
        synchronized (LOCK) {
            int item = nextItem++;
            ITEMS.put(item, new HashMap<>());
            return item;
        }
    }

    public static void fuDestroyAllItems() {
        synchronized (LOCK) {
            ITEMS.clear();
        }
    }

    /** 1 when kept, 0 for an unknown item. */
    public static int fuItemSetParam(int item, String name, double value) {
        return setParam(item, name, value);
    }

    public static int fuItemSetParam(int item, String name, String value) {
        return setParam(item, name, value);
    }

    private static int setParam(int item, String name, Object value) {
        synchronized (LOCK) {
            Map<String, Object> params = ITEMS.get(item);
            if (params == null || name == null) {
                return 0;
            }
            params.put(name, value);
            return 1;
        }
    }

    /** The kept number, or 0 when unknown or not a number. */
    public static double fuItemGetParam(int item, String name) {
        synchronized (LOCK) {
            Map<String, Object> params = ITEMS.get(item);
            Object value = params == null ? null : params.get(name);
            return value instanceof Double ? (Double) value : 0;
        }
    }

    /** The kept text, or "" when unknown or not text. */
    public static String fuItemGetParamString(int item, String name) {
        synchronized (LOCK) {
            Map<String, Object> params = ITEMS.get(item);
            Object value = params == null ? null : params.get(name);
            return value instanceof String ? (String) value : "";
        }
    }

    /** The frame is passed through as it is. */
    public static int fuRenderToI420Image(byte[] img, int w, int h, int frameId, int[] items) {
        return 0;
    }

    /** The planes are passed through as they are. */
    public static int fuRenderToYUVImage(byte[] y, byte[] u, byte[] v, int w, int h, int strideY, int strideU, int strideV, int frameId, int[] items) {
        return 0;
    }
}
