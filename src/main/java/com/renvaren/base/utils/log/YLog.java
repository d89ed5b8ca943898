package com.renvaren.base.utils.log;

/**
 * put in log-> YLog.i(Object-message) or YLog.i(text,Throwable)
 * how it works:<br /> output to android.util.Log with the tag, prefixed with
 * the calling class, method and line found from the current thread's stack trace
 *
 */
public class YLog {

    /**
     * 初始化显示log
     */
    public static void init(boolean isLogPrint, boolean isLogSave, String LogSavePath) {
        // These static fields hold for the whole process. With isLogPrint false nothing is printed
        // or saved, since every YLogUtils entry point checks it first.
        YLogUtils.isDeBug = isLogPrint;
        YLogUtils.isLogSave = isLogSave;
        YLogUtils.LogSavePath = LogSavePath;
    }

    /**
     * 输出一般信息
     */
    public static final void i(Object log) {
        YLogUtils.i(log);
    }

    public static final void i(String log, Throwable throwable) {
        YLogUtils.i(log, throwable);
    }

    public static final void i(byte[] buf, int offset, int count) {
        YLogUtils.i(buf, offset, count);
    }

    /**
     * 输出调试信息
     */
    public static final void d(Object log) {
        // With saving on, debug and error output is also appended to the log file, but info output
        // is not.
        YLogUtils.d(log);
    }

    public static final void d(String log, Throwable throwable) {
        YLogUtils.d(log, throwable);
    }

    public static final void d(byte[] buf, int offset, int count) {
        YLogUtils.d(buf, offset, count);
    }

    /**
     * 输出错误信息
     */
    public static final void e(Object log) {
        YLogUtils.e(log);
    }

    public static final void e(String log, Throwable throwable) {
        YLogUtils.e(log, throwable);
    }

    public static final void e(byte[] buf, int offset, int count) {
        YLogUtils.e(buf, offset, count);
    }

    /**
     * 输出一般信息，无格式
     */
    public static final void I(Object log) {
        YLogUtils.I(log);
    }

    public static final void I(String log, Throwable throwable) {
        YLogUtils.I(log, throwable);
    }

    public static final void I(byte[] buf, int offset, int count) {
        YLogUtils.I(buf, offset, count);
    }

    /**
     * 输出错误信息，无格式
     */
    public static final void E(Object log) {
        YLogUtils.E(log);
    }

    public static final void E(String log, Throwable throwable) {
        YLogUtils.E(log, throwable);
    }

    public static final void E(byte[] buf, int offset, int count) {
        YLogUtils.E(buf, offset, count);
    }

}
