/*
 * Lets the user choose between a general theme screen and per-contact themes, and gates the
 * general path on write access to external storage. Clicking the general option opens
 * ThemeActivity directly when the permission is held or the platform has no runtime permissions.
 * Otherwise a full-screen, non-cancelable explanation dialog appears, and its allow button issues
 * the system request. The grant callback then opens the same ThemeActivity, so both routes end
 * there.
 */
package com.daldenix.screencallerid.themecaller;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.daldenix.screencallerid.themecaller.theme.ThemeActivity;

public class SelectionActivity extends AppCompatActivity implements View.OnClickListener{

    private Button allow;
    /**
     * Request code that ties the permission request in onClick to its result callback; a result
     * with any other code is ignored there.
     */
    private static final int STORAGE = 435;
    private Dialog storagePermissionDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        findViewById(R.id.general_theme).setOnClickListener(this);
        findViewById(R.id.select_specific_theme).setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Built once and reused each time the permission is missing; it cannot be dismissed by
        // back or an outside touch, so the allow button is the only way out.
        storagePermissionDialog = new Dialog(this,R.style.MyAlertDialogTheme);
        storagePermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        storagePermissionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        storagePermissionDialog.setContentView(R.layout.storage_permission);
        storagePermissionDialog.setCancelable(false);
        allow = storagePermissionDialog.findViewById(R.id.allow_storage);
        allow.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_specific_theme:
                startActivity(new Intent(this,SpecificContactActivity.class));
                break;
            case R.id.general_theme:
                // Before Android 6.0 storage access is granted at install time, so no check is
                // needed.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                    if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED){
                        storagePermissionDialog.show();
                    } else {
                        startActivity(new Intent(this,ThemeActivity.class));
                    }
                } else {
                    startActivity(new Intent(this,ThemeActivity.class));
                }
                break;
            case R.id.allow_storage:
                // The dialog closes before the request, so it does not stay open whether the user
                // grants or denies.
                storagePermissionDialog.dismiss();
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGE);
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == STORAGE){
            // An empty result array or a denial leaves the user on this screen with nothing
            // started.
            if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                startActivity(new Intent(this,ThemeActivity.class));
            }
        }
    }
}
