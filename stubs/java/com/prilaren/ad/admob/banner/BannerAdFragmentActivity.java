/*
 * Stand-in for the ad SDK's banner base activity for screens made of fragments
 * (com.prilaren.ad.admob.banner.BannerAdFragmentActivity), which no registry serves. No ad network
 * is linked here, so no banner is ever loaded: the container (id adBanner) stays empty, and the
 * subclass clears it for VIP users as it always does.
 */
package com.prilaren.ad.admob.banner;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class BannerAdFragmentActivity extends AppCompatActivity {

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.i("BannerAdFragmentActivity", getClass().getSimpleName() + ": no banner ad loaded");
    }
}
