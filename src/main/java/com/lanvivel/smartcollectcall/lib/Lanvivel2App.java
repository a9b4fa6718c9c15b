package com.lanvivel.smartcollectcall.lib;

import android.content.Context;
import android.content.pm.PackageManager;

public class Lanvivel2App {
    public Lanvivel2App() {
    }

    /**
     * The installed version code of this app, or -1 when the package can't be read.
     */
    public int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
