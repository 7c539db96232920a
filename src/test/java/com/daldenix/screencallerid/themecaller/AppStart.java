/*
 * Drives the app from its launcher activity through up to five screens. Each step builds and sets
 * up the activity named by the intent the previous screen started. It then runs the main looper
 * for five seconds of virtual time so delayed work settles, and draws the decor view into a PNG.
 * The walk ends when a screen starts no further activity.
 */
package com.daldenix.screencallerid.themecaller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: runs the app as a new phone's launcher would and saves a PNG of each screen it
 * reaches under target/screens/. Run it with the README's start command.
 */
@RunWith(AppRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The host's media player plays any file, as a phone's would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The cap of five keeps screens that start each other in a cycle from looping forever.
        for (int screen = 0; intent != null && screen < 5; screen++) {
            // The class comes by name from the intent's component, so any activity the app starts
            // can be followed; setup() takes it through create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            save(activity, screen);
            // Returns null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    static void save(Activity activity, int screen) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Relies on setup having laid the view out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Names look like 0-MainActivity.png: the index prefix keeps the screens in order and
        // keeps two visits to one activity apart.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
    }
}
