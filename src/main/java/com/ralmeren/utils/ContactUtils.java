/*
 * Reads every phone number from the system contacts and normalizes it. Duplicates are dropped, and
 * the result can be serialized to JSON for upload.
 */
package com.ralmeren.utils;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elvatra.mvpframework.X;
import com.elvatra.mvpframework.utils.XJsonUtils;
import com.ralmeren.entity.UploadPhoneEntity;
import com.renvaren.base.utils.log.YLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录
 * 调用前需已有 READ_CONTACTS 权限
 */
public class ContactUtils {

    /**
     * 读取通讯录里的手机号（去掉空格、横线和 +86，同一号码只留一次）
     */
    public static List<UploadPhoneEntity> getContacts() {
        List<UploadPhoneEntity> list = new ArrayList<>();
        // Deduplication happens after formatting, e.g. "138 0013 8000" and "+86-138-0013-8000"
        // both become "13800138000", and only the first entry, with its name, is kept.
        Set<String> phones = new HashSet<>();
        Cursor cursor = null;
        try {
            // The projection fixes the column order, so index 0 is the display name and index 1
            // the number.
            cursor = X.app().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String phone = formatPhone(cursor.getString(1));
                    if (!TextUtils.isEmpty(phone) && phones.add(phone)) {
                        list.add(new UploadPhoneEntity(name, phone));
                    }
                }
            }
        } catch (Exception e) {
            // A failure, such as a missing permission, is logged, and the numbers collected so far
            // are returned; the cursor is still closed in finally.
            YLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 上传用的通讯录 JSON：[{"name":"..","phone":".."}]
     */
    public static String getUploadJson() {
        try {
            return XJsonUtils.getObjectMapper().writeValueAsString(getContacts());
        } catch (Exception e) {
            YLog.e(e);
            // If serialization fails, the upload gets an empty JSON array instead of null.
            return "[]";
        }
    }

    private static String formatPhone(String phone) {
        if (phone == null) {
            return null;
        }
        // Spaces and hyphens are removed before the prefix check, so "+ 86 138..." still loses its
        // prefix; other characters such as parentheses are kept.
        phone = phone.replace(" ", "").replace("-", "");
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        }
        return phone;
    }
}
