/*
 * Wraps the phone's flashlight behind one interface with two implementations. CameraNew sets torch
 * mode through the camera2 CameraManager, and CameraOld sets the torch flash mode on a legacy
 * Camera. getCamera picks between them from the SDK level, the device brand and a boolean
 * "hasFlash" stored in the "Settings" preferences, which defaults to true. CameraNew writes false
 * there whenever camera access fails, and that moves later getCamera calls to CameraOld. Callers
 * use open first, then startFlash and stopFlash, then release. Both implementations use the shared
 * camera index 0.
 */
package com.daldenix.screencallerid.themecaller.flash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

public abstract class CameraSupport {

    /**
     * Preferences key read by getCamera and written by CameraNew. It is the only state kept across
     * instances.
     */
    static String HASFLASH = "hasFlash";
    private static String CAMERA_OPTION = "CAMERA_OPTION";
    /**
     * CameraNew uses it as an index into getCameraIdList, and CameraOld uses it as the legacy
     * camera id. It always selects the first camera.
     */
    private static int cameraId = 0;
    /**
     * Only CameraNew's constructor sets this field, and CameraOld never reads it.
     */
    SharedPreferences sharedPreferences;

    /**
     * Static method to get efficient camera instance
     */
    public static CameraSupport getCamera(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // On Samsung from API 23, and on any brand from API 24, the stored flag chooses the
        // implementation. For example, a Samsung phone on API 23 with no stored value gets
        // CameraNew, but after a CameraAccessException has stored false it gets CameraOld. A
        // non-Samsung phone on API 23, or any phone below API 23, always gets CameraOld.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.BRAND.contains("samsung")) {
            return (sharedPreferences.getBoolean(HASFLASH, true)) ? new CameraNew(context) : new CameraOld();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (sharedPreferences.getBoolean(HASFLASH, true)) ? new CameraNew(context) : new CameraOld();
        }

        return new CameraOld();

    }

    public abstract CameraSupport open() throws Throwable;
    public abstract void startFlash() throws Throwable;
    public abstract void stopFlash() throws Throwable;
    public abstract void release() throws Throwable;
    public abstract boolean hasFlash() throws Throwable;

    @RequiresApi(api = Build.VERSION_CODES.M)
    static class CameraNew extends CameraSupport {

        private CameraManager camManager;

        public CameraNew(Context context) {
            sharedPreferences = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            camManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }

        @Override
        @SuppressLint("MissingPermission")
        public CameraSupport open() throws Throwable {
            try {
                // Lists the camera ids only as a probe. The result and any exception are
                // discarded, and the method returns itself so calls can be chained.
                camManager.getCameraIdList();
            } catch (Exception e) {
            }
            return this;
        }

        @Override
        public void startFlash() throws Throwable {
            try {
                if (camManager != null) {
                    // Only CameraAccessException is caught. Other exceptions, such as an empty id
                    // list making index 0 out of range, propagate to the caller.
                    String cameraId = camManager.getCameraIdList()[CameraSupport.cameraId];
                    camManager.setTorchMode(cameraId, true);
                }
            } catch (CameraAccessException e) {
                // save has flash in settings as false
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(HASFLASH, false);
                // commit writes synchronously, so a getCamera call right after this already sees
                // false.
                editor.commit();
            }
        }

        @Override
        public void stopFlash() throws Exception {
            try {
                if (camManager != null) {
                    String cameraId = camManager.getCameraIdList()[CameraSupport.cameraId];
                    camManager.setTorchMode(cameraId, false);

                }
            } catch (CameraAccessException e) {
                // save has flash in settings as false
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(HASFLASH, false);
                editor.commit();
            }
        }


        /**
         * Only turns the torch off, because CameraManager holds no open camera that needs closing.
         */
        @Override
        public void release() {

            try {
                if (camManager != null) {
                    String cameraId = camManager.getCameraIdList()[CameraSupport.cameraId];
                    camManager.setTorchMode(cameraId, false);

                }
            } catch (CameraAccessException e) {
                // save has flash in settings as false
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(HASFLASH, false);
                editor.commit();
            }

        }

        @Override
        public boolean hasFlash() throws Throwable {
            try {
                boolean hasFlash;
                // Probes the camera that the torch calls use. Any failure, including a null
                // characteristic, records and returns false.
                String cameraId0 = camManager.getCameraIdList()[CameraSupport.cameraId];
                hasFlash = camManager.getCameraCharacteristics(cameraId0).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                // On success the detected value is stored, so a device that now reports a flash
                // can set the flag back to true.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(HASFLASH, hasFlash);
                editor.commit();
                return hasFlash;
            } catch (Throwable e) {
                // save hasFlash as false in settings
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(HASFLASH, false);
                editor.commit();
                return false;
            }
        }
    }

    static class CameraOld extends CameraSupport {
        private Camera mCamera;
        private Camera.Parameters mParams;

        @Override
        public CameraSupport open() throws VerifyError {
            // Camera.open failures propagate. Until open succeeds, mCamera is null, and startFlash
            // and stopFlash do nothing.
            mCamera = Camera.open(CameraSupport.cameraId);
            mParams = mCamera.getParameters();
            mCamera.startPreview();

            return this;
        }

        @Override
        public void startFlash() throws VerifyError {
            if (mCamera != null) {
                // Parameters are read fresh before each change instead of reusing the ones read in
                // open.
                mParams = mCamera.getParameters();
                mParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(mParams);
            }
        }

        @Override
        public void stopFlash() throws Throwable {
            if (mCamera != null) {
                mParams = mCamera.getParameters();
                // Only act if the torch is currently on
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(mParams.getFlashMode())) {
                    // Turn off the flash
                    mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(mParams);
                }
            }
        }


        @Override
        public void release() throws Throwable {
            if (mCamera != null) {
                // Clearing the field after release makes repeated releases and later flash calls
                // no-ops.
                mCamera.release();
                mCamera = null;
            }
        }

        @Override
        public boolean hasFlash() throws Throwable {
            // Always reports no flash and writes nothing to the preferences.
            return false;
        }
    }
}
