/*
 * Covers ThemeActivity and PreviewActivity without a catalogue server. tapInGallery builds the
 * gallery and checks it has 11 cells, and that among the first four only the applied theme shows
 * its selected mark. It then taps a cell and returns the PreviewActivity intent. The tests apply a
 * built-in theme and open a catalogue position with nothing stored, expecting a toast. They also
 * run a local socket server that cuts a download short and check that the download leaves no file.
 */
package com.daldenix.screencallerid.themecaller.theme;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.daldenix.screencallerid.themecaller.Host;
import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.SharedPre;
import com.daldenix.screencallerid.themecaller.server.Data;
import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.utils.Common;
import com.lw.internalmarkiting.InternalMarkiting;
import com.lw.internalmarkiting.LoadInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The theme gallery and the preview for the built-in themes, a missing catalogue and a dropped download. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    static Intent tapInGallery(int position) {
        ThemeActivity gallery = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        assertEquals(11, grid.getAdapter().getItemCount());
        int applied = new SharedPre(gallery).getThemeValue();
        // Only positions 0 to 3 are checked, and their holders must already be laid out. With
        // theme value 2, the mark is visible at 2 and gone at 0, 1 and 3.
        for (int i = 0; i < 4; i++)
            assertEquals(i == applied ? View.VISIBLE : View.GONE,
                    grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.selected).getVisibility());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    @Test
    public void galleryMarksAppliedThemeAndOpensPreviewAtTappedPosition() {
        new SharedPre(org.robolectric.RuntimeEnvironment.getApplication()).setThemeValue(2);
        // Tapping position 3 passes 3 as ITEM_POSITION.
        assertEquals(3, tapInGallery(3).getIntExtra("ITEM_POSITION", -1));
    }

    @Test
    public void builtInThemeIsAppliedAndMissingCatalogueToasts() {
        // Position 1 is a built-in theme, so its button offers "Apply it" at once, with no
        // download.
        PreviewActivity builtIn = Robolectric.buildActivity(PreviewActivity.class, tapInGallery(1)).setup().get();
        Button apply = builtIn.findViewById(R.id.apply_theme);
        assertEquals("Apply it", apply.getText().toString());
        apply.performClick();
        assertEquals("Applied", apply.getText().toString());
        assertEquals(1, new SharedPre(builtIn).getThemeValue());
        // Back in a process that the system restored here: no Splash set the ad up
        ReflectionHelpers.setStaticField(InternalMarkiting.Builder.class, "id", 0);
        ReflectionHelpers.setStaticField(LoadInterstitialAd.class, "mInterstitialAd1", null);
        builtIn.onBackPressed();
        assertTrue(builtIn.isFinishing());

        Intent fifth = new Intent(builtIn, PreviewActivity.class).putExtra("ITEM_POSITION", 5);
        Robolectric.buildActivity(PreviewActivity.class, fifth).setup();
        // Position 5, with no catalogue stored in Repository, makes the preview toast instead of
        // showing a theme.
        assertEquals("check internet connection,try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void droppedDownloadLeavesNoFileAndOffersDownloadAgain() throws Exception {
        ServerSocket server = new ServerSocket(0); // a theme server whose line drops mid-file
        Thread drops = new Thread(() -> {
            try {
                // Each connection gets headers promising 100000 bytes but only the six-byte GIF
                // header. After 100 ms, SO_LINGER 0 makes the close send a reset instead of a
                // normal end of stream.
                while (true) try (Socket s = server.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nGIF89a".getBytes());
                    Thread.sleep(100);
                    s.setSoLinger(true, 0);
                }
            } catch (Exception closed) {
            }
        });
        // The daemon thread cannot keep the JVM alive. The loop ends when server.close makes
        // accept throw.
        drops.setDaemon(true);
        drops.start();
        Application app = RuntimeEnvironment.getApplication();
        // Sets Common.folder and a one-entry catalogue whose image URL points at the local server.
        // Since position 4 is catalogue entry 2 in the other test, position 2 is entry 0, the only
        // one saved here.
        Common.folder = new File(Environment.getExternalStorageDirectory(), "Gif Files");
        Repository.INSTANCE.init(app);
        Data theme = new Data();
        theme.setImage("http://localhost:" + server.getLocalPort() + "/Theme02.gif");
        theme.setLabel("Theme02");
        Repository.INSTANCE.savePromoImages(Collections.singletonList(theme));

        Intent second = new Intent(app, PreviewActivity.class).putExtra("ITEM_POSITION", 2);
        Button button = Robolectric.buildActivity(PreviewActivity.class, second).setup().get().findViewById(R.id.apply_theme);
        button.performClick();
        // The button shows again once the download has failed; the server is closed only after
        // that.
        assertTrue(Host.await(() -> button.getVisibility() == View.VISIBLE));
        server.close();
        assertEquals("Download", button.getText().toString());
        assertEquals("check internet connection,try again", ShadowToast.getTextOfLatestToast());
        // No Theme02.gif remains from the cut-off transfer.
        assertFalse(new File(Common.folder, "Theme02.gif").exists());
    }
}
