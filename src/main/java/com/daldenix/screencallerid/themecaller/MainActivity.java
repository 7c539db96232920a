/*
 * Main screen that keeps SharedPre and Repository in step with the user. onCreate builds SharedPre
 * and initialises Repository before anything else, because both the switch setup and the catalogue
 * callback use them. The two switches write their state straight back through onCheckedChanged.
 * The catalogue fetch runs only while SharedPre's loaded flag is false, and only a usable response
 * sets that flag. Permissions are asked as a chain: the phone group first, and the overlay
 * settings screen either right away when all are granted or after the phone request is answered.
 */
package com.daldenix.screencallerid.themecaller;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.daldenix.screencallerid.themecaller.led.LED;
import com.daldenix.screencallerid.themecaller.server.DataList;
import com.daldenix.screencallerid.themecaller.server.RetroClient;
import com.daldenix.screencallerid.themecaller.storage.Repository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Switches for the caller screen and flash on call, the way to the themes and the LED screen. The
 * theme catalogue is loaded from the server once and kept in Repository.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the
     * phone-permission request.
     */
    private static final int PHONE_PERMISSION = 212;
    /**
     * The whole group is requested in one dialog whenever any single member is missing.
     */
    private static final String[] PHONE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    private SharedPre sharedPre;
    private SwitchCompat callerSwitch, flashSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sharedPre = new SharedPre(this);
        // Must run before loadThemes, whose callback saves into Repository.
        Repository.INSTANCE.init(this);
        callerSwitch = findViewById(R.id.caller_switch);
        flashSwitch = findViewById(R.id.flash_switch);
        // Checked states are restored before the listeners are attached, so restoring them does
        // not write the same values back.
        callerSwitch.setChecked(sharedPre.getCallerScreen());
        flashSwitch.setChecked(sharedPre.getFlashScreen());
        callerSwitch.setOnCheckedChangeListener(this);
        flashSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.themes).setOnClickListener(this);
        findViewById(R.id.led).setOnClickListener(this);
        // The flag is set only after a usable response, so a failed or empty fetch is tried again
        // on the next launch.
        if (!sharedPre.getLoadedValue()) {
            loadThemes();
        }
        askPermissions();
    }

    private void loadThemes() {
        RetroClient.getApiService().getMyJSON().enqueue(new Callback<DataList>() {
            @Override
            public void onResponse(Call<DataList> call, Response<DataList> response) {
                // A non-2xx status, a null body or a body without the application list leaves the
                // flag false.
                if (response.isSuccessful() && response.body() != null && response.body().getApplication() != null) {
                    Repository.INSTANCE.savePromoImages(response.body().getApplication());
                    sharedPre.setLoadedValue(true);
                }
            }

            @Override
            public void onFailure(Call<DataList> call, Throwable t) {
                // A failure is only logged; nothing retries until the activity is created again.
                t.printStackTrace();
            }
        });
    }

    /**
     * The incoming number needs phone state and call log; the call screen is an overlay window.
     * The overlay is asked for once the phone permissions are answered.
     */
    private void askPermissions() {
        // One missing permission is enough to re-request the whole array and return; the overlay
        // step then waits for the answer.
        for (String permission : PHONE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PHONE_PERMISSIONS, PHONE_PERMISSION);
                return;
            }
        }
        askOverlay();
    }

    private void askOverlay() {
        // Before API 23 the overlay permission comes with installation, so nothing is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The overlay screen opens whatever the user answered; the grant results are not read.
        if (requestCode == PHONE_PERMISSION) {
            askOverlay();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two switches register this listener, so any other id means the flash switch.
        if (buttonView.getId() == R.id.caller_switch) {
            sharedPre.setCallerScreen(isChecked);
        } else {
            sharedPre.setFlashScreen(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the themes and LED views register this listener, so any other view opens the LED
        // screen.
        if (v.getId() == R.id.themes) {
            startActivity(new Intent(this, SelectionActivity.class));
        } else {
            startActivity(new Intent(this, LED.class));
        }
    }
}
