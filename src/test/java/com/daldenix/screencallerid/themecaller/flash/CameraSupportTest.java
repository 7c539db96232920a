/*
 * Checks CameraSupport against a Robolectric camera manager holding one camera with id "0".
 * getCamera returns the CameraNew variant, whose open, startFlash, stopFlash and release calls
 * drive that camera's torch mode. The second half changes FLASH_INFO_AVAILABLE on the same
 * characteristics object. It shows that hasFlash reads that flag and that the next getCamera picks
 * CameraNew or CameraOld by the last result.
 */
package com.daldenix.screencallerid.themecaller.flash;

import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSupportTest {

    @Test
    public void cameraNewSwitchesTheTorchUntilHasFlashFallsBackToCameraOld() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        ShadowCameraManager cameras = shadowOf(app.getSystemService(CameraManager.class));
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        cameras.addCamera("0", characteristics);

        CameraSupport camera = CameraSupport.getCamera(app);
        assertTrue(camera instanceof CameraSupport.CameraNew);
        camera.open().startFlash();
        assertTrue(cameras.getTorchMode("0"));
        camera.stopFlash();
        assertFalse(cameras.getTorchMode("0"));
        camera.startFlash();
        // release turns off a torch that startFlash left on.
        camera.release();
        assertFalse(cameras.getTorchMode("0"));

        // The probe reads the torch's camera, and records what it finds
        ShadowCameraCharacteristics probe = shadowOf(characteristics);
        probe.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        assertTrue(camera.hasFlash());
        assertTrue(CameraSupport.getCamera(app) instanceof CameraSupport.CameraNew);
        probe.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false);
        assertFalse(camera.hasFlash());
        // After hasFlash reports false, getCamera falls back to CameraOld, so the probe's result
        // outlasts the call that made it.
        assertTrue(CameraSupport.getCamera(app) instanceof CameraSupport.CameraOld);
    }
}
