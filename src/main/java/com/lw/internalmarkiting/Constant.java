package com.lw.internalmarkiting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Helpers shared by the ad views.
 */
class Constant {

    /**
     * The user id the ad URLs carry: the package name's hash code as a non-negative number.
     */
    static String getUserId(String packageName) {
        return String.valueOf(packageName.hashCode() & 0x7fffffff);
    }

    /**
     * True when either Wi-Fi or mobile data reports connected. Either network type may be
     * unsupported on the device, in which case its info is null.
     */
    static boolean IsConected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
    }

    /**
     * Loads the image in the background; the listener is called on the main thread.
     */
    static void LoadImageForBigAd(Context context, String url, ImageLoadingListener listener) {
        imageLoader(context).loadImage(url, listener);
    }

    /**
     * The shared image loader, initialised on first use.
     */
    static ImageLoader imageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        return imageLoader;
    }

    /**
     * Records the click (response ignored), then opens the store page of pkg.
     */
    static void goToPlayStore(Context context, String pkg, double adId, int type) {
        recordClick(context, adId, type);
        openStore(context, pkg);
    }

    /**
     * Sends a GET to AdClickUrl for the ad's id and type; its response is ignored and a failure
     * never stops the caller.
     */
    static void recordClick(Context context, double adId, int type) {
        try {
            String url = context.getResources().getString(R.string.AdClickUrl, adId, type);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );
            getRequest.getRequest(context).add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openStore(Context context, String pkg) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    static boolean appInstalledOrNot(String pkg, Context context) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    static void showpolicy(Context context) throws Exception {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.PolicyUrl))));
    }

    static void Like_Us(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.LikeUsUrl))));
    }

    static void rateus(Context context) {
        openStore(context, context.getPackageName());
    }

    static void Share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, null));
    }
}
