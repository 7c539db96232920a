package com.daldenix.screencallerid.themecaller;

import android.os.Environment;

import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.utils.Common;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stand-in server on the port the app's settings name, and waiting for work
 * that runs on other threads and posts back to the (paused) main looper.
 */
public final class Host {

    public static void startServer() throws IOException {
        try {
            StandInServer.start(8080, Paths.get("stubs/server"));
        } catch (BindException alreadyRunning) {
            // started by an earlier test class in this JVM
        }
    }

    /**
     * Points Common.folder at this test's storage (it is computed once per JVM) and loads the theme
     * catalogue from the stand-in server the way the app does, through MainActivity.
     */
    public static void loadCatalogue() throws Exception {
        Common.folder = new File(Environment.getExternalStorageDirectory(), "Gif Files");
        startServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(await(() -> !Repository.INSTANCE.findAllPromo().isEmpty()));
    }

    /** Lets the main looper run until done holds, 10 s at most; returns done's last answer. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            // MyService and LED interrupt the main thread, which a phone's looper ignores.
            Thread.interrupted();
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }
}
