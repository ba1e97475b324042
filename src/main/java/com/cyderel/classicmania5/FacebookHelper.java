package com.cyderel.classicmania5;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

/**
 * Starts the Audience Network SDK once, before the first Facebook interstitial is built.
 */
public class FacebookHelper {
    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) AudienceNetworkAds.initialize(context);
    }
}
