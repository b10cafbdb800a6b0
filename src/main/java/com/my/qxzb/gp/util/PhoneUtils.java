package com.my.qxzb.gp.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the device and this install.
 */
public class PhoneUtils {

    /**
     * The installed app's version code, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
