/*
 * Tests the incoming-call path from broadcast to overlay. ring sends a phone-state broadcast, lets
 * the main looper deliver it to CallReceiver and returns the next started service, so null means
 * nothing was started. call also asserts that the started service is MyService, then creates and
 * starts it. The tests read the overlay views added through the window manager and the torch state
 * from the camera shadow. They check the caller's name and number, which theme's first frame is
 * shown, and the torch blinking. They also check that offhook, cancel and exit each remove the
 * overlay and stop the service.
 */
package com.daldenix.screencallerid.themecaller;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldenix.screencallerid.themecaller.call_attend.NotificationReceiverService;
import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.storage.Repository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static android.os.Looper.getMainLooper;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppRunner is required because MyService ends calls through the app's own ITelephony declaration.
 */
@RunWith(AppRunner.class)
public class CallScreenTest {

    /** The phone's contacts: every number looked up is Ali Khan's (no photo). */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public Cursor query(Uri u, String[] projection, String s, String[] a, String o) {
            // Only phone-lookup queries get a cursor; every other contacts query gets none.
            if (!u.getPath().startsWith("/phone_lookup/")) return null;
            // copyOf trims the two values to the projection's length, so a one-column query gets
            // only the name.
            MatrixCursor c = new MatrixCursor(projection); // display_name[, _id]
            c.addRow(Arrays.copyOf(new Object[]{"Ali Khan", 7}, projection.length));
            return c;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = app.getSystemService(CameraManager.class);

    private Intent ring(String state, String number) {
        app.sendBroadcast(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_STATE, state)
                .putExtra(EXTRA_INCOMING_NUMBER, number));
        // The main looper is paused, so idling it is what delivers the broadcast before the
        // started service is read.
        shadowOf(getMainLooper()).idle();
        // Reading the started service consumes it, so the next ring sees only services started
        // after this one.
        return shadowOf(app).getNextStartedService();
    }

    /** Rings and runs the service the receiver started. */
    private MyService call() {
        Intent started = ring(EXTRA_STATE_RINGING, "+92 300 1234567");
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started);
        // Flags 0 and start id 1, as for the first start of the service.
        return service.create().startCommand(0, 1).get();
    }

    private List<View> overlays() {
        // Lists the views added through the window manager; an empty list means the overlay was
        // removed.
        return ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews();
    }

    /** First frame: blue in gif1, green in gif2. */
    private static int theme(View overlay) {
        GifImageView gif = overlay.findViewById(R.id.demo_image);
        // Frame 0 is read, so the colour does not depend on how far the animation has played.
        return ((GifDrawable) gif.getDrawable()).seekToFrameAndGet(0).getPixel(60, 100);
    }

    private boolean torchAfter(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Camera id "0" is the one flashBlinksWhileRingingAndExitCloses registers.
        return shadowOf(cameras).getTorchMode("0");
    }

    @Test
    public void ringingShowsCallerAndGeneralThemeUntilOffhook() {
        // Registering under the contacts authority is what routes MyService's number lookup to
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MyService service = call();
        View overlay = overlays().get(0);
        assertEquals("Ali Khan", ((TextView) overlay.findViewById(R.id.name)).getText().toString());
        assertEquals("+92 300 1234567", ((TextView) overlay.findViewById(R.id.number)).getText().toString());
        assertEquals(Color.BLUE, theme(overlay)); // general theme 0

        // Offhook carries no number and starts no service, yet the running service must still
        // close.
        assertNull(ring(EXTRA_STATE_OFFHOOK, null));
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void storedContactsOwnThemeWinsAndCancelCloses() {
        // Repository has to be initialised before saveTrack can store the model.
        Repository.INSTANCE.init(app);
        Model model = new Model();
        // The number is stored in the short saved form, so the ringing number with country code
        // must map onto it for the contact's theme to be chosen.
        model.setNumber("3001234567");
        // Theme position 1 is the second theme, which is expected to win over the general theme.
        model.setThemePosition(1);
        Repository.INSTANCE.saveTrack(model);
        MyService service = call();
        View overlay = overlays().get(0);
        assertEquals(0xff00fc00, theme(overlay)); // gif2, the general theme being 0

        // Cleared so the only broadcast seen afterwards is the one ending the call produces.
        shadowOf(app).clearBroadcastIntents();
        overlay.findViewById(R.id.cancel).performClick();
        // Runs 700 ms of virtual time so work that the cancel click posts with a delay has
        // happened before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, overlay.getVisibility());
        Intent ended = shadowOf(app).getBroadcastIntents().get(0); // endCall() reached the phone
        assertEquals(EXTRA_STATE_IDLE, ended.getStringExtra(EXTRA_STATE));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void flashBlinksWhileRingingAndExitCloses() {
        // Flash has to be on before the call starts, or MyService does not blink.
        new SharedPre(app).setFlashScreen(true);
        // Without a registered camera there is no torch to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MyService service = call();
        // The torch is on at once, off 400 ms later and on again after another 400 ms, so it
        // toggles every 400 ms.
        assertTrue(torchAfter(0));
        assertFalse(torchAfter(400));
        assertTrue(torchAfter(400));

        overlays().get(0).findViewById(R.id.exit_callscreen).performClick();
        // Exit turns the torch off immediately.
        assertFalse(torchAfter(0));
        assertFalse(torchAfter(800)); // a blink left running would be on
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void receiverStartsNothingWithoutNumberWhenIdleOrWhenOff() {
        // A ringing broadcast without a number starts nothing.
        assertNull(ring(EXTRA_STATE_RINGING, null));
        assertNull(ring(EXTRA_STATE_IDLE, "+92 300 1234567"));
        // Switched off only after the first two checks, which rely on the caller screen being on
        // by default, so each check tests one condition.
        new SharedPre(app).setCallerScreen(false);
        assertNull(ring(EXTRA_STATE_RINGING, "+92 300 1234567"));
    }

    @Test
    public void manifestDeclaresTheNotificationListener() {
        // Resolving the listener action within this package shows that the manifest declares the
        // service with that action.
        ServiceInfo listener = app.getPackageManager().resolveService(new Intent(
                NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).serviceInfo;
        assertEquals(NotificationReceiverService.class.getName(), listener.name);
        // Checks that the declared service requires the notification-listener binding permission.
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", listener.permission);
    }
}
