/*
 * Drives SpecificContactActivity under Robolectric. It opens the add-contact dialog and picks two
 * themes from the theme list through pickTheme. It checks that only the theme with no file in
 * Common.folder raises an alert, and that the alert's positive button starts PreviewActivity at
 * that theme's position. The main looper is idled after each scroll and click, so posted layout
 * and click work runs before the next step reads the views.
 */
package com.daldenix.screencallerid.themecaller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.daldenix.screencallerid.themecaller.theme.PreviewActivity;
import com.daldenix.screencallerid.themecaller.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Picking a catalogue theme whose file is not downloaded offers the preview. */
@RunWith(RobolectricTestRunner.class)
public class SpecificContactThemePromptTest {

    @Test
    public void undownloadedThemeAsksAndOpensPreview() throws Exception {
        Host.loadCatalogue();
        // Both calls must succeed, so Common.folder must not exist before the test. An empty
        // Theme03.gif is enough for position 3 to be treated as downloaded.
        assertTrue(Common.folder.mkdirs() && new File(Common.folder, "Theme03.gif").createNewFile());
        SpecificContactActivity activity = Robolectric.buildActivity(SpecificContactActivity.class).setup().get();
        activity.findViewById(R.id.new_contact).performClick();
        Dialog addDialog = ShadowDialog.getLatestDialog();

        pickTheme(addDialog, 3); // Theme03 is on disk: no question
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pickTheme(addDialog, 2); // Theme02 is not
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(activity).clearNextStartedActivities(); // MainActivity's permission requests
        assertEquals("GIF not Downloaded", shadowOf(ask).getTitle().toString());
        // Idles after the click so that posted work which starts the next activity has run before
        // getNextStartedActivity reads it.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The preview receives the same position, 2, that was tapped in the list.
        assertEquals(2, next.getIntExtra("ITEM_POSITION", -1));
    }

    /**
     * Opens the theme chooser from the add dialog, which then becomes the latest dialog. It
     * scrolls the RecyclerView so that a holder exists for the position before clicking that row.
     * Without the scroll and idle, findViewHolderForAdapterPosition can return null for a row that
     * is off screen.
     */
    private static void pickTheme(Dialog addDialog, int position) {
        addDialog.findViewById(R.id.select_theme).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
