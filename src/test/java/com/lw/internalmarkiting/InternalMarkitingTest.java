/*
 * Robolectric tests that drive this package's ad classes against a local HTTP server started
 * through Host, and check what a user would see and what gets sent. setUp gives each test a
 * freshly themed Activity and clears the static ad caches. Each test then triggers a fetch, either
 * through InternalMarkiting.Builder or by building an ad view directly, and waits on Host.await
 * for the asynchronous result. It then inspects the shown dialog or view, the next started
 * activity intent, the URLs of finished requests, or the connectivity receivers registered on the
 * application. Every test that builds a SmallAdMarketing pauses the Choreographer first.
 */
package com.lw.internalmarkiting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daldenix.screencallerid.themecaller.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InternalMarkitingTest {
    /**
     * A fresh Activity per test, built in setUp; tests pass it to the ad classes and read its
     * started intents through its shadow.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before any ad object exists, so the first fetch a test triggers
        // has something to reach.
        Host.startServer();
        // The library keeps its ads in static fields, which outlive a test: forget them so each
        // test fetches from the stand-in server.
        ReflectionHelpers.setStaticField(DialogAdd.class, "loaded", false);
        BigAdMarketing.loaded = false;
        ReflectionHelpers.setStaticField(SmallAdMarketing.class, "smallimageurl", null);
        ReflectionHelpers.setStaticField(SlidingAdView.class, "slidingImageUrl", null);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is applied to the activity before setup() runs its lifecycle, so it is already
        // in place when the activity is created.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    @Test
    public void interstitialWithNoAdReadyReportsClosedAtOnce() {
        // A one-element array lets the lambda record the call, since a captured local must be
        // effectively final.
        boolean[] closed = {false};
        InternalMarkiting.Builder.build(activity, R.string.interstitial_id)
                .showInterstitial(() -> closed[0] = true);
        // InterstitialAd never reports an ad as loaded here, so the listener has to run
        // synchronously inside showInterstitial for this to pass.
        assertTrue(closed[0]);
    }

    @Test
    public void dialogAdShowsTheServerPromotionAndOpensItsStorePage() throws Exception {
        InternalMarkiting.Builder.build(activity).showDilogAd();

        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Promo Two", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("A stand-in dialog ad.",
                ((TextView) dialog.findViewById(R.id.discription)).getText().toString());
        // The icon holds the downloaded bitmap, which is 96 px wide, rather than whatever the
        // layout showed before the fetch.
        assertEquals(96, bitmapWidth(dialog.findViewById(R.id.icon)));

        List<String> sent = new ArrayList<>();
        // The listener is added before the click so that the report request triggered by the click
        // is captured in sent.
        getRequest.getRequest(activity).addRequestFinishedListener(request -> sent.add(request.getUrl()));
        dialog.findViewById(R.id.ok).performClick();
        // Only the prefix is checked: the store URL carries extra query parameters after the
        // package name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("market://details?id=com.example.promo2&"));
        // The click reports the ad back with ad_id=2.0&type=1; that request completes
        // asynchronously, hence the wait.
        assertTrue(Host.await(() -> sent.contains("http://localhost:8080/json/getsmalladv.php?ad_id=2.0&type=1")));
    }

    @Test
    public void dialogAdKeepsItsActivityInNoStaticField() throws Exception {
        InternalMarkiting.Builder.build(activity).showDilogAd();
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null));
        for (Field field : DialogAdd.class.getDeclaredFields())
            if (Modifier.isStatic(field.getModifiers()))
                assertNotSame(activity, ReflectionHelpers.getStaticField(field));
    }

    @Test
    public void dialogAdStaysHiddenWhenThePromotedAppIsInstalled() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promo2";
        shadowOf(activity.getPackageManager()).installPackage(installed);

        InternalMarkiting.Builder.build(activity).showDilogAd();

        // Waiting for loaded first ensures that the missing dialog is checked after the fetch
        // finished, not merely before it arrived.
        assertTrue(Host.await(() -> ReflectionHelpers.<Boolean>getStaticField(DialogAdd.class, "loaded")));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bigAdShowsTheImageOnceLoadedAndCallsTheListenerAfterClose() throws Exception {
        InternalMarkiting.Builder builder = InternalMarkiting.Builder.build(activity, R.string.interstitial_id);
        // Trace of the counter: the first showBigAd falls through to the interstitial and makes it
        // 1; the second shows the dialog and leaves it at 1; closing the dialog makes it 2.
        int[] closed = {0};
        // Not loaded yet: straight on to the (never ready) interstitial, while the fetch starts.
        builder.showBigAd(() -> closed[0]++);
        assertEquals(1, closed[0]);
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(Host.await(() -> BigAdMarketing.loaded));
        builder.showBigAd(() -> closed[0]++);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(96, bitmapWidth(dialog.findViewById(R.id.singleImgAd)));
        assertEquals(1, closed[0]);

        dialog.findViewById(R.id.close).performClick();
        assertTrue(Host.await(() -> closed[0] == 2));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void smallAdsShowASlotForEachAdThatOpensItsStorePage() throws Exception {
        // The slots zoom in and out forever: let frames wait for the clock, or idling never ends.
        ShadowChoreographer.setPaused(true);
        SmallAdMarketing row = new SmallAdMarketing(activity, null);
        int[] ids = {R.id.ad1, R.id.ad2, R.id.ad3};

        // A slot's parent becomes visible only after its ad arrives, so all three parents being
        // visible means every ad was applied.
        assertTrue(Host.await(() -> {
            for (int id : ids)
                if (((View) row.findViewById(id).getParent()).getVisibility() != View.VISIBLE) return false;
            return true;
        }));
        for (int id : ids)
            assertEquals(96, bitmapWidth(row.findViewById(id)));

        // The second slot opens com.example.promo4, following the order in which the server
        // returned the small ads.
        row.findViewById(R.id.ad2).performClick();
        assertEquals("market://details?id=com.example.promo4",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bigAdLetsGoOfItsReceiverWhenItsDialogCloses() throws Exception {
        InternalMarkiting.Builder builder = InternalMarkiting.Builder.build(activity, R.string.interstitial_id);
        builder.loadBigAd();
        assertTrue(Host.await(() -> BigAdMarketing.loaded));
        // The count is taken after loading but before showing, so the final wait proves that
        // closing the dialog unregisters whatever showing it registered.
        int receivers = connectivityReceivers();
        builder.showBigAd(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(Host.await(() -> connectivityReceivers() == receivers));
    }

    @Test
    public void smallAdsFromTheFourArgumentConstructorShowAndFetchAgainOnReconnect() throws Exception {
        ShadowChoreographer.setPaused(true);
        SmallAdMarketing row = new SmallAdMarketing(activity, null, 0, 0);
        View slot = (View) row.findViewById(R.id.ad1).getParent();
        assertTrue(Host.await(() -> slot.getVisibility() == View.VISIBLE));

        // As if that fetch had failed offline: the next connectivity change fetches again.
        ReflectionHelpers.setStaticField(SmallAdMarketing.class, "smallimageurl", null);
        List<String> sent = new ArrayList<>();
        getRequest.getRequest(activity).addRequestFinishedListener(request -> sent.add(request.getUrl()));
        // The broadcast reaches the row's connectivity receiver, which should fetch again because
        // the cached URL was cleared.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A request whose URL carries pkg= is a list fetch, as opposed to the ad_id report sent on
        // a click.
        assertTrue(Host.await(() -> sent.stream().anyMatch(url -> url.contains("getsmalladv.php?pkg="))));
    }

    @Test
    public void adViewsLetGoOfTheirReceiversWhileDetached() {
        ShadowChoreographer.setPaused(true);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View[] views = {new SmallAdMarketing(activity, null),
                new SlidingAdView(activity, Robolectric.buildAttributeSet().build())};
        // Each view is attached and then detached at once, so any receiver it registers while
        // attached must be gone again afterwards.
        for (View view : views) {
            content.addView(view);
            content.removeView(view);
        }
        // This relies on nothing else in the application listening for CONNECTIVITY_ACTION at this
        // point.
        assertEquals(0, connectivityReceivers());
        for (View view : views)
            content.addView(view);
        // Re-attaching must register exactly one receiver per view, two in all.
        assertEquals(views.length, connectivityReceivers());
    }

    @Test
    public void slidingAdViewShowsItsAdsAndBecomesVisible() throws Exception {
        SlidingAdView view = new SlidingAdView(activity, Robolectric.buildAttributeSet().build());
        ViewFlipper flipper = view.findViewById(R.id.ViewFlipper);
        // The view starts GONE and only turns visible once its ads have loaded into the flipper.
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(Host.await(() -> view.getVisibility() == View.VISIBLE && flipper.getChildCount() == 2
                && ((ImageView) flipper.getChildAt(0)).getDrawable() != null
                && ((ImageView) flipper.getChildAt(1)).getDrawable() != null));
        assertTrue(flipper.isFlipping());
        flipper.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.promo6",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void goToPlayStoreFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
        // A browser handles http:, nothing handles market:.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, so the market: intent fails and goToPlayStore must take the
        // http fallback.
        shadowOf(activity.getApplication()).checkActivities(true);

        Constant.goToPlayStore(activity, "com.example.promo1", 1, 3);

        assertEquals("http://play.google.com/store/apps/details?id=com.example.promo1",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void customTextViewDrawsWithTheBundledFontAt20sp() {
        CustomTextView view = new CustomTextView(activity, null);
        Paint bundled = new Paint();
        bundled.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/century_gothm.ttf"));
        bundled.setTextSize(view.getTextSize());
        // A copy of the bundled paint that differs only in typeface, so any width difference comes
        // from the font alone.
        Paint plain = new Paint(bundled);
        plain.setTypeface(Typeface.DEFAULT);
        String text = "Caller Screen Theme";

        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, activity.getResources().getDisplayMetrics()),
                view.getTextSize(), 0.01f);
        assertEquals(bundled.measureText(text), view.getPaint().measureText(text), 0.01f);
        // Without this check, the previous assertion would also pass if the bundled font happened
        // to measure the same as the default one.
        assertNotEquals(plain.measureText(text), view.getPaint().measureText(text), 0.01f);
    }

    /**
     * Counts the receivers registered with the application that match a connectivity-change
     * intent.
     */
    private int connectivityReceivers() {
        return shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).size();
    }

    /**
     * Fails the test with a ClassCastException if the view is not an ImageView or its drawable is
     * not a BitmapDrawable.
     */
    private static int bitmapWidth(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getWidth();
    }
}
