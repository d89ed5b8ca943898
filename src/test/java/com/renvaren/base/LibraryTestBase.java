package com.renvaren.base;

import android.app.Activity;
import android.content.Intent;

import com.elvatra.mvpframework.http.BaseApi;
import com.ralmeren.ui.login.LoginTestBase;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Helpers of the library tests: files put on the backend stand-in's file store as another user's
 * upload would, a plain screen that calls the libraries, real image files.
 */
public abstract class LibraryTestBase extends LoginTestBase {

    /** Puts the bytes on the backend stand-in's file store (POST /upload) and returns their public address. */
    protected static String serve(String name, byte[] bytes) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(BaseApi.LOCAL_SERVER_URL_1 + "upload?name=" + name).openConnection();
        post.setDoOutput(true);
        post.setRequestMethod("POST");
        try (OutputStream out = post.getOutputStream()) {
            out.write(bytes);
        }
        try (InputStream in = post.getInputStream()) {
            return new String(read(in), StandardCharsets.UTF_8).trim();
        }
    }

    /** What the file store serves at the address. */
    protected static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return read(in);
        }
    }

    protected static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A real PNG of random pixels (about 3 bytes a pixel: a big file for its size). */
    protected static byte[] noisePng(int side, long seed) throws IOException {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(seed);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A plain screen of the app's process from which a library is called, as the app's screens call it. */
    protected Activity host() {
        return start(Activity.class, new Intent(app(), Activity.class));
    }
}
