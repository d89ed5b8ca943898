package com.ralmeren.utils.video;

/**
 * FaceUnity 的授权证书。
 * This build carries no certificate: A() gives an empty one, so faceunity.fuSetup refuses it and
 * FuLiveUtils.init leaves the beauty module off, as its own failure path handles.
 */
public class authpack {

    public static byte[] A() {
        return new byte[0];
    }
}
