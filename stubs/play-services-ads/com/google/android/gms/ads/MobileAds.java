// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.MobileAds): does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
