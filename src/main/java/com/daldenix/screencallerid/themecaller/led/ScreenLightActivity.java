/*
 * Shows a full-screen light page and puts an interstitial ad between the back press and closing;
 * the ad builder is made in onCreate and used on back.
 */
package com.daldenix.screencallerid.themecaller.led;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.daldenix.screencallerid.themecaller.R;
import com.lw.internalmarkiting.InternalMarkiting;
import com.lw.internalmarkiting.OnAdCloseListener;

public class ScreenLightActivity extends AppCompatActivity {

    InternalMarkiting.Builder internalMarkiting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_screen_light);

        internalMarkiting= InternalMarkiting.Builder.build(this, R.string.interstitial_id);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once; the activity closes only from onAdClosed, after the
        // interstitial is dismissed.
        internalMarkiting.showInterstitial(new OnAdCloseListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }
}
