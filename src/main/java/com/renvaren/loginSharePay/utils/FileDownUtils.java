package com.renvaren.loginSharePay.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Blocking download helpers for the share flows (the module keeps its own copy, it does not depend
 * on base): callers run downloadFile off the UI thread.
 */
public class FileDownUtils {

    /**
     * 下载文件（同步）
     *
     * @param url      网络路径
     * @param filePath 本地路径，已有文件先删除
     * @return 成功失败
     */
    public static boolean downloadFile(String url, String filePath) {
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                url = getUtf8Url(url);
            }
            URLConnection con = new URL(url).openConnection();
            con.setConnectTimeout(60 * 1000);
            con.setReadTimeout(60 * 1000);
            con.setRequestProperty("Accept-Encoding", "identity");
            con.connect();
            is = con.getInputStream();
            File file = new File(filePath);
            file.delete();
            file.getParentFile().mkdirs();
            fileOutputStream = new FileOutputStream(file);
            byte[] bytes = new byte[8 * 1024];
            int len;
            while ((len = is.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
            return true;
        } catch (Exception e) {
            Log.e("MSDY", "download error: " + e.getMessage(), e);
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 如果URL中存在中文则需要转码，否则访问出错
     */
    private static String getUtf8Url(String url) {
        StringBuilder sb = new StringBuilder();
        for (char ch : url.toCharArray()) {
            if (("" + ch).getBytes().length == 1) {
                sb.append(ch);
            } else {
                try {
                    sb.append(URLEncoder.encode(String.valueOf(ch), "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    //以http://或者https://开头
    public static boolean isHttp(String str) {
        return !TextUtils.isEmpty(str) && (str.startsWith("http://") || str.startsWith("https://"));
    }

    /**
     * 删除文件或文件夹（含其中所有内容）；不存在时不处理
     *
     * @throws SecurityException 无权限时
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        file.delete();
    }
}
