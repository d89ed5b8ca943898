// Stand-in for HiPermission (me.weyye.hipermission): checkPermission asks Android whether this
// process holds the permission.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class HiPermission {

    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
