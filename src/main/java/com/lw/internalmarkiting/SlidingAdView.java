/*
 * Shows image ads fetched from a JSON endpoint in a ViewFlipper that flips on a timer and can be
 * stepped with next and previous arrows. getAttributes builds the request URL from XML attributes,
 * sets the animations and starts a load. loadSlidingReq either reuses the static arrays filled by
 * an earlier response or fetches them on a background task. showSlidingAd turns those arrays into
 * one clickable ImageView per entry. A connectivity receiver repeats the load whenever the network
 * is back, and the attach and detach callbacks unregister it on detach and register it again on a
 * later attach.
 */
package com.lw.internalmarkiting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidingAdView extends RelativeLayout {
    private ViewFlipper viewFlipper;
    private Context context;
    /**
     * Static, so every SlidingAdView in the process shares one set of parsed entries, and index i
     * of slidingurl, slidingImageUrl, slidingImage and ad_id describes the same ad. Once
     * slidingImageUrl is non-null, new instances show these entries without a network request.
     */
    private static String[] slidingurl;
    private static String[] slidingImageUrl;
    /**
     * Filled with each bitmap as its download completes; a slot stays null until its image
     * arrives.
     */
    private static Bitmap[] slidingImage;
    private static double[] ad_id;
    private float lastX;
    ImageView next;
    ImageView previous;
    /**
     * Animation resource ids read from the IM attributes; -1 means the attribute was not set.
     */
    int viewFlipper_InFromRight_Animation = -1;
    int viewFlipper_InFromLeft_Animation = -1;
    int viewFlipper_OutToLeft_Animation = -1;
    int viewFlipper_OutToRight_Animation = -1;
    OnAdCloseListener listner;
    /**
     * Milliseconds between automatic flips; the arrow handlers apply it again on each press.
     */
    int flipInterval = 5000;

    /**
     * Built in getAttributes, so it stays null for a view made with the one-argument constructor.
     */
    private String SLIDINGURL;
    /**
     * True once getAttributes() has registered WifiStateChange; the view lets it go while detached
     * from its window.
     */
    private boolean registered;


    /**
     * Builds a bare view: getAttributes is not called, so no layout is inflated, no URL is built
     * and nothing is loaded.
     */
    public SlidingAdView(Context context) {
        super(context);
        this.context = context;

    }

    public SlidingAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getAttributes(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SlidingAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // This constructor does not set context itself; getAttributes assigns it first, before
        // anything reads it.
        getAttributes(context, attrs);

    }

    public SlidingAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        getAttributes(context, attrs);
    }

    /**
     * A null argument is ignored, so a listener that is already set cannot be cleared this way.
     */
    public void setListner(OnAdCloseListener listener) {
        if (listener != null) {
            listner = listener;

        }

    }

    /**
     * Runs the whole setup for the attribute constructors: it inflates sliding_add into this view,
     * builds SLIDINGURL, applies the flipper animations, starts a load, registers the connectivity
     * receiver, hides the view and wires the arrow buttons. A Resources.NotFoundException skips
     * the rest of the first block, but hiding the view and wiring the buttons still run.
     */
    void getAttributes(Context context, AttributeSet attrs) {
        try {
            // Assigned here because the four-argument constructor calls this method without
            // setting context first.
            this.context = context;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing this as root attaches the inflated children to this view and returns the
            // root itself, which is why the cast to SlidingAdView holds.
            SlidingAdView v = (SlidingAdView) inflater.inflate(R.layout.sliding_add, SlidingAdView.this);

            viewFlipper = v.findViewById(R.id.ViewFlipper);
            next = v.findViewById(R.id.next);
            previous = v.findViewById(R.id.previous);

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IM);
            // SlidingUrl names a string resource that is used as a format string with the package
            // name as its argument; -1 means the attribute is absent.
            int SLIDING = ta.getResourceId(R.styleable.IM_SlidingUrl, -1);
            boolean isLangBase = ta.getBoolean(R.styleable.IM_IsLangBase, false);

            if (SLIDING != -1) {
                SLIDINGURL = getResources().getString(SLIDING, context.getPackageName());
                // A custom URL gets the language only when IsLangBase is true, while the default
                // URL below always gets it; with language en, &Lang=en is appended.
                if (isLangBase) {
                    String TempLang = "&Lang=" + Locale.getDefault().getLanguage();
                    SLIDINGURL = SLIDINGURL + TempLang;

                }

            } else {
                SLIDINGURL = getResources().getString(R.string.slidingUrl, context.getPackageName());
                String TempLang = "&Lang=" + Locale.getDefault().getLanguage();
                SLIDINGURL = SLIDINGURL + TempLang;
            }
            viewFlipper_InFromLeft_Animation = ta.getResourceId(R.styleable.IM_Flipper_In_From_Left, -1);
            viewFlipper_InFromRight_Animation = ta.getResourceId(R.styleable.IM_Flipper_In_From_Right, -1);
            viewFlipper_OutToLeft_Animation = ta.getResourceId(R.styleable.IM_Flipper_Out_To_Left, -1);
            viewFlipper_OutToRight_Animation = ta.getResourceId(R.styleable.IM_Flipper_Out_To_Right, -1);
            // Recycled only after every attribute has been read, since a TypedArray must not be
            // used after recycle.
            ta.recycle();

            try {
                loadSlidingReq();
                // An exception from loadSlidingReq or the registration skips the rest of this
                // block, so registered becomes true only after a registration has succeeded.
                context.registerReceiver(WifiStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registered = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the left-in and right-out attributes are applied here; the arrow handlers below
            // set fixed animation resources on each press.
            if (viewFlipper_InFromLeft_Animation != -1) {
                viewFlipper.setInAnimation(context, viewFlipper_InFromLeft_Animation);

            } else {
                viewFlipper.setInAnimation(context, R.anim.in_from_left);

            }
            if (viewFlipper_OutToRight_Animation != -1) {
                viewFlipper.setOutAnimation(context, viewFlipper_OutToRight_Animation);

            } else {
                viewFlipper.setOutAnimation(context, R.anim.out_to_right);
            }
            try {
                loadSlidingReq();
                context.registerReceiver(WifiStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                registered = true;

            } catch (Exception e) {
                e.printStackTrace();

            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();

        }


        try {
            // Starts hidden; showSlidingAd makes the view visible once it has rebuilt the flipper.
            setVisibility(GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Previous slides in from the right and out to the left; next uses the reverse pair.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setInAnimation(context, R.anim.in_from_right);
                viewFlipper.setOutAnimation(context, R.anim.out_to_left);
                viewFlipper.setFlipInterval(flipInterval);
                viewFlipper.showPrevious();


            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewFlipper.setInAnimation(context, R.anim.in_from_left);
                viewFlipper.setOutAnimation(context, R.anim.out_to_right);
                viewFlipper.setFlipInterval(flipInterval);
                viewFlipper.showNext();


            }
        });


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach finds the registration from getAttributes() still in place.
        if (registered && getWindowAttachCount() > 1)
            context.registerReceiver(WifiStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach; onAttachedToWindow registers the receiver again when the
        // view is attached later.
        if (registered)
            context.unregisterReceiver(WifiStateChange);
    }

    /**
     * Fires on each connectivity broadcast. When the device is connected it calls loadSlidingReq,
     * which shows the cached entries or retries the fetch after an earlier failure.
     */
    private final BroadcastReceiver WifiStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (IsConected()) {
                loadSlidingReq();


            }


        }
    };


    /**
     * Chooses between the cached static entries and a fresh fetch. The fetch is started from an
     * AsyncTask so request setup runs off the calling thread, while Volley delivers the response
     * on the main thread.
     */
    private void loadSlidingReq() {
        if (slidingImageUrl != null) {
            showSlidingAd();

        } else {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    loadSlidingRequest();

                    return null;
                }
            }.execute();
        }
    }


    /**
     * Builds and queues the POST that fills the static arrays. On success the entries are shown
     * 4000 ms later. On a network error nothing changes, so slidingImageUrl stays null and the
     * next connectivity broadcast tries again.
     */
    private void loadSlidingRequest() {
        try {

            // Runs on the AsyncTask thread; an exception from hiding the view is only printed, and
            // the request still goes ahead.
            setVisibility(GONE);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            RequestQueue queue = getRequest.getRequest(context);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, SLIDINGURL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Expects an application array whose objects each carry image, url and
                        // ad_id; a missing key throws and lands in the catch.
                        JSONArray jsonArray = response.getJSONArray("application");

                        // All arrays are sized to the entry count and assigned before parsing, so
                        // a failure partway leaves them non-null with null slots; the catch below
                        // then clears slidingImageUrl, so the next load fetches again.
                        slidingImage = new Bitmap[jsonArray.length()];
                        slidingurl = new String[jsonArray.length()];
                        slidingImageUrl = new String[jsonArray.length()];
                        ad_id = new double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject SingleJson = jsonArray.getJSONObject(i);
                            slidingImageUrl[i] = SingleJson.getString("image");
                            slidingurl[i] = SingleJson.getString("url");
                            ad_id[i] = SingleJson.getDouble("ad_id");

                        }
                        // Created inside onResponse, which Volley runs on the main thread, so the
                        // delayed showSlidingAd runs there too.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSlidingAd();
                            }

                        }, 4000);
                    } catch (Exception e) {
                        slidingImageUrl = null;
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    error.printStackTrace();

                }
            });
            // Clears every cached response in the shared queue, not only the ones made by this
            // view.
            queue.getCache().clear();
            // Tagged with this view so that cancelAll drops any request this view queued earlier;
            // the new request is added afterwards and is not affected.
            jsonRequest.setTag(this);
            queue.cancelAll(this);
            // The first attempt times out after 30000 ms with one retry allowed; a backoff
            // multiplier of 1 doubles the timeout, so the retry waits up to 60000 ms.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    1));

            queue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Rebuilds the flipper from the static arrays, with one ImageView per entry whose click passes
     * that entry's url and ad_id with code 2 to Constant.goToPlayStore. Any exception, such as
     * slidingImageUrl being null after removeAllViews, stops the rebuild and skips setVisibility.
     */
    private void showSlidingAd() {
        try {
            viewFlipper.removeAllViews();
            for (int i = 0; i < slidingImageUrl.length; i++) {
                final int finalI = i;
                final ImageView imageView = new ImageView(context);
                viewFlipper.addView(imageView);
                // Loaded into its own view: getAttributes asks twice, and two plain loads of one
                // URL at once would leave the second set of views empty.
                Constant.imageLoader(context).displayImage(slidingImageUrl[i], imageView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Stores the bitmap by entry index; finalI is captured because the loop
                        // variable is not effectively final.
                        slidingImage[finalI] = bitmap;
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Constant.goToPlayStore(context, slidingurl[finalI], ad_id[finalI], 2);
                    }
                });
            }
            setVisibility(VISIBLE);
            // Auto-flipping starts only with two or more entries. With one entry the image stays
            // still, and with zero entries the view is shown empty.
            if (slidingImageUrl.length > 1) {
                viewFlipper.setFlipInterval(flipInterval);
                viewFlipper.startFlipping();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean IsConected() {
        return Constant.IsConected(context);
    }
}
