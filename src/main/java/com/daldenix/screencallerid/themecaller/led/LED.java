/*
 * Drives the camera flash from three buttons: an SOS mode that blinks in repeating bursts, a torch
 * mode that keeps the flash lit, and a link to ScreenLightActivity. Each tap in onClick flips the
 * isSOS or isTorch flag, restyles the button, disables the other mode's button, and starts or
 * stops the flash. SOS blinking is a chain of runnables on the main-thread handler. FlashThread
 * opens cameraSupport and lights it, then queues a tick that reposts itself and toggles through
 * flashOnOff, sharing count and isFlashOn. blinkFlashRunnable tracks the queued step so
 * stopBlinkingFlash can remove it before releasing the camera.
 */
package com.daldenix.screencallerid.themecaller.led;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.flash.CameraSupport;

public class LED extends AppCompatActivity implements View.OnClickListener {
    boolean stopFlash = false;
    /**
     * Number of on-to-off toggles in the current SOS burst; flashOnOff raises it, and the tick
     * resets it to 0 once it reaches flashCount.
     */
    int count = 0;
    CameraSupport cameraSupport;
    CameraSupport cameraSupportTorch;
    /**
     * These are static, so every LED instance shares them; each tick reads them afresh, so a
     * change applies from the next tick.
     */
    public static int flashCount = 6;
    public static int flashSleep = 200;
    /**
     * Points at whichever runnable is queued on handler right now, so removeCallbacks in
     * stopBlinkingFlash hits the pending step.
     */
    private static Runnable blinkFlashRunnable;
    private Button sos;
    private Button torch;
    private boolean isFlashOn;
    /**
     * The handler is created with the activity on the main thread, so every posted flash step runs
     * on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Both flags are true while their mode is idle; a tap sets the flag to false to switch the
     * mode on, and ticks keep blinking only while isSOS stays false.
     */
    private boolean isSOS = true;
    private boolean isTorch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led);
        Thread.currentThread().interrupt();
        blinkFlashRunnable = new FlashThread();
        // The SOS camera is fetched once; each start opens it in FlashThread and each stop
        // releases it.
        cameraSupport = CameraSupport.getCamera(this);
        sos = findViewById(R.id.sos);
        findViewById(R.id.screen_light).setOnClickListener(this);
        torch = findViewById(R.id.torch);
        torch.setOnClickListener(this);
        sos.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sos:
                if (isSOS) {
                    isSOS = false;
                    sos.setBackground(getResources().getDrawable(R.drawable.apply_btn));
                    sos.setTextColor(Color.RED);
                    Log.i("TAG", "sos on");
                    // Only one mode may hold the flash, so the torch button stays disabled until
                    // SOS is switched off.
                    torch.setEnabled(false);
                    startBlinkingFlash();
                } else {
                    isSOS = true;
                    sos.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                    sos.setTextColor(Color.WHITE);
                    Log.i("TAG", "sos off");
                    torch.setEnabled(true);
                    stopBlinkingFlash();
                }

                break;
            case R.id.torch:
                if (isTorch) {
                    isTorch = false;
                    torch.setBackground(getResources().getDrawable(R.drawable.apply_btn));
                    torch.setTextColor(Color.RED);
                    sos.setEnabled(false);
                    // The torch gets a fresh CameraSupport on each press, separate from the SOS
                    // one; offFlash later releases it.
                    cameraSupportTorch = CameraSupport.getCamera(this);
                    onFlash();
                } else {
                    isTorch = true;
                    torch.setBackground(getResources().getDrawable(R.drawable.btn_bg));
                    torch.setTextColor(Color.WHITE);
                    sos.setEnabled(true);
                    offFlash();
                }
                break;
            case R.id.screen_light:
                startActivity(new Intent(this,ScreenLightActivity.class));
                break;
        }
    }
    public void startBlinkingFlash() {
        // A new start begins with FlashThread, which opens the camera that the last stop released.
        blinkFlashRunnable = new FlashThread();
        handler.post(blinkFlashRunnable);
    }
    public void stopBlinkingFlash()
    {
        handler.removeCallbacks(blinkFlashRunnable);
        // Marks the flash as lit, which sends the next flashOnOff call into its turn-off branch.
        isFlashOn = true;

        try
        {
            cameraSupport.stopFlash();
            cameraSupport.release();
            Log.i("TAG","camera release");
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

    }
    /**
     * Flips the flash according to isFlashOn. count rises only on the turn-off branch, so one
     * count is one full on-off blink. Camera errors are printed and the flag still flips.
     */
    private void flashOnOff() throws Exception {
        if (isFlashOn) {
            try {
                cameraSupport.stopFlash();

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            count++;
            isFlashOn = false;
        } else {

            try {
                cameraSupport.startFlash();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            isFlashOn = true;
        }
    }

    /**
     * Stops and releases the torch camera. If the torch was never pressed, cameraSupportTorch is
     * null; the resulting exception is caught and printed like any other.
     */
    private void offFlash() {
        try {
            cameraSupportTorch.stopFlash();
            cameraSupportTorch.release();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    private void onFlash() {
        try {
            cameraSupportTorch.open();
            cameraSupportTorch.startFlash();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Shuts down both modes whether or not either is running; failures are printed and
            // super.onDestroy still runs.
            isFlashOn=true;
            stopBlinkingFlash();
            offFlash();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    class FlashThread implements Runnable {

        public FlashThread() {
        }

        /**
         * Starts a burst: resets count, opens and lights the camera, makes one flashOnOff call,
         * then queues the first tick flashSleep ms later.
         */
        public void run() {
            Log.i("TAG", "flash thread");
            count = 0;
            try {
                cameraSupport.open();
                cameraSupport.startFlash();
                flashOnOff();
                // Toggles the flash every flashSleep ms, pausing a little longer after each burst of flashCount blinks.
                // The queued step is blinkFlashRunnable from the start, so a stop removes it.
                handler.postDelayed(blinkFlashRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // With flashCount 6 and flashSleep 200, the tick toggles every 200 ms
                        // until six turn-offs raise count to 6, about 12 toggles.
                        if (count < flashCount) {
                            // If isSOS is still false, SOS is on, so the tick reposts itself
                            // before toggling; once SOS is off, it stops the flash and queues
                            // nothing.
                            if (!isSOS) {
                                handler.postDelayed(this, flashSleep);
                                blinkFlashRunnable = this;
                            } else {
                                stopBlinkingFlash();
                                blinkFlashRunnable = this;
                                handler.removeCallbacks(this);
                            }
                            try {
                                flashOnOff();
                            } catch (Exception e) {
                                handler.removeCallbacks(this);
                            }

                        } else {
                            // At the end of a burst there is no toggle; the next tick waits
                            // flashSleep plus 200 ms (400 ms by default), and count restarts at 0.
                            if (!isSOS) {
                                blinkFlashRunnable = this;
                                handler.postDelayed(this, flashSleep + 200);
                            } else {
                                blinkFlashRunnable = this;
                                stopBlinkingFlash();
                                handler.removeCallbacks(this);
                            }
                            count = 0;
                        }
                    }
                }, flashSleep);
            } catch (Throwable throwable) {
                try {
                    throwable.printStackTrace();
                    Toast.makeText(LED.this, "Flash on Call and SMS did not work because camera is being used by other app.", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        }

    }


}
