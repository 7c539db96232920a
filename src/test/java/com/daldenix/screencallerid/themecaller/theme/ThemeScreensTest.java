package com.daldenix.screencallerid.themecaller.theme;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.SharedPre;
import com.lw.internalmarkiting.InternalMarkiting;
import com.lw.internalmarkiting.LoadInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J6 (theme gallery) and J7 (preview) for the built-in themes and a missing catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    static Intent tapInGallery(int position) {
        ThemeActivity gallery = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = gallery.findViewById(R.id.recyclerView);
        assertEquals(11, grid.getAdapter().getItemCount());
        int applied = new SharedPre(gallery).getThemeValue();
        for (int i = 0; i < 4; i++)
            assertEquals(i == applied ? View.VISIBLE : View.GONE,
                    grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.selected).getVisibility());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        return preview;
    }

    @Test
    public void j6_galleryMarksAppliedThemeAndOpensPreviewAtTappedPosition() {
        new SharedPre(org.robolectric.RuntimeEnvironment.getApplication()).setThemeValue(2);
        assertEquals(3, tapInGallery(3).getIntExtra("ITEM_POSITION", -1));
    }

    @Test
    public void j7_builtInThemeIsAppliedAndMissingCatalogueToasts() {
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
        assertEquals("check internet connection,try again", ShadowToast.getTextOfLatestToast());
    }
}
