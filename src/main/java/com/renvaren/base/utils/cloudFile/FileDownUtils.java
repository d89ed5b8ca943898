/*
 * Downloads a URL to a local file synchronously on the calling thread, streaming it in 8 KB chunks
 * and reporting running progress to an optional listener. Before connecting, getUtf8Url
 * percent-encodes any non-ASCII characters in the URL. Any error is logged and becomes a false
 * return instead of an exception, and both streams are closed in the finally block either way.
 * isHttp is a shared prefix check that the upload helpers use to tell remote URLs from local
 * paths.
 */
package com.renvaren.base.utils.cloudFile;

import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class FileDownUtils {
    /**
     * 下载文件
     *
     * @param url   网络路径
     * @param fPath 本地路径
     */
    public static boolean downloadFile(String url, String fPath) {
        // Same as the three-argument form, with no progress listener.
        return downloadFile(url, fPath, null);

    }

    /***
     *
     * 下载文件  同步
     *
     * @param url      网络路径
     * @param filePath 本地路径
     * @return 成功失败
     */
    public static boolean downloadFile(String url, String filePath, DownProgressListener downProgressListener) {
        URLConnection con = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            long start = System.currentTimeMillis();
            Log.i("DOWNLOAD", "startTime=" + start);
            // Null or empty URLs skip encoding and then fail in new URL, which the catch block
            // turns into a false return.
            if (!TextUtils.isEmpty(url)) {
                url = getUtf8Url(url);
            }
            URL url1 = new URL(url);
            con = url1.openConnection();
            con.setConnectTimeout(60000);
            con.setReadTimeout(60 * 1000);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // Asking for identity encoding keeps the body uncompressed, so the Content-Length read
            // below matches the bytes written to the file; it is -1 when the server sends no
            // length.
            con.setRequestProperty("Accept-Encoding", "identity");
            con.connect();
            int allSize = con.getContentLength();
            is = con.getInputStream();
            File file = new File(filePath);
            // Any earlier file at the path is removed and its parent directories are created
            // before writing; a bare file name has no parent, so it fails here and returns false.
            file.delete();
            file.getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(file);
            byte[] bytes = new byte[8 * 1024];
            int len = 0;
            int curSize = 0;
            while ((len = is.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
                curSize += len;
                if (downProgressListener != null) {
                    // curSize is the running total, e.g. after three full reads of 8192 bytes it
                    // is 24576; allSize may be -1 when the length is unknown.
                    downProgressListener.onProgress(curSize, allSize);
                }
            }
            Log.i("DOWNLOAD", "download success");
            Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - start));
            fileOutputStream.close();
            is.close();
            return true;
        } catch (Exception e) {
            Log.e("DOWNLOAD", "error: " + e.getMessage(), e);
            if (con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).disconnect();
            }
            return false;
        } finally {
            // Runs on both paths; on success the streams were already closed above, and
            // closeQuietly ignores any error from closing them again.
            closeQuietly(fileOutputStream);
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 如果URL中存在中文则需要转码，否则访问出错
     *
     * @param url
     * @return
     */
    private static String getUtf8Url(String url) {
        // Keeps each char whose default-charset encoding is one byte and UTF-8 percent-encodes
        // every other char, so ASCII separators such as / and ? stay intact. A char whose encoding
        // throws is dropped.
        char[] c = url.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char ch : c) {
            if (("" + ch).getBytes().length == 1) {
                sb.append(ch);
            } else {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(ch), "UTF-8"));//中文编码 渴望--》%E6%B8%B4%E6%9C%9B
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public interface DownProgressListener {
        void onProgress(int curSize, int allSize);
    }

    //以http://或者https://开头
    public static boolean isHttp(String str) {
        return !TextUtils.isEmpty(str) && (str.startsWith("http://") || str.startsWith("https://"));
    }
}
