/*
 * Turns a File into a shareable Uri: a FileProvider content Uri on API 24 and above, and a plain
 * file Uri below that.
 */
package com.renvaren.base.security;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件安全共享
 */
public class YBaseUiFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".msdy.security.fileprovider" and must match
            // the provider authority declared in the manifest.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".msdy.security.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

}
