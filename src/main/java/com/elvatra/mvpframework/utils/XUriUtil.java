/*
 * Builds server URLs from host strings looked up by key through XMeatUtil. A static, process-wide
 * type number is appended to the keys for host 1, host 2 and MQTT, so setType switches every later
 * lookup at once. getUrlAll and getImgUrl turn relative paths into full URLs on host 1.
 * getOneImagePath pulls the first url out of a JSON array of image entries.
 */
package com.elvatra.mvpframework.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class XUriUtil {

    // 默认
    public final static String default_url = "";

    public static int getType() {
        return type;
    }

    /**
     * Shared by all callers. For example, type 2 makes getHostUrl_1 read the key HOST_URL_1_2.
     */
    private static int type = 0;

    public static void setType(int type) {
        XUriUtil.type = type;
    }

    /**
     * 获取请求链接
     */
    public final static String getHostUrl() {
        return XMeatUtil.getString("HOST_URL");
    }

    /**
     * 获取后缀
     */
    public final static String getBaseUrl() {
        return XMeatUtil.getString("BASE_URL");
    }

    /**
     * 链接1
     *
     * @return
     */
    public final static String getHostUrl_1() {
        return XMeatUtil.getString("HOST_URL_1_" + getType());
    }


    public final static String getHostUrl_2() {
        return XMeatUtil.getString("HOST_URL_2_" + getType());
    }

    public final static String getMQTTUrl() {
        return XMeatUtil.getString("MQTT_HOST_" + getType());
    }

    /**
     * 获取路径url
     */
    public static final String getUrlAll(String url) {
        // Null or empty input returns default_url instead of a bare host.
        if (url == null || url.equals("")) {
            return default_url;
        }

        // Lower-casing makes the check case-insensitive, and https also passes. For example,
        // "/img/a.png" loses its leading slash and becomes host 1 plus "img/a.png". A lone "/" is
        // kept, because only strings longer than one character are trimmed.
        if (!url.toLowerCase().startsWith("http")) {
            if (url.length() > 1) {
                String substring = url.substring(0, 1);
                if (substring.equals("/")) {
                    url = url.substring(1, url.length());
                }
            }
            url = getHostUrl_1() + url;
        }
        return url;
    }

    @Deprecated
    public static String getImgUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return default_url;
        }

        // Checks with contains, not a prefix, and does not strip a leading slash the way getUrlAll
        // does.
        if (url.contains("http://") || url.contains("https://")) {
            return url;
        }
        return getHostUrl_1() + url;
    }

    @Deprecated
    public static String getOneImagePath(String imageUrls) {
        try {
            if (TextUtils.isEmpty(imageUrls)) {
                return null;
            }

            // Expects an array of objects with a url field: [{"url":"a.png"}] gives a.png, and an
            // empty array returns null.
            JSONArray jsonArray = new JSONArray(imageUrls);
            if (jsonArray.length() > 0) {
                return jsonArray.optJSONObject(0).optString("url");
            }
            return null;
        } catch (JSONException e) {
            // Input that does not parse as a JSON array is treated as a single path and returned
            // unchanged.
            return imageUrls;
        }
    }
}
