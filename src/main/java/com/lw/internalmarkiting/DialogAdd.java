/*
 * The constructor builds the request URL and starts a Volley POST on the thread-pool executor. The
 * response fills the static title, description, image URL, package and ad id, then starts the icon
 * load. When the icon arrives, ShowAdd builds and shows the dialog, but only if
 * Constant.appInstalledOrNot reports the promoted package as not installed. The OK button and a
 * tap on the panel go through goToPlayStore. The context must be an Activity, because ShowAdd
 * casts it to one.
 */
package com.lw.internalmarkiting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one app promotion (icon, title, description, package) and shows it in a dialog as soon
 * as the icon loads. All state but the context is static and shared.
 */
class DialogAdd {
    /**
     * Null until the icon loads; ShowAdd draws whatever bitmap the last successful load left here.
     */
    private static Bitmap image;

    /**
     * Instance field used for the dialog, the store intents and the request queue; ShowAdd
     * requires it to be an Activity.
     */
    private Context context;
    private static String URL;
    /**
     * Static, so once an icon has loaded, later instances start no fetch and no further dialog
     * appears in this process.
     */
    private static boolean loaded = false;
    private static String pkg, imageUrl, tittleText, discriptionText;
    private static double ad_id;

    public DialogAdd(Context context) {
        this.context = context;
        // Same two format arguments as the big ad's URL, but no language suffix is appended.
        URL = context.getResources().getString(R.string.DilogAdUrl, context.getPackageName(),
                Constant.getUserId(context.getPackageName()));
        try {
            loadreq();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    void ShowAdd() throws Exception {
        final Dialog dialog = new Dialog(context, R.style.MyAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The fullscreen flag hides the status bar while the dialog is up.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dilog_add_layout);

        RelativeLayout main_layout = dialog.findViewById(R.id.main_layout);
        Button ok = dialog.findViewById(R.id.ok);

        ImageView icon  = dialog.findViewById(R.id.icon);
        icon.setImageBitmap(image);
        TextView title = dialog.findViewById(R.id.title);
        title.setText(tittleText);
        ImageView cancel = dialog.findViewById(R.id.cancel);
        TextView discription = dialog.findViewById(R.id.discription);
        discription.setText(discriptionText);
        // Rounded white panel behind the content, drawn by customView.
        customView(main_layout, Color.WHITE, Color.WHITE);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPlayStore();
            }
        });
        main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPlayStore();
            }
        });
        // Back and outside touches do not close it, so only the cancel icon dismisses the dialog.
        dialog.setCancelable(false);
        int dialigWidth;
        // The system display metrics give the full screen width; for example, 1080 px wide gives
        // (int)(1080 * 0.8) = 864 px.
        dialigWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.80f);
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) main_layout.getLayoutParams();
        mParams.width = dialigWidth;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        // Skips showing for a finishing Activity, where adding a dialog window would fail.
        if (!((Activity) context).isFinishing())
            dialog.show();
        Window window = dialog.getWindow();
        // The width and centring are applied after show, and the panel relays out with them.
        main_layout.setLayoutParams(mParams);
        // A transparent window background lets the rounded corners of the panel show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * First sends a GET to AdClickUrl that records the click with ad_id and type 1, whose response
     * is ignored, then opens the store page. A double in the URL prints as, for example, "12.0".
     * Failure of the GET never stops the store page.
     */
    private void goToPlayStore() {
        Constant.recordClick(context, ad_id, 1);

        try {
            // Tries the store app's market: link first; with no handler, ActivityNotFoundException
            // switches to the web page with the same query.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkg + "&utm_medium=online_intern_sad&utm_campaign=android_promo&utm_source=gplay")));

        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg + "&utm_medium=online_intern_sad&utm_campaign=android_promo&utm_source=gplay")));

        }
    }

    /**
     * All eight radii, an x and a y for each corner, take the same 30 dp value, so every corner is
     * round; the stroke is 3 px wide.
     */
    public static void customView(View view, int bgcolor, int strokeColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        float raduis = Constant.convertDpToPixel(30, view.getContext());
        gd.setCornerRadii(new float[]{raduis, raduis, raduis, raduis, raduis, raduis, raduis, raduis});
        gd.setColor(bgcolor);
        gd.setStroke(3, strokeColor);
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            view.setBackground(gd);
        } else {
            view.setBackgroundDrawable(gd);
        }

    }

    /**
     * The thread-pool executor lets this task run beside other AsyncTasks instead of waiting in
     * the default serial queue.
     */
    private void loadreq() throws Exception {
        if (!loaded)
            new MyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only enqueues the request; Volley delivers the listeners on the main thread, where ShowAdd
     * can build views.
     */
    private void loadRequest() throws Exception {
        RequestQueue queue = getRequest.queue;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonarray = response.getJSONArray("application");
                    // Only the first promotion is used; an empty array ends in the outer catch
                    // with nothing changed.
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    imageUrl = jsonobject.getString("image");
                    tittleText = jsonobject.getString("app_name");
                    discriptionText = jsonobject.getString("app_description");
                    Constant.LoadImageForBigAd(context, imageUrl, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            image = loadedImage;
                            loaded = true;
                            try {
                                // The dialog appears only when the promoted package is not
                                // installed; ShowAdd failures are printed and swallowed.
                                if (!Constant.appInstalledOrNot(pkg, context)) {
                                    ShowAdd();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    pkg = jsonobject.getString("url");
                    try {
                        // Caught on its own so that a bad "ad_id" keeps the fields already read
                        // and the icon load already started.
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
        if (queue == null) {
            queue = getRequest.getRequest(context);
        }
        // Cache cleared and earlier DialogAdd requests cancelled, so each fetch goes to the
        // network and only the newest one stays pending.
        queue.getCache().clear();
        jsObjRequest.setTag(DialogAdd.class);
        queue.cancelAll(DialogAdd.class);
        jsObjRequest
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);

    }


    /**
     * Inner class, so it can call the instance method loadRequest; its exceptions are printed and
     * the result is always null.
     */
    class MyTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object[] objects) {
            try {
                loadRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }
    }
}
