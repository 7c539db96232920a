/*
 * Checks the app's first screens under Robolectric. Splash routes after four seconds by whether
 * the enabled_notification_listeners secure setting lists this app's NotificationReceiverService.
 * SecondActivity sends the user to the listener settings until that access is granted.
 * MainActivity requests permissions, stores its switches through SharedPre and opens its
 * subscreens. The listeners helper writes the setting both routing screens react to, and the
 * Before hook registers media info so that players these screens create have a duration.
 */
package com.daldenix.screencallerid.themecaller;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.daldenix.screencallerid.themecaller.led.LED;
import com.daldenix.screencallerid.themecaller.server.RetroClient;
import com.daldenix.screencallerid.themecaller.storage.Repository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * The application the activities below run in, so settings written through its resolver are
     * the ones they see.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void media() {
        // Every data source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** null: a new phone, where no listener was ever enabled and the setting is unset. */
    private void listeners(Boolean withThisApp) {
        // true gives a colon-separated list with this app's component second, so it is found only
        // if the whole list is searched. false gives an empty string, which is set but lists
        // nothing, unlike null.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", withThisApp == null ? null
                : withThisApp ? "other.app/.L:" + app.getPackageName() + "/.call_attend.NotificationReceiverService" : "");
    }

    /**
     * Robolectric removes the intent it returns, so a second call yields the activity started
     * after that one. It throws a NullPointerException if nothing was started.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Checks that the hand-off happens between 3900 and 4000 ms. Nothing is started at 3900 ms.
     * After another 100 ms, Splash is finishing and has started exactly the activity returned.
     */
    private String splashAfter4s(Boolean withThisApp) {
        listeners(withThisApp);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void splashOpensOnboardingOrMainByListenerAccess() {
        // An empty list and an unset setting both count as no access.
        assertEquals(SecondActivity.class.getName(), splashAfter4s(false));
        assertEquals(SecondActivity.class.getName(), splashAfter4s(null));
        assertEquals(MainActivity.class.getName(), splashAfter4s(true));
    }

    @Test
    public void onboardingOpensListenerSettingsUntilAccessIsGranted() {
        listeners(null);
        ActivityController<SecondActivity> controller = Robolectric.buildActivity(SecondActivity.class).setup();
        SecondActivity second = controller.get();
        View next = second.findViewById(R.id.next);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertTrue(((SwitchCompat) second.findViewById(R.id.overlay_switch)).isChecked());

        next.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(second).getNextStartedActivity().getAction());
        // Back without access does not leave the screen. It only toasts, and the activity keeps
        // running.
        second.onBackPressed();
        assertEquals("Give Authorization", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());

        listeners(true); // granted in the settings screen, then back
        // The recheck is driven by a pause and resume, as when the user returns from the settings
        // screen.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), next(second));
        assertTrue(second.isFinishing());
    }

    @Test
    public void mainStoresSwitchesAsksPermissionsAndLoadsCatalogueOnce() throws Exception {
        Host.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Answering request 212, even with no grants, moves on to the overlay-permission screen.
        main.onRequestPermissionsResult(212, new String[0], new int[0]);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        SharedPre pre = new SharedPre(main);
        // One click on each switch flips its stored value. SharedPre then reads caller screen as
        // false and flash screen as true.
        main.findViewById(R.id.caller_switch).performClick();
        main.findViewById(R.id.flash_switch).performClick();
        assertFalse(pre.getCallerScreen());
        assertTrue(pre.getFlashScreen());
        main.findViewById(R.id.themes).performClick();
        assertEquals(SelectionActivity.class.getName(), next(main));
        main.findViewById(R.id.led).performClick();
        assertEquals(LED.class.getName(), next(main));

        // Waits until SharedPre records the catalogue as loaded. The Repository then holds the
        // nine catalogue entries.
        assertTrue(Host.await(pre::getLoadedValue));
        assertEquals(9, Repository.INSTANCE.findAllPromo().size());
        String url = RetroClient.BASE_URL;
        RetroClient.BASE_URL = "no server"; // Retrofit throws at once if asked to load again
        try {
            // A second MainActivity, built with an unusable base URL, must not start another load,
            // which would throw. It still shows the flash switch as on from the stored value. The
            // finally block restores the static RetroClient.BASE_URL for any later test.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(((SwitchCompat) again.findViewById(R.id.flash_switch)).isChecked());
        } finally {
            RetroClient.BASE_URL = url;
        }
    }
}
