/*
 * Stand-in for the ad SDK's banner base activity (com.prilaren.ad.admob.banner.AdBannerActivity),
 * which no registry serves. The real class fills the screen's banner container (id adBanner) with
 * an ad. No ad network is linked here, so no banner is ever loaded: the container stays empty,
 * and the subclasses clear it for VIP users as they always do.
 */
package com.prilaren.ad.admob.banner;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class AdBannerActivity extends AppCompatActivity {

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("AdBannerActivity", getClass().getSimpleName() + ": no banner ad loaded");
    }
}
