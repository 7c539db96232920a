package com.daldenix.screencallerid.themecaller.flash;

import android.app.Application;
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
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        CameraSupport camera = CameraSupport.getCamera(app);
        assertTrue(camera instanceof CameraSupport.CameraNew);
        camera.open().startFlash();
        assertTrue(cameras.getTorchMode("0"));
        camera.stopFlash();
        assertFalse(cameras.getTorchMode("0"));
        camera.startFlash();
        camera.release();
        assertFalse(cameras.getTorchMode("0"));

        // The probe needs a second camera; failing, it records HASFLASH false.
        assertFalse(camera.hasFlash());
        assertTrue(CameraSupport.getCamera(app) instanceof CameraSupport.CameraOld);
    }
}
