/*
 * Detects a GIF by reading the first four bytes of a file and comparing them with GIF8, whatever
 * the file is named.
 */
package com.renvaren.base.utils.bitmap;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片文件信息
 */
public class ImageInfoUtils {

    /**
     * 按文件头判断是否为 gif（"GIF87a"/"GIF89a" 都以 "GIF8" 开头），与扩展名无关；读不到时返回 false
     */
    public static boolean isGif(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            byte[] head = new byte[4];
            int read = 0;
            // read may return fewer bytes than asked, so the loop runs until four are in. A file
            // shorter than four bytes reaches end of stream and yields false.
            while (read < head.length) {
                int len = is.read(head, read, head.length - read);
                if (len < 0) {
                    return false;
                }
                read += len;
            }
            return head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (Exception e) {
            // A missing or unreadable file also yields false.
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
