/*
 * Plays a looping splash video, then after four seconds shows an interstitial ad. Once the ad is
 * closed it routes to SecondActivity or MainActivity, depending on
 * SecondActivity.isListenerEnabled, and finishes itself.
 */
package com.daldenix.screencallerid.themecaller;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.VideoView;

import com.lw.internalmarkiting.InternalMarkiting;
import com.lw.internalmarkiting.OnAdCloseListener;

public class Splash extends AppCompatActivity {

    private VideoView videoView;
    InternalMarkiting.Builder builder;
    /**
     * Kept as a field rather than a local so that onDestroy can clear this same handler's pending
     * task.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ad builder keyed by the interstitial_id string resource; showInterstitial later calls
        // back onAdClosed.
        builder = InternalMarkiting.Builder.build(this, R.string.interstitial_id);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        videoView = findViewById(R.id.video_view);

        String path = "android.resource://" + getPackageName() + "/" + R.raw.splash;
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();
        // Keeps the video surface drawn above the window; it is set again after each restart.
        videoView.setZOrderOnTop(true);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Loop the splash video
                videoView.start();
                videoView.setZOrderOnTop(true);
            }
        });
        // 4000 ms delay; navigation happens only inside onAdClosed, so the next screen waits until
        // the ad closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                builder.showInterstitial(new OnAdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // Without listener access SecondActivity opens; with it, MainActivity.
                        if (!SecondActivity.isListenerEnabled(Splash.this)) {
                            Splash.this.startActivity(new Intent(Splash.this,SecondActivity.class));
                            // Finishing removes the splash from the back stack, so back from the
                            // next screen does not return here.
                            Splash.this.finish();
                        } else {
                            Splash.this.startActivity(new Intent(Splash.this,MainActivity.class));
                            Splash.this.finish();
                        }
                    }
                });
            }
        }, 4000);


    }

    /**
     * Leaving within the 4 s drops the pending ad and next screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
