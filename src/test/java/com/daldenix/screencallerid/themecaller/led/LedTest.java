/*
 * Drives the LED activity. Its sos and torch buttons switch the torch of Robolectric camera "0"
 * and disable each other. A stopped sos can blink again on the legacy Camera path, and the
 * screen_light button opens ScreenLightActivity, which back finishes. The led helper builds the
 * activity and clears the interrupt flag left on the test thread. torchAfter advances the main
 * looper's virtual clock before reading the torch, so all timing checks use that clock.
 */
package com.daldenix.screencallerid.themecaller.led;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.view.View;

import com.daldenix.screencallerid.themecaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LedTest {

    /**
     * Clears the interrupt flag so that later sleeps or waits on the test thread do not throw
     * InterruptedException.
     */
    private LED led() {
        LED led = Robolectric.buildActivity(LED.class).setup().get();
        Thread.interrupted(); // LED.onCreate interrupts the thread
        return led;
    }

    /**
     * getTorchMode reads the state of camera "0" as it was added to this manager in a test.
     */
    private final ShadowCameraManager cameras =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class));

    private boolean torchAfter(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
        return cameras.getTorchMode("0");
    }

    /**
     * Returns the colour of the background's current state. It assumes a GradientDrawable with a
     * solid colour; otherwise the cast or the getColor result fails.
     */
    private static int color(View button) {
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void sosAndTorchSwitchTheTorchAndDisableEachOther() {
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        LED led = led();
        View sos = led.findViewById(R.id.sos), torch = led.findViewById(R.id.torch);

        sos.performClick();
        assertTrue(torchAfter(0));
        assertFalse(torch.isEnabled());
        assertEquals(0xFF757575, color(torch)); // grey while disabled
        // The flash alternates in 200 ms steps: on at 0 ms, off at 200 ms, on again at 400 ms.
        assertFalse(torchAfter(200)); // blinking
        assertTrue(torchAfter(200));
        sos.performClick();
        assertFalse(torchAfter(0));
        // A second click stops blinking. The torch is off at once and still off a second later,
        // and the torch button is enabled again in its blue colour.
        assertFalse(torchAfter(1000));
        assertTrue(torch.isEnabled());
        assertEquals(0xFF3949AB, color(torch));

        torch.performClick();
        // The torch stays on through a full second, unlike the 200 ms blink.
        assertTrue(torchAfter(1000)); // steady
        assertFalse(sos.isEnabled());
        torch.performClick();
        assertFalse(torchAfter(0));
        assertTrue(sos.isEnabled());
    }

    @Test
    public void sosBlinksAgainAfterItWasStopped() {
        // HASFLASH false: the legacy camera, which a stop releases and a start opens again
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putBoolean("hasFlash", false).commit();
        View sos = led().findViewById(R.id.sos);
        sos.performClick();
        // Start, stop and start again within one blink cycle. Camera.open(0) then reports torch
        // mode, so the restart turned the legacy flash on again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        sos.performClick();
        sos.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
    }

    @Test
    public void screenLightOpensAndBackFinishesIt() {
        LED led = led();
        led.findViewById(R.id.screen_light).performClick();
        Intent intent = shadowOf(led).getNextStartedActivity();
        assertEquals(ScreenLightActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the intent, so it is replayed into a new ScreenLightActivity
        // here.
        ScreenLightActivity light = Robolectric.buildActivity(ScreenLightActivity.class, intent).setup().get();
        assertFalse(light.isFinishing());
        light.onBackPressed();
        assertTrue(light.isFinishing());
    }
}
