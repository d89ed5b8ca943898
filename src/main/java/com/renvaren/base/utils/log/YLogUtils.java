/*
 * Formats objects into log text, splits it into chunks of at most 4000 characters and writes each
 * chunk to android.util.Log at the chosen level. For DEBUG and ERROR it can also append the whole
 * message to a file under LogSavePath, with a new file every ten minutes. Each public i/d/e/I/E
 * method checks isDeBug, builds the text with getLog (the lowercase ones adding the generateTag
 * prefix) and hands it to print. The static fields are process-wide settings written by YLog.init.
 */
package com.renvaren.base.utils.log;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvaren.base.utils.MyString;
import com.renvaren.base.utils.MyTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * put in log-> YLog.i(Object-message) or YLog.i(text,Throwable)
 * how it works:<br /> output to android.util.Log with the tag, prefixed with
 * the calling class, method and line found from the current thread's stack trace
 *
 */
class YLogUtils {
    public static boolean isDeBug = true;
    public static boolean isLogSave = false;
    public static String LogSavePath;//日志保存的地址
    /**
     * Longer messages go to logcat as several entries of at most this many characters each.
     */
    public static final int count_max = 4000;// 打印字符串超过4000换行
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;
    public static final int ASSERT = android.util.Log.ASSERT;
    /**
     * Tag for every entry the public methods write.
     */
    public static String LogTag = "YLog";

