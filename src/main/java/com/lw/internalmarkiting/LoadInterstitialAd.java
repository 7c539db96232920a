/*
 * Keeps one InterstitialAd in a static field, created by the first two-argument construction with
 * the unit id read from a string resource. LoadAds requests an ad only when one is neither loaded
 * nor loading. showInterstitial shows a ready ad and reloads it when the ad closes; otherwise it
 * starts a load and calls the listener at once. The first instance created is kept as the one that
 * with returns.
 */
package com.lw.internalmarkiting;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LoadInterstitialAd {
    // Set by whichever constructor runs first and never replaced afterwards.
    static LoadInterstitialAd loadInterstitialAd = null;
    static InterstitialAd mInterstitialAd1;
    static int id;


    // Once an instance exists, both arguments are ignored and no load starts.
    public static LoadInterstitialAd with(Context context, int id) {
        if (loadInterstitialAd == null)
            loadInterstitialAd = new LoadInterstitialAd(context, id);
        return loadInterstitialAd;
    }

    // Creates no ad. showInterstitial() then relies on the two-argument constructor having run
    // earlier.
    public static LoadInterstitialAd with() {
        if (loadInterstitialAd == null)
            loadInterstitialAd = new LoadInterstitialAd();
        return loadInterstitialAd;
    }

    public LoadInterstitialAd() {
        if (loadInterstitialAd == null)
            loadInterstitialAd = this;

    }

    public LoadInterstitialAd(Context context, int addId) {
        // id is overwritten each time, but the ad keeps the unit id of the first construction.
        id = addId;
        if (loadInterstitialAd == null)
            loadInterstitialAd = this;
        // A unit id can be set only once on an InterstitialAd, so the ad is created and given its
        // unit only while the field is null.
        if (mInterstitialAd1 == null) {
            mInterstitialAd1 = new InterstitialAd(context);
            mInterstitialAd1.setAdUnitId(context.getResources().getString(id));
        }
        LoadAds();
    }

    private void LoadAds() {
        if (!mInterstitialAd1.isLoaded()) {
            if (!mInterstitialAd1.isLoading()) {
                AdRequest adRequest1 = new AdRequest.Builder().build();
                mInterstitialAd1.loadAd(adRequest1);
            }
        }
    }

    public void showInterstitial(final OnAdCloseListener onAdCloseListener) {
        if (mInterstitialAd1.isLoaded()) {
            mInterstitialAd1.show();
            // The listener is attached right after show, and on close it first starts loading the
            // next ad, then calls the caller's listener.
            mInterstitialAd1.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    LoadAds();
                    if (onAdCloseListener != null)
                        onAdCloseListener.onAdClosed();
                    super.onAdClosed();
                }
            });
        } else {
            // No ad is ready: a load starts for next time and the caller goes on without waiting.
            LoadAds();
            if (onAdCloseListener != null)
                onAdCloseListener.onAdClosed();
        }
    }

}
