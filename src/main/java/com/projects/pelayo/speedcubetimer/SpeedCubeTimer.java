/*
 * Starts the Google Mobile Ads SDK once per app process, on top of multidex application setup.
 */
package com.projects.pelayo.speedcubetimer;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

public class SpeedCubeTimer extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this);
    }

}
