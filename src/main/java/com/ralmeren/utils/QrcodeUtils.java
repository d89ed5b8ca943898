/*
 * Decodes QR codes from image files with ZXing and turns gallery URIs into file paths.
 * parseQrcodeFromFile shrinks the image, reads its pixels into a luminance source and tries a
 * hybrid-binarizer decode, falling back to a global-histogram decode with HINTS if that throws.
 * traunsSourceImageUrl first maps file URIs under the sdcard prefixes onto the external storage
 * path and, failing that, asks getAbsoluteImagePath, which handles scheme-less, file and content
 * URIs.
 */
package com.ralmeren.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class QrcodeUtils {

    /**
     * Used only by the fallback decode: it limits formats to QR_CODE, asks for a more thorough
     * search and reads the text as UTF-8.
     */
    public static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(
            DecodeHintType.class);

    static {
        List<BarcodeFormat> allFormats = new ArrayList<BarcodeFormat>();
        allFormats.add(BarcodeFormat.QR_CODE);
        HINTS.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, allFormats);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
    }

    public static Result parseQrcodeFromFile(String bitmapPath) {
        Bitmap scanBitmap = null;
        RGBLuminanceSource source = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only the dimensions, so no pixel memory is used before the
            // sample size is chosen.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bitmapPath, opts);
            // An image 1200 px tall gives scale 3, which the decoder rounds down to 2; anything
            // under 400 px gives 0 and is decoded at full size.
            int scale = opts.outHeight / 400;
            opts.inSampleSize = scale > 0 ? scale : 1;
            opts.inJustDecodeBounds = false;
            scanBitmap = BitmapFactory.decodeFile(bitmapPath, opts);

            int w = scanBitmap.getWidth();
            int h = scanBitmap.getHeight();
            // Holds one ARGB int per pixel, which is why the image is shrunk first.
            int[] data = new int[w * h];
            scanBitmap.getPixels(data, 0, w, 0, 0, w, h);
            source = new RGBLuminanceSource(w, h, data);

            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(source)));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Result result = new MultiFormatReader().decode(
                        new BinaryBitmap(new GlobalHistogramBinarizer(source)), HINTS);
                return result;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 转换为图库图片路径
     */
    public static String traunsSourceImageUrl(Context context, Uri uri) {
        String iconPath = QrcodeUtils.getAbsolutePathFromNoStandardUri(uri);
        //如果是标准Uri
        if (TextUtils.isEmpty(iconPath)) {
            iconPath = QrcodeUtils.getAbsoluteImagePath(context, uri);
        }
        return iconPath;
    }

    public static final String SDCARD_MNT = "/mnt/sdcard";
    public static final String SDCARD = "/sdcard";

    /**
     * 从非标准Uri获取文件绝对路径
     */
    public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
        String filePath = null;
        String mUriString = mUri.toString();
        // Decoding first lets percent-escaped characters, such as %20 in a name, match the
        // prefixes.
        mUriString = Uri.decode(mUriString);
        String pre1 = "file://" + SDCARD + File.separator;
        String pre2 = "file://" + SDCARD_MNT + File.separator;

        if (mUriString.startsWith(pre1)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + mUriString.substring(pre1.length());
        } else if (mUriString.startsWith(pre2)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator
                    + mUriString.substring(pre2.length());
        }
        return filePath;
    }

    /**
     * 通过Uri获取文件的绝对路径
     */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        if (uri == null) {
            // A null URI gives an empty string while an unhandled scheme gives null, and
            // traunsSourceImageUrl passes either one through.
            return "";
        }
        String imagePath = null;
        String scheme = uri.getScheme();
        if (scheme == null)
            imagePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            imagePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                // Only the first row is read; a missing DATA column leaves the path null.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        imagePath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return imagePath;
    }
}
