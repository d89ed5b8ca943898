/*
 * Guesses from Build.MODEL whether the app runs on an emulator, caches that answer after the first
 * call, and compares the model with one fixed model string.
 */
package com.renvaren.base.utils.os;

import android.os.Build;
import android.text.TextUtils;

public class SystemInfoUtils {
    public static boolean isVirtualMachine(){
        String model = Build.MODEL;
        // An empty or null model counts as a virtual machine.
        if(TextUtils.isEmpty(model)){
            return true;
        }
        // Lowercasing and removing spaces lets a model such as "Android SDK built for x86" match
        // as androidsdkbuiltforx86.
        model = model.toLowerCase().replaceAll(" ", "");
        if(model.contains("androidsdk")){
            return true;
        }

        return false;
    }

    private static volatile boolean isVirtualMachineCacheSet = false;
    private static boolean isVirtualMachineCache = false;
    public static boolean isVirtualMachineCache(){
        if(isVirtualMachineCacheSet){
            return isVirtualMachineCache;
        }
        isVirtualMachineCache = isVirtualMachine();
        // The volatile flag is written after the value, so a reader that sees it set also sees the
        // cached result; concurrent first calls may each run the check and store the same answer.
        isVirtualMachineCacheSet = true;
        return isVirtualMachineCache;
    }

    public static boolean isMyDevice(){
        return TextUtils.equals(Build.MODEL, "SEA-AL10");
    }
}
