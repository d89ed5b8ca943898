// Stand-in for the QQ account signed in on this device (not part of the real SDK): made once per
// install and kept in the app's preferences: an open id, a nickname and a picture (a small solid
// PNG in the app's files, its colour taken from the open id). AuthActivity issues access tokens for
// it; UserInfo answers its name and picture for a valid token, the picture as an http address the
// way QQ does: posted to this machine's file store (the manifest's CLOUD_FILE_URL, the backend
// stand-in), which answers the address that serves it.
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class LocalAccount {
    public static final long EXPIRES_IN_SECONDS = 7776000L;
    private static final String PREFS = "qq_stand_in_account";

    public final String openId;
    public final String nickname;
    public final File picture;

    private LocalAccount(String openId, String nickname, File picture) {
        this.openId = openId;
        this.nickname = nickname;
        this.picture = picture;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized LocalAccount get(Context context) throws IOException {
        SharedPreferences prefs = prefs(context);
        String openId = prefs.getString("openid", null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            prefs.edit()
                    .putString("openid", openId)
                    .putString("nickname", "QQ用户" + openId.substring(0, 4))
                    .apply();
        }
        File picture = new File(context.getApplicationContext().getFilesDir(), "qq_stand_in_avatar.png");
        if (!picture.exists()) {
            int rgb = openId.hashCode() & 0xFFFFFF;
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(solidPng(100, 100, rgb));
            }
        }
        return new LocalAccount(openId, prefs.getString("nickname", ""), picture);
    }

    /** The picture's http address: posts the picture to the file store, which answers it. Not on the main thread. */
    public String pictureUrl(Context context) throws IOException, PackageManager.NameNotFoundException {
        String store = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("CLOUD_FILE_URL");
        HttpURLConnection connection = (HttpURLConnection) new URL(store + "?name=" + picture.getName()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(Files.readAllBytes(picture.toPath()));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }

    /** A new access token for this account; the earlier one stops being valid. */
    public synchronized String issueToken(Context context) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        prefs(context).edit()
                .putString("access_token", token)
                .putLong("expires_at", System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000)
                .apply();
        return token;
    }

    public synchronized boolean isValid(Context context, String openId, String accessToken) {
        SharedPreferences prefs = prefs(context);
        return this.openId.equals(openId)
                && accessToken != null
                && accessToken.equals(prefs.getString("access_token", null))
                && System.currentTimeMillis() < prefs.getLong("expires_at", 0);
    }

    private static byte[] solidPng(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflater.write(0); // no filter
                for (int x = 0; x < width; x++) {
                    deflater.write(rgb >> 16 & 0xFF);
                    deflater.write(rgb >> 8 & 0xFF);
                    deflater.write(rgb & 0xFF);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
