// Stand-in for PictureSelector v2's entry point: create(...).openGallery/openCamera(...) returns an
// options chain whose forResult(code) starts the system's own image picker or camera for a
// result; obtainMultipleResult(data) turns the returned images into LocalMedia whose paths are
// copies in the app's cache (cropped / compressed as the options of that request asked).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    /** Application context of the last create(...), used by the static obtainMultipleResult. */
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context c = activity != null ? activity : fragment.requireContext();
        appContext = c.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    Context getContext() {
        return activity != null ? activity : fragment.requireContext();
    }

    void startForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The images of the last request's result: several picks (clip data), one pick (data Uri), the
     * camera's photo (written to the Uri the request handed it, or the small bitmap it returned).
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        PictureSelectionModel request = PictureSelectionModel.pending;
        Context context = appContext;
        if (context == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty() && request != null && request.camera && request.cameraOutput != null) {
            uris.add(request.cameraOutput);
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = PictureFileUtils.getPath(context, uri);
            if (path != null && new File(path).length() > 0) {
                paths.add(path);
            }
        }
        if (paths.isEmpty() && data != null) {
            Bundle extras = data.getExtras();
            Object thumb = extras == null ? null : extras.get("data");
            if (thumb instanceof Bitmap) {
                String path = save(context, (Bitmap) thumb, 100);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        int max = request == null ? Integer.MAX_VALUE : request.maxCount();
        for (String path : paths) {
            if (result.size() >= max) {
                break;
            }
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            if (request != null && request.enableCrop) {
                media.setCutPath(crop(context, path, request));
            }
            if (request != null && request.compress) {
                String source = media.isCut() ? media.getCutPath() : path;
                // The library compresses with Luban; here the image is only re-encoded as JPEG at
                // cropCompressQuality, and only when the file is over minimumCompressSize KB.
                if (new File(source).length() > request.minimumCompressSize * 1024L) {
                    Bitmap bitmap = BitmapFactory.decodeFile(source);
                    if (bitmap != null) {
                        media.setCompressPath(save(context, bitmap, request.cropCompressQuality));
                    }
                }
            }
            result.add(media);
        }
        return result;
    }

    /** Centre crop to the requested aspect ratio, then scale to cropWH when it was given. */
    private static String crop(Context context, String path, PictureSelectionModel request) {
        // The library lets the user crop by hand in UCrop; here the crop is made at once with no
        // screen, so freeStyleCropEnabled, circleDimmedLayer, showCropFrame and showCropGrid have
        // no effect.
        Bitmap src = BitmapFactory.decodeFile(path);
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int cw = w;
        int ch = h;
        if (request.aspectX > 0 && request.aspectY > 0) {
            if ((long) w * request.aspectY > (long) h * request.aspectX) {
                cw = h * request.aspectX / request.aspectY;
            } else {
                ch = w * request.aspectY / request.aspectX;
            }
        }
        cw = Math.max(1, cw);
        ch = Math.max(1, ch);
        Bitmap cut = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (request.cropWidth > 0 && request.cropHeight > 0) {
            cut = Bitmap.createScaledBitmap(cut, request.cropWidth, request.cropHeight, true);
        }
        return save(context, cut, request.cropCompressQuality);
    }

    private static String save(Context context, Bitmap bitmap, int quality) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File out = new File(dir, System.nanoTime() + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
