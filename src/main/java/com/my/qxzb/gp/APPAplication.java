/*
 * Application subclass that only runs the platform's default startup.
 */
package com.my.qxzb.gp;

import android.app.Application;

public class APPAplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
