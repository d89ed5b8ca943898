/*
 * Returns the telephony device id, or, when it is empty or the lookup throws, a random UUID as 32
 * hex characters without dashes.
 */
package com.renvaren.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class PhoneStateUtils {
	public static String getIMEI(Context context) {
		String tel = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				tel = tm.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fallback is generated fresh each call, so repeated calls then differ.
		if (TextUtils.isEmpty(tel)) {
			tel = UUID.randomUUID().toString().replaceAll("-", "");
		}
		return tel;
	}
}
