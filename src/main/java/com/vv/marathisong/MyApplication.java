/*
 * Application subclass that adds nothing beyond the platform's default startup.
 */
package com.vv.marathisong;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
