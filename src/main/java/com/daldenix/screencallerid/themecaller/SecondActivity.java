/*
 * Onboarding screen that gets the user to grant notification-listener access. The app uses that
 * access in MyService to answer calls through media sessions. One second after creation it plays
 * an asset sound, shows the next button and turns the switch on. Next opens the listener settings
 * page until access is granted, and then moves to MainActivity. onResume checks again each time
 * the screen returns, so coming back from settings with access granted moves on by itself. Back
 * presses only show a toast, so the screen cannot be skipped.
 */
package com.daldenix.screencallerid.themecaller;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

public class SecondActivity extends AppCompatActivity implements View.OnClickListener {
    private SwitchCompat switchCompat;
    private MediaPlayer player;
    /**
     * Field handler, so onDestroy can cancel the delayed start if the activity closes within the
     * first second.
     */
    private final Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        Log.i("TAG", "onCreate Second Activity");
        findViewById(R.id.next).setOnClickListener(this);
        switchCompat = findViewById(R.id.overlay_switch);
        // After one second it plays sound.mp3 from the assets and reveals the next button. If the
        // asset cannot be opened, the button stays hidden but the switch is still turned on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    player = new MediaPlayer();
                    AssetFileDescriptor afd;
                    afd = getAssets().openFd("sound.mp3");
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    player.prepare();
                    player.start();
                    findViewById(R.id.next).setVisibility(View.VISIBLE);
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                switchCompat.setChecked(true);
            }
        }, 1000);



    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // Without access, the system listener settings open on top; the user returns here,
                // and onResume continues from there.
                if (!isListenerEnabled(this)) {
                    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransitionEnter();
                    finish();
                }

                break;
        }
    }

    /**
     * The secure setting lists the enabled listener components; containing the package name means
     * access is granted. A phone where no listener was ever enabled has no setting (null), which is
     * no access either.
     */
    static boolean isListenerEnabled(Context context) {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getApplicationContext().getPackageName());
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }






    @Override
    protected void onResume() {
        super.onResume();

        // Same check as isListenerEnabled, run on every resume. A null setting means no listener
        // is enabled, so the screen stays.
        if (Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") != null) {
            if (Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners").contains(getApplicationContext().getPackageName())) {

                // Notification access granted, continue to the main screen
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransitionEnter();
                finish();
            }
        } else {
            Log.d("TAG", "onResume no Google Play Services");

        }


    }

    /**
     * Drops the pending sound start and releases the player.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Swallows back presses: the toast asks for authorisation instead of leaving the screen.
        Toast.makeText(this, "Give Authorization", Toast.LENGTH_SHORT).show();
    }
}
