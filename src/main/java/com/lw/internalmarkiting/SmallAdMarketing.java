/*
 * Shows small image ads in the three slots of the small_ad layout; each slot pulses with a zoom
 * loop and opens its link when tapped. Initialize builds the request URL, hides the slots,
 * registers a connectivity receiver and calls loadSmallReq. loadSmallReq reuses static entries
 * from an earlier response or fetches them on a background task. The response fills the static
 * arrays and calls showsmallAd straight away, and each slot becomes visible only once its image
 * has loaded. The view array is static, so the instance initialized most recently owns the three
 * slots.
 */
package com.lw.internalmarkiting;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import org.json.JSONObject;

public class SmallAdMarketing extends LinearLayout {
    Context context;

    /**
     * Every constructor runs Initialize, so a view created in code also loads ads; Initialize
     * never reads attrs.
     */
    public SmallAdMarketing(Context context) {
        super(context);
        this.context = context;
        Initialize(null);
    }

    public SmallAdMarketing(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Initialize(attrs);
    }

    public SmallAdMarketing(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Initialize(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmallAdMarketing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        Initialize(attrs);
    }

    /**
     * Static: each new instance overwrites these three slots with its own views, so showsmallAd
     * and clearAnimations act only on the newest instance's views.
     */
    private static ImageView[] imageViews = new ImageView[3];

    /**
     * Static and shared by every instance. Index i of smallimageurl, smallurl and ad_id belongs to
     * one ad, and a non-null smallimageurl makes later loads reuse these arrays without a request.
     */
    private static Bitmap[] smallimage;
    private static String[] smallimageurl;
    private static String[] smallurl;
    /**
     * Fixed at three slots to match imageViews, while the other arrays are resized from each
     * response.
     */
    static double[] ad_id = new double[3];
    private String URL_SMALL = "";
    /**
     * True once Initialize() has registered WifiStateChange; the view lets it go while detached
     * from its window.
     */
    private boolean registered;

    void Initialize(AttributeSet attrs) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SmallAdMarketing v = (SmallAdMarketing) inflater.inflate(R.layout.small_ad, this);
            // Format string filled with the package name and the user id from Constant; the device
            // language is then always appended, for example &Lang=de.
            URL_SMALL = context.getResources().getString(R.string.SmallAdUrl, context.getPackageName()
                    , Constant.getUserId(context.getPackageName()));

            String TempLang = "&Lang=" + Locale.getDefault().getLanguage();
            URL_SMALL = URL_SMALL + TempLang;
            // Each image sits inside its own LinearLayout, and those parents start hidden; the
            // image-load callback in showsmallAd reveals them one by one.
            imageViews[0] = v.findViewById(R.id.ad1);
            imageViews[1] = v.findViewById(R.id.ad2);
            imageViews[2] = v.findViewById(R.id.ad3);
            ((LinearLayout) imageViews[0].getParent()).setVisibility(GONE);
            ((LinearLayout) imageViews[1].getParent()).setVisibility(GONE);
            ((LinearLayout) imageViews[2].getParent()).setVisibility(GONE);

        } catch (Exception e) {
            e.printStackTrace();

        }
        // Registration failures are swallowed and leave registered false, so onDetachedFromWindow
        // then skips unregistering.
        try {
            context.registerReceiver(WifiStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;

        } catch (Exception e) {

        }
        // Called even when registration failed, so the first load does not wait for a connectivity
        // broadcast.
        loadSmallReq();
    }


    /**
     * Calls loadSmallReq whenever a connectivity broadcast arrives while connected. That retries a
     * failed fetch or redraws from the cached entries.
     */
    private final BroadcastReceiver WifiStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Constant.IsConected(context)) {
                loadSmallReq();


            }


        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach finds the registration from Initialize() still in place.
        if (registered && getWindowAttachCount() > 1)
            context.registerReceiver(WifiStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered)
            context.unregisterReceiver(WifiStateChange);
    }

    /**
     * Static helper that stops the current animation on each shared slot. A slot that no instance
     * has filled yet throws a NullPointerException, which is caught and printed and ends the loop.
     */
    public static void clearAnimations() {
        try {
            for (ImageView imageView : imageViews) {
                imageView.clearAnimation();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Shows the cached static entries when they are present; otherwise it runs loadSmallRequest on
     * an AsyncTask.
     */
    void loadSmallReq() {
        if (smallimageurl != null) {
            showsmallAd();

        } else {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    loadSmallRequest();


                    return null;
                }

            }.execute();
        }
    }


    /**
     * Queues the POST for URL_SMALL on the shared queue. On success the static arrays are replaced
     * and showsmallAd runs at once, with no delay. A network error is only printed, so
     * smallimageurl stays null and a later connectivity broadcast fetches again.
     */
    private void loadSmallRequest() {

        RequestQueue queue = getRequest.getRequest(context);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, URL_SMALL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("application");
                    smallimage = new Bitmap[jsonArray.length()];
                    smallurl = new String[jsonArray.length()];
                    smallimageurl = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {


                        JSONObject singleJSONObject = jsonArray.getJSONObject(i);


                        smallimageurl[i] = singleJSONObject.getString("image");

                        smallurl[i] = singleJSONObject.getString("url");

                        // ad_id is the fixed three-slot array, so it is written in place rather
                        // than replaced.
                        ad_id[i] = singleJSONObject.getDouble("ad_id");
                    }

                    showsmallAd();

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
        // Clears every cached response in the shared queue, then cancels the requests this view
        // queued before; the new request is added afterwards, so it is not cancelled.
        queue.getCache().clear();
        jsonRequest.setTag(this);
        queue.cancelAll(this);
        // 30000 ms first timeout with one retry; a backoff multiplier of 1 doubles it to 60000 ms
        // for the retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        queue.add(jsonRequest);


    }


    /**
     * For each entry it builds a pair of zoom animations that restart each other when they end, so
     * the slot keeps pulsing. It also loads the image, shows the slot's parent when the image
     * arrives, and makes a tap pass that entry's url and ad_id with code 4 to
     * Constant.goToPlayStore.
     */
    private void showsmallAd() {

        try {

            for (int i = 0; i < smallimageurl.length; i++) {
                // Each slot gets new animation objects, because each listener pair refers to its
                // own slot through finalI.
                final Animation in = AnimationUtils.loadAnimation(context, R.anim.zoomin);

                final Animation out = AnimationUtils.loadAnimation(context, R.anim.zoom_out);

                final int finalI = i;

                in.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        imageViews[finalI].startAnimation(out);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                out.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        imageViews[finalI].startAnimation(in);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                Constant.LoadImageForBigAd(context, smallimageurl[i], new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        imageViews[finalI].setImageBitmap(bitmap);
                        ((LinearLayout) imageViews[finalI].getParent()).setVisibility(VISIBLE);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                // The animation starts before the image arrives, while the slot's parent is still
                // hidden.
                imageViews[i].startAnimation(in);
                imageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constant.goToPlayStore(context, smallurl[finalI], ad_id[finalI], 4);
                    }
                });


            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
