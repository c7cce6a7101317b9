/*
 * Calls PsnGaHelper.setupGaGtm with the application context once at process start, before any
 * activity is created.
 */
package com.draratro.snei.psnportal;

import android.app.Application;

import com.draratro.snei.psnportal.util.PsnGaHelper;

public class PsnApplication extends Application {
    
    @Override
    public void onCreate() {
        super.onCreate();
        PsnGaHelper.setupGaGtm(getApplicationContext());
    }
}