    /**
     * 获取Throwable的堆栈文本
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "tr variable is null!";
        }

        // 异常链中含UnknownHostException时不输出堆栈
        Throwable t = tr;
        // Walks the whole cause chain, so an UnknownHostException wrapped at any depth replaces
        // the stack with a one-line placeholder.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "tr variable is UnknownHostException!";
            }
            t = t.getCause();
        }

        //java.io.StringWriter 用于收集输出字符串的字符流
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // 将Throwable的堆栈打印到sw
        tr.printStackTrace(pw);
        // Flushing before toString puts all buffered text into the StringWriter.
        pw.flush();
        String result = sw.toString();
        pw.close();

        return result;
    }

    /**
     * 将对象转换为日志文本
     */
    public static final String getLog(Object log) {
        // Null stays null. Lowercase entry points concatenate it into the text null, while
        // uppercase ones pass it to print as is.
        if (log == null) {
            return null;
        } else if (log instanceof Throwable) {
            return getStackTraceString((Throwable) log);
        }
        StringBuilder sb = new StringBuilder();
        try {
            // An Intent logs its toString, then a newline and each extra as key=value; in one
            // line.
            if (log instanceof android.content.Intent) {
                Intent intent = (Intent) log;
                sb.append(intent.toString());
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    sb.append("\n");
                    for (String key : bundle.keySet()) {
                        sb.append(key).append("=").append(bundle.get(key)).append(";");
                    }
                }
            } else if (log instanceof byte[]) {
                byte[] buf = (byte[]) log;
                for (byte b : buf) {
                    sb.append("0x");
                    // Masking with 0xFF reads the byte as unsigned, so -1 becomes ff rather than
                    // ffffffff; a single digit is padded, so 5 prints as 0x05.
                    String hex = Integer.toHexString(b & 0xFF);
                    if (hex.length() < 2) {
                        sb.append(0);
                    }
                    sb.append(hex).append(" ");
                }
            } else {
                sb.append(log.toString());
            }
        } catch (Exception e) {
            sb.append("\nLog解析错误:\n");
            sb.append(getStackTraceString(e)).append("\n");
        }
        return sb.toString();
    }

    /**
     * 每个byte输出为 0x 加2位hex及空格
     */
    public final static String getLog(byte[] buf, int offset, int count) {
        String ret;
        if (buf != null) {
            StringBuilder sb = new StringBuilder();
            // Stops at the buffer end or at offset+count, whichever comes first. A 4-byte buffer
            // with offset 2 and count 5 prints indices 2 and 3, count 0 gives an empty string, and
            // a negative offset throws ArrayIndexOutOfBoundsException.
            for (int i = offset; i < buf.length && i < (offset + count); i++) {
                sb.append("0x");
                String hex = Integer.toHexString(buf[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex).append(" ");
            }
            ret = sb.toString();
        } else {
            ret = "null";
        }
        return ret;
    }

    /**
     * 根据级别参数输出log信息
     */
    private static final void print(String tag, String msg, int pri) {
        print(tag, msg, count_max, pri);
    }

    private static final void print(String tag, String msg, int max_count, final int pri) {
        //拆分log信息的方式
        String[] message = MyString.SplitByCount(msg, max_count);
        // A null result from the splitter becomes one placeholder chunk, so the loop and the file
        // code still have a message[0].
        if (message == null) {
            message = new String[]{"log variable is null !"};
        }
        //遍历每个元素
        for (String string : message) {
            // ASSERT and any unknown level are written as errors.
            switch (pri) {
                case VERBOSE:
                    print_v(tag, string);
                    break;
                case DEBUG:
                    print_d(tag, string);
                    break;
                case INFO:
                    print_i(tag, string);
                    break;
                case WARN:
                    print_w(tag, string);
                    break;
                case ERROR:
                    print_e(tag, string);
                    break;
                default:
                    print_e(tag, string);
                    break;
            }
        }
        //判断日志输出
        if (isLogSave && ((pri == DEBUG) || (pri == ERROR))) {//判断输出条件
            if (!TextUtils.isEmpty(LogSavePath)) {
                // Integer division rounds down to a ten-minute step of epoch time: 1000000123 ms
                // becomes 999600000 ms. Every entry in that window goes to the same
                // log/day/HH_mm.log.txt file.
                long time = System.currentTimeMillis() / 1000 / 60 / 10 * 1000 * 60 * 10;//每10分钟换一个文件存储
                //创建路径
                File fileLog = new File(LogSavePath + File.separator + "log" + File.separator + MyTime.getLongToDate("yyyy_MM_dd", time), MyTime.getLongToDate("HH_mm", time) + ".log.txt");
                if (!fileLog.getParentFile().exists()) {
                    // Creates the day folder on the first write into it.
                    fileLog.getParentFile().mkdirs();
                }
                final String path = fileLog.getAbsolutePath();
                StringBuilder strb = new StringBuilder();
                // The file gets the whole unsplit message behind a timestamped separator line, or
                // the placeholder when msg is null.
                strb.append("\n----------").append(MyTime.getFormatNowTime()).append("----------\n").append(msg == null ? message[0] : msg);
                // strb always holds the separator, so reading its last character stays in range;
                // the added newline keeps the next entry off this entry's last line.
                if (strb.charAt(strb.length() - 1) != '\n') {
                    strb.append("\n");
                }
                final String values = strb.toString();
                // The write runs on its own thread per entry, off the calling thread. saveFile is
                // synchronized, so writes do not interleave, but entries can land in a different
                // order than they were logged.
                new Thread() {
                    @Override
                    public void run() {
                        saveFile(path, values, true);
                    }
                }.start();
            }
        }
    }

    private static void print_v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    private static void print_d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    private static void print_i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    private static void print_w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    private static void print_e(String tag, String message) {
        android.util.Log.e(tag, message);
    }


    /**
     * @param file
     * @param strs
     * @param append 是否是追加 
     */
    public static synchronized void saveFile(String file, String strs, boolean append) {
        // Opens, writes and closes the file on each call, and with append false the file is
        // replaced. Errors only go to standard error and are not rethrown.
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(file, append));
            bw.write(strs);
            bw.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    public static final void i(Object log) {
        if (isDeBug) {
            String tag = LogTag;
            // Lowercase methods put generateTag's caller prefix before the formatted text.
            print(tag, generateTag() + getLog(log), INFO);
        }
    }

    public static final void i(String text, Throwable throwable) {
        if (isDeBug) {
            String tag = LogTag;
            // The text and the formatted throwable are joined by a newline.
            print(tag, generateTag() + text + "\n" + getLog(throwable), INFO);
        }
    }

    public final static void i(byte[] buf, int offset, int count) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, generateTag() + getLog(buf, offset, count), INFO);
        }
    }

    public static final void d(Object log) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, generateTag() + getLog(log), DEBUG);
        }
    }

    public static final void d(String text, Throwable throwable) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, generateTag() + text + "\n" + getLog(throwable), DEBUG);
        }
    }

    public final static void d(byte[] buf, int offset, int count) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, generateTag() + getLog(buf, offset, count), DEBUG);
        }
    }

    public static final void e(Object log) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, generateTag() + getLog(log), ERROR);
        }
    }

    public static final void e(String text, Throwable throwable) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, generateTag() + text + "\n" + getLog(throwable), ERROR);
        }
    }

    public final static void e(byte[] buf, int offset, int count) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, generateTag() + getLog(buf, offset, count), ERROR);
        }
    }

    /**
     * 无格式的信息输出
     */
    public static final void I(Object log) {
        if (isDeBug) {
            String tag = LogTag;
            // Uppercase methods print the formatted text with no caller prefix.
            print(tag, getLog(log), INFO);
        }
    }

    public static final void I(String text, Throwable throwable) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, text + "\n" + getLog(throwable), INFO);
        }
    }

    public final static void I(byte[] buf, int offset, int count) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, getLog(buf, offset, count), INFO);
        }
    }

    /**
     * 无格式的错误信息输出
     */
    public static final void E(Object log) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, getLog(log), ERROR);
        }
    }

    public static final void E(String text, Throwable throwable) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, text + "\n" + getLog(throwable), ERROR);
        }
    }

    public final static void E(byte[] buf, int offset, int count) {
        if (isDeBug) {
            String tag = LogTag;
            print(tag, getLog(buf, offset, count), ERROR);
        }
    }

    public static String generateTag() {
        try {
            String tag = "%s.%s(L:%d): ";
            //StackTrace数组：
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            // The first frames belong to the stack walk itself. From index 2 on, any frame whose
            // simple class name contains log in any case is skipped, which passes over YLog and
            // YLogUtils but also over a caller class named, say, LoginActivity or Dialog; the next
            // frame down is then reported instead.
            int stackIndex = 2;//从栈中寻找调用日志方法的位置，跳过前面的几层
            String callingClass = null;
            StackTraceElement stackTraceElement = null;
            // 找到第一个类名不含log的调用者
            while (stackIndex < stacks.length) {
                String className = stacks[stackIndex].getClassName();
                callingClass = className.substring(className.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(callingClass) && (!callingClass.toLowerCase().contains("log"))) {
                    stackTraceElement = stacks[stackIndex];
                    break;
                }
                stackIndex++;
            }
            //取得调用的类的名字
            String className = stackTraceElement.getClassName();
            String classSimpleName = className.substring(className.lastIndexOf(".") + 1);
            String methodName = stackTraceElement.getMethodName();
            int line = stackTraceElement.getLineNumber();
            tag = String.format(tag, classSimpleName, methodName, line);
            return tag;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将当前调用栈逐行输出到标准输出
     *
     * @return
     */
    public static final String getTag() {
        // Prints each frame of the current stack to standard output and returns an empty string,
        // so it yields no tag.
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        if (stackElements != null) {
            for (int i = 0; i < stackElements.length; i++) {
                System.out.println(stackElements[i].toString() + "  ");
            }
        }
        return "";
    }

    /**
     * 打印当前调用栈的信息，去掉了最上面几层的栈信息
     */
    public static final void printStackTraceMsg() {
        printStackTraceMsg(false, 3);
    }

    /**
     * 打印当前调用栈的信息，去掉了最上面几层的栈信息
     */
    public static final void printStackTraceMsg(boolean showAll) {
        printStackTraceMsg(showAll, 3);
    }

    /**
     * 打印当前调用栈的信息，去掉了最上面几层的栈信息
     *
     * @param isPrintAll true 打印全部调用栈信息；
     */
    private static final void printStackTraceMsg(boolean isPrintAll, int startNumber) {
        // Values below 1 are raised to 1, which prints every frame.
        if (startNumber < 1) {
            startNumber = 1;
        }
        // Frame 0 is this method and frame 1 the public overload that called it, so the default
        // start of 3 begins at that overload's caller.
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        if (stackElements != null) {
            // With fewer frames than startNumber, the whole stack is printed instead of nothing.
            if (isPrintAll || stackElements.length < startNumber) {
                for (StackTraceElement temp : stackElements) {
                    // Frames go through I, so they are logged at INFO with no prefix and are never
                    // saved to file.
                    I(temp.toString());
                }
            } else {
                for (int i = startNumber - 1; i < stackElements.length; i++) {
                    I(stackElements[i].toString());
                }
            }
        }
    }
}
