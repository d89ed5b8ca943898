/*
 * String helpers for blank-value fallback, whitespace stripping, the first item of a comma list,
 * HTML to plain text, URL prefixing, left padding and partial masking of phone-like strings. Every
 * method is static and keeps no state. Most handle null or empty input by returning it unchanged
 * or a default.
 */
package com.renvaren.base.utils;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.elvatra.mvpframework.http.BaseApi;


public class YStringUtils {

    /**
     * Falls back to rs when s is null, empty or only whitespace; otherwise s is returned
     * untrimmed.
     */
    public static String getReplaceNullStr(String s, String rs) {
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim())) {
            s = rs;
        }
        return s;
    }

    /**
     * Returns the first argument that still has text after spaces, tabs and line breaks are
     * removed, as the original unstripped string; null when none qualifies.
     */
    public static String getReplaceNullStrs(String... s) {
        String str = null;
        if (!EmptyUtils.isEmpty(s)) {
            for (String ss : s) {
                if (!TextUtils.isEmpty(getReplaceSpace(ss))) {
                    str = ss;
                    break;
                }
            }
        }
        return str;
    }

    public static String getFirstImg(String images) {
        if (!TextUtils.isEmpty(images)) {
            // split drops trailing empty strings, so "," yields an empty array and the "" result,
            // while ",b" returns an empty first item.
            String[] split = images.split(",");
            if (split.length > 0) {
                return split[0];
            }
        }
        return "";
    }

    public static String getHtmlString(String htmlString) {
        htmlString = MyString.replaceAll_HtmlToSql(htmlString);
        // Image tags get no drawable, and Html.fromHtml leaves each one as the object replacement
        // character U+FFFC, which is removed after conversion.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                return null;
            }
        };
        Spanned fromHtml = Html.fromHtml(htmlString, imgGetter, null);
        String fromHtml2 = fromHtml.toString();
        fromHtml2 = fromHtml2.replaceAll("\ufffc", "");
        return fromHtml2;
    }

    public static String getNewUrl_1(String str) {
        // A value starting with http in any letter case, https included, is kept as is; any other
        // non-empty value is prefixed with the base address.
        if (!TextUtils.isEmpty(str) && !str.toLowerCase().startsWith("http")) {
            str = BaseApi.LOCAL_SERVER_URL_1 + str;
        }
        return str;
    }

    /**
     * Left-pads data with repeats of defData up to minLen, then keeps the last minLen characters,
     * so a multi-character pad is cut on its left. Example: "7", "0", 3 gives "007"; "x", "ab", 4
     * builds "ababx" and returns "babx".
     */
    public static String getFillStartString(String data, String defData, int minLen) {
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(defData)) {
            if (minLen >= 1 && data.length() < minLen) {
                StringBuilder defSb = new StringBuilder();
                for (int i = 0; i < (minLen - data.length()); i += defData.length()) {
                    defSb.append(defData);
                }
                defSb.append(data);
                String str = defSb.substring(defSb.length() - minLen);
                data = str;
            }
        }
        return data;
    }

    public static String getReplaceSpace(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        str = str.trim();
        // Removes every space, tab, carriage return and line feed, not only those at the ends.
        str = str.replaceAll(" ", "");
        str = str.replaceAll("\t", "");
        str = str.replaceAll("\r", "");
        str = str.replaceAll("\n", "");
        return str;
    }

    /**
     * Uses fixed pieces: the first three characters, characters 3 to 6 or "****", and the last
     * four, so only an 11-character input maps without gaps or overlap; "13812345678" with both
     * flags gives "138 **** 5678". Any exception, such as one from null or too short input,
     * returns the input unchanged.
     */
    public static String getNewMobile(String s, boolean isMiddle, boolean isSpace) {
        String newNumber = s;
        try {
            String space = isSpace ? " " : "";
            String n = isMiddle ? "****" : s.substring(3, 7);
            String head = s.substring(0, 3);
            String end = s.substring(s.length() - 4, s.length());
            newNumber = head + space + n + space + end;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newNumber;
    }

    /**
     * Replaces number characters from index start with asterisks; ("13812345678", 3, 4, false)
     * gives "138****5678". Out-of-range indexes throw inside the try, and the input is returned.
     */
    public static String getNewMobile(String s, int start, int number, boolean isSpace) {
        String newNumber = s;
        try {
            String space = isSpace ? " " : "";
            String head = s.substring(0, start);
            String end = s.substring(start + number, s.length());
            String n = "";
            for (int i = 0; i < number; i++) {
                n = n + "*";
            }
            newNumber = head + space + n + space + end;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newNumber;
    }

}
