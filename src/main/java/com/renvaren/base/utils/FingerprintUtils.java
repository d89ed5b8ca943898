/*
 * Static wrappers over the platform fingerprint and keyguard services. On API levels below 23 (M),
 * or when a service call throws, each wrapper returns false, returns null or does nothing.
 * checkAuthenticate requires hardware, a secure lock screen and enrolled fingerprints.
 * startAuthenticate and stopAuthenticate share a static CancellationSignal, so at most one scan
 * started through them is active at a time.
 */
package com.renvaren.base.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

public class FingerprintUtils {

    /**
     * Holds the signal of the latest scan started by startAuthenticate. It is shared by the two
     * synchronized methods.
     */
    private static CancellationSignal cancellationSignal;

    public static FingerprintManager getFingerprintManager(Context context) {
        // FingerprintManager was added in API 23, so older devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;

        try {
            // A lookup failure is logged and yields null, which the other wrappers treat as no
            // fingerprint support.
            return context.getSystemService(FingerprintManager.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 手机中是否有指纹硬件
     *
     * @return true：有指纹硬件；false：没有指纹硬件
     */
    public static boolean isHardwareDetected(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        FingerprintManager fingerprintManager = getFingerprintManager(context);
        if (fingerprintManager != null) {
            try {
                return fingerprintManager.isHardwareDetected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 手机中是否添加指纹
     *
     * @return true：有录入的指纹；false：没有录入的指纹
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        FingerprintManager fingerprintManager = getFingerprintManager(context);
        if (fingerprintManager != null) {
            try {
                return fingerprintManager.hasEnrolledFingerprints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 用fingerprintmanager进行指纹扫描
     *
     * @param crypto       系统调用的fingerprintmanager中的CryptoObject，一般传null即可
     * @param cancel       用于取消扫描的CancellationSignal
     * @param flags        标识位，暂时设置为0即可
     * @param callback     指纹验证的回调
     * @param handler      发送结果的handler，如果在主线程即传null
     */
    public static void authenticate(Context context, FingerprintManager.CryptoObject crypto, CancellationSignal cancel, int flags, FingerprintManager.AuthenticationCallback callback, Handler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        FingerprintManager fingerprintManager = getFingerprintManager(context);
        if (fingerprintManager != null) {
            try {
                // Exceptions are only logged, so the callback may never be invoked if the call
                // fails.
                fingerprintManager.authenticate(crypto, cancel, flags, callback, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 锁屏状态
     * 判断手机是否处于安全保护状态。
     * 这里的安全状态是指是否存在密码或只是滑动就可以解锁的锁屏
     *
     * @return false 为没有密码；true：有密码
     */
    public static boolean isKeyguardSecure(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        try {
            KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
            // A null KeyguardManager counts as not secure.
            return keyguardManager != null && keyguardManager.isKeyguardSecure();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 指纹识别的检测<br>
     * 硬件设备：USE_FINGERPRINT, <br>
     * 手机有密码保护 <br>
     * 手机中添加指纹
     *
     * @return false:检测失败
     */
    public static boolean checkAuthenticate(Context context) {
        // True only when all three checks pass. The checks stop at the first failure, in the order
        // hardware, lock screen, enrolled fingerprints.
        return !(!isHardwareDetected(context) ||
                !isKeyguardSecure(context) ||
                !hasEnrolledFingerprints(context));

    }

    public static synchronized void startAuthenticate(Context context, FingerprintManager.AuthenticationCallback callback) {
        // Cancels any earlier scan before replacing the shared signal, so the old scan cannot keep
        // running untracked.
        stopAuthenticate();
        cancellationSignal = new CancellationSignal();
        // Uses no CryptoObject, flags 0 and a null handler, as the authenticate documentation
        // advises for calls from the main thread.
        authenticate(context, null, cancellationSignal, 0, callback, null);
    }

    public static synchronized void stopAuthenticate() {
        // A signal that is null or already canceled is left alone, so stopping twice is harmless.
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) cancellationSignal.cancel();
    }
}
