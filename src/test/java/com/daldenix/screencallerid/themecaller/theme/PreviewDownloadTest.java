/*
 * Runs under AppRunner after Host.loadCatalogue and follows a catalogue theme from PreviewActivity
 * to the call overlay. open starts a preview for a list position, and download presses the apply
 * button and waits until it reads "Apply it". callScreen creates MyService and finds the overlay
 * holding demo_image among the views in its window manager. The tests compare the stored file with
 * the stub copy, check the SharedPre values an apply writes, and check whether the overlay shows
 * the GIF or the video view.
 */
package com.daldenix.screencallerid.themecaller.theme;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldenix.screencallerid.themecaller.AppRunner;
import com.daldenix.screencallerid.themecaller.Host;
import com.daldenix.screencallerid.themecaller.MyService;
import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.SharedPre;
import com.daldenix.screencallerid.themecaller.utils.Common;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.*;

/** A catalogue theme is downloaded from the theme server, applied, and shown on a call. */
@RunWith(AppRunner.class)
public class PreviewDownloadTest {

    @Before
    public void setUp() throws Exception {
        Host.loadCatalogue();
    }

    @Test
    public void downloadApplyAndShowOnCall() throws Exception {
        PreviewActivity preview = open(2);
        Button button = preview.findViewById(R.id.apply_theme);
        TextView percent = preview.findViewById(R.id.value);
        assertEquals("Download", button.getText().toString());

        download(button);
        // The percent text ends at "100 %", with a space before the sign.
        assertEquals("100 %", percent.getText().toString());
        File file = new File(Common.folder, "Theme02.gif");
        // The downloaded file is byte-for-byte equal to the stub file under stubs/server/themes,
        // which is read relative to the working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/themes/Theme02.gif")),
                Files.readAllBytes(file.toPath()));
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        assertEquals("Applied", button.getText().toString());
        SharedPre pre = new SharedPre(preview);
        // Applying position 2 stores theme value 2 and the base name Theme02. A newly opened
        // preview at position 2 then reads Applied.
        assertEquals(2, pre.getThemeValue());
        assertEquals("Theme02", pre.getGifName());
        assertEquals("Applied", ((Button) open(2).findViewById(R.id.apply_theme)).getText().toString());

        GifImageView gif = callScreen().findViewById(R.id.demo_image);
        // The overlay's GIF comes from the downloaded file, because its input byte count equals
        // the file length.
        assertEquals(file.length(), ((GifDrawable) gif.getDrawable()).getInputSourceByteCount());
    }

    @Test
    public void videoThemeIsStoredAsMp4AndPlayedOnCall() throws Exception {
        Button button = open(4).findViewById(R.id.apply_theme); // catalogue entry 2: Theme04Video
        download(button);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/themes/Theme04Video.mp4")),
                Files.readAllBytes(new File(Common.folder, "Theme04Video.mp4").toPath()));
        button.performClick();
        View screen = callScreen();
        // For a video theme, the overlay shows video_oreo and hides demo_image.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_oreo).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.demo_image).getVisibility());
    }

    private static PreviewActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("ITEM_POSITION", position);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * The assert fails unless Host.await reports that the button text reached "Apply it".
     */
    private static void download(Button button) throws InterruptedException {
        button.performClick();
        assertTrue(Host.await(() -> button.getText().toString().equals("Apply it")));
    }

    /** Starts MyService for a call and returns the overlay it added to the window manager. */
    private static View callScreen() {
        // The static number is set before create, so the service is created with a call number in
        // place.
        MyService.number = "+923001234567";
        MyService service = Robolectric.buildService(MyService.class).create().get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // get throws NoSuchElementException if no added view contains demo_image.
        return windows.getViews().stream().filter(v -> v.findViewById(R.id.demo_image) != null).findFirst().get();
    }

}
