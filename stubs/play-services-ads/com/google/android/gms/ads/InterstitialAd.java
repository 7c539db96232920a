// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd): never has an ad ready.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
    }

    public void setAdListener(AdListener adListener) {
    }
}
