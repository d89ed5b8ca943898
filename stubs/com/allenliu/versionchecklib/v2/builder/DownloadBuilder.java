// Stand-in for CheckVersionLib v2's DownloadBuilder: executeMission shows the app's own update
// dialog; its view with id "versionchecklib_version_dialog_commit" downloads the URL (on a
// background thread, into the cache) and then offers the package installer the APK through a
// FileProvider (authority <package>.versionProvider). The force-update listener is told when the
// dialog closes without the commit.
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBuilder {

    private static final String TAG = "versionchecklib";

    private final UIData uiData;
    private CustomVersionDialogListener dialogListener;
    private ForceUpdateListener forceUpdateListener;
    private boolean committed;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.dialogListener = listener;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        this.forceUpdateListener = listener;
        return this;
    }

    public void executeMission(final Context context) {
        // Without a custom dialog listener, this stub starts the download at once and shows
        // nothing, unlike the library, which then shows its own default update dialog.
        if (dialogListener == null) {
            download(context);
            return;
        }
        final Dialog dialog = dialogListener.getCustomVersionDialog(context, uiData);
        int commitId = context.getResources().getIdentifier("versionchecklib_version_dialog_commit", "id", context.getPackageName());
        View commit = commitId == 0 ? null : dialog.findViewById(commitId);
        if (commit != null) {
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    committed = true;
                    dialog.dismiss();
                    download(context);
                }
            });
        }
        dialog.setOnDismissListener(d -> {
            if (!committed && forceUpdateListener != null) {
                forceUpdateListener.onShouldForceUpdate();
            }
        });
        dialog.show();
    }

    private void download(final Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler main = new Handler(Looper.getMainLooper());
        // The download runs with no progress notification or dialog, unlike the library's default,
        // which shows the download progress in a notification.
        new Thread(() -> {
            File dir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
            File apk = new File(new File(dir, "versionchecklib"), "update.apk");
            apk.getParentFile().mkdirs();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(uiData.getDownloadUrl()).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                if (conn.getResponseCode() / 100 != 2) {
                    throw new java.io.IOException("HTTP " + conn.getResponseCode());
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                main.post(() -> install(app, apk));
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + uiData.getDownloadUrl(), e);
                apk.delete();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }, TAG).start();
    }

    private void install(Context context, File apk) {
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".versionProvider", apk);
        } catch (RuntimeException e) {
            // No provider declared for that authority: offer the plain file.
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "no installer for " + apk, e);
        }
    }
}
