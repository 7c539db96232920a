/*
 * Fetches one image promotion and shows it full screen on request. The constructor builds the
 * request URL, prepares the interstitial and starts a Volley POST on an AsyncTask. A connectivity
 * receiver repeats the fetch on each network change until the image bitmap arrives and sets
 * loaded. showAd shows the image in a dialog when loaded, otherwise it starts a fetch; either way
 * the interstitial follows, and then the caller's listener. Every field except two is static, so
 * all instances share one promotion, and the constructor must run before showAd, whose dismissal
 * unregisters that instance's receiver.
 */
package com.lw.internalmarkiting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BigAdMarketing {
    /**
     * Rebuilt by every constructor, so the newest instance's URL is the one later fetches use.
     */
    static String URL;
    /**
     * Single-slot holder written by the image listener and read by showAd; it stays null until a
     * bitmap arrives.
     */
    final static Bitmap[] image = {null};
    /**
     * pkg is the response's "url" value and imageUrl its "image" value; lang holds the language
     * suffix appended to URL.
     */
    static String pkg = "", imageUrl, lang;
    /**
     * Set true only when the bitmap arrives and never cleared here, so after that loadreq starts
     * no more fetches.
     */
    static boolean loaded = false;
    /**
     * -1 means no interstitial unit, and setShowInterstitial() then does nothing.
     */
    private static int AdUnitId = -1;
    /**
     * Keeps its previous value, 0.0 at first, when a response has no usable "ad_id".
     */
    private static double ad_id;
    /**
     * Static and shared: set by the constructor, cleared when the dialog is dismissed, and
     * refilled by showAd.
     */
    static Context context;
    /**
     * With this true, both close paths in showAd go through the interstitial before the caller's
     * listener runs.
     */
    private boolean showInterstitial = true;
    private BroadcastReceiver WifiStateChange;


    public BigAdMarketing(Context context, int adUnitId) {
        BigAdMarketing.context = context;
        // Fills the resource string's two format arguments with the package name and the value of
        // Constant.getUserId.
        URL = context.getResources().getString(R.string.BigAdUrl, context.getPackageName(), Constant.getUserId(context.getPackageName()));
        BigAdMarketing.AdUnitId = adUnitId;
        // With an English default locale, getLanguage gives "en", so the suffix is "&Lang=en".
        lang = "&Lang=" + Locale.getDefault().getLanguage();
        if (URL != null)
            URL = URL + lang;
        // Creates the shared interstitial with this unit id before any fetch starts.
        setShowInterstitial();
        WifiStateChange = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each connectivity broadcast retries the fetch while connected, and loadreq
                // ignores it once loaded is true.
                if (Constant.IsConected(context))
                    loadreq();
            }
        };
        // Any exception from the first fetch or from registration is caught here, so construction
        // still finishes.
        try {
            loadreq();
            context.registerReceiver(WifiStateChange, new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setShowInterstitial() {
        if (AdUnitId != -1) {
            LoadInterstitialAd.with(context, AdUnitId);
        }
    }

    private boolean isShowInterstitial() {
        return showInterstitial;
    }


    /**
     * Each call while not loaded queues another task; cancelAll in loadRequest drops the earlier
     * pending request, so only the newest one runs.
     */
    private void loadreq() {
        if (!loaded)
            new MyTask().execute();
    }

    /**
     * Runs on the AsyncTask thread but only enqueues the request; Volley delivers the listeners on
     * the main thread by default.
     */
    private static void loadRequest() {
        RequestQueue queue = getRequest.queue;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonarray = response.getJSONArray("application");
                    // Only the first entry is used, and an empty array throws JSONException, which
                    // the outer catch absorbs, leaving the earlier state.
                    JSONObject jsonobject = jsonarray.getJSONObject(0);

                    imageUrl = jsonobject.getString("image");

                    // The image loads asynchronously, and loaded changes only on completion, so a
                    // failed or cancelled load leaves later calls free to fetch again.
                    Constant.LoadImageForBigAd(context, imageUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            image[0] = loadedImage;
                            loaded = true;
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    pkg = jsonobject.getString("url");
                    try {
                        // Caught on its own so that a bad "ad_id" keeps pkg and the image load
                        // already set.
                        ad_id = jsonobject.getDouble("ad_id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Reuses the shared queue when it exists, otherwise asks getRequest to create one.
        if (queue == null) {
            queue = getRequest.getRequest(context);
        }
        // Clearing the cache makes each fetch go to the network instead of being answered from a
        // cached response.
        queue.getCache().clear();
        jsObjRequest.setTag(BigAdMarketing.class);
        // The new request is tagged but not yet added, so this cancels only older BigAdMarketing
        // requests still pending.
        queue.cancelAll(BigAdMarketing.class);
        jsObjRequest
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);

    }

    /**
     * When loaded, the listener runs after the dialog and the interstitial close; when not loaded,
     * it runs straight after the interstitial step. An exception caught below skips it.
     */
    public void showAd(final Context mContext, final OnAdCloseListener mListener) {
        // After a dismissal context is null, so the argument restores it for the store link and
        // the next fetch.
        if (context == null)
            context = mContext;
        try {
            if (loaded) {

                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.adview_layout);
                // Stretches the dialog window to the full screen in both directions.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setCancelable(true);
                ImageView img = dialog.findViewById(R.id.singleImgAd);
                img.setImageBitmap(image[0]);
                ImageView close = dialog.findViewById(R.id.close);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the image opens the promoted package with type 3, reading the
                        // static pkg and ad_id of the latest response.
                        Constant.goToPlayStore(context, pkg, ad_id, 3);
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Closing the dialog leads to the interstitial, whose close then runs the
                        // caller's listener.
                        if (isShowInterstitial()) {
                            LoadInterstitialAd.with().showInterstitial(new OnAdCloseListener() {
                                @Override
                                public void onAdClosed() {
                                    if (mListener != null)
                                        mListener.onAdClosed();
                                }
                            });
                        } else {
                            if (mListener != null)
                                mListener.onAdClosed();
                        }
                        // The ad has loaded, so this instance's receiver has nothing left to fetch:
                        // it is let go, and the shared context cleared; the next showAd() sets it
                        // again from its argument.
                        mContext.unregisterReceiver(WifiStateChange);
                        context = null;
                    }
                });
                dialog.show();

            } else {
                // Starts a fetch so that a later showAd can find the image ready.
                loadreq();
                if (isShowInterstitial()) {
                    LoadInterstitialAd.with().showInterstitial(new OnAdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            if (mListener != null)
                                mListener.onAdClosed();
                        }
                    });
                } else {
                    if (mListener != null)
                        mListener.onAdClosed();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Static nested task whose only job is to call loadRequest away from the main thread; its
     * result is always null.
     */
    static class MyTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object[] objects) {
            loadRequest();
            return null;
        }
    }

}
