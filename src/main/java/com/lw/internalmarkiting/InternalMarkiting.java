/*
 * Entry point that apps call through Builder to fetch and show promotions and interstitials.
 * Builder keeps the context and unit id in static fields, so every method acts on the values from
 * the most recent build. Each show or load method creates a new helper object that does its work
 * in its constructor. The chainable methods return the first Builder ever created, not the one
 * they were called on.
 */
package com.lw.internalmarkiting;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

@SuppressWarnings({"WeakerAccess", "unused"})
public class InternalMarkiting {
    public static class Builder {
        static Context context;
        static int id;
        /**
         * Set by the first constructor only and returned by the chainable methods for the rest of
         * the process.
         */
        private static Builder instanc;

        Builder(Context contxt) {
            if (instanc == null)
                instanc = this;
            context = contxt;
        }

        private Builder(Context contxt, int addUnitId) {
            if (instanc == null)
                instanc = this;
            // Only the two-argument build initializes the Mobile Ads SDK, with the app id from the
            // resources.
            MobileAds.initialize(contxt, contxt.getResources().getString(R.string.app_id));
            id = addUnitId;
            context = contxt;
        }

        public static Builder build(Context context, int addUnitId) {
            return new Builder(context, addUnitId);
        }

        /**
         * Leaves id at its value from the last two-argument build, which starts at 0.
         */
        public static Builder build(Context context) {
            return new Builder(context);
        }

        /**
         * The DialogAdd constructor alone fetches and, once the icon loads, shows the dialog.
         */
        public void showDilogAd() {
            new DialogAdd(context);
        }

        public Builder loadInterstitialAd() {
            new LoadInterstitialAd(context, id);
            return instanc;
        }

        public Builder loadSmallAd() {
            new SmallAdMarketing(context);
            return instanc;
        }

        public Builder loadBigAd() {
            new BigAdMarketing(context, id);
            return instanc;
        }

        public void showInterstitial(final OnAdCloseListener listener) {
            new LoadInterstitialAd(context, id).showInterstitial(listener);
        }

        public void showBigAd(final OnAdCloseListener listener) {
            // Each call builds a new instance, which starts a fetch and registers another receiver
            // before showing, then shows the promotion shared from earlier loads.
            new BigAdMarketing(context, id).showAd(context, listener);
        }

        public void showPolicy() throws Exception {
            Constant.showpolicy(context);
        }

        public void likeUs() {
            Constant.Like_Us(context);
        }

        public void rateUs() {
            Constant.rateus(context);
        }

        public void share() {
            Constant.Share(context);
        }

    }
}
