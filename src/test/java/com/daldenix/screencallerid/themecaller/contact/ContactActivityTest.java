/*
 * Exercises ContactActivity over contacts stored in Repository.INSTANCE. An empty store shows the
 * not-found text, and a saved Model appears as cell 0 of the grid. Tapping a cell opens an edit
 * dialog whose theme chooser, save button and delete button write back to the Repository.
 * shownCell idles the main looper before looking up a holder, so the RecyclerView has laid out its
 * rows.
 */
package com.daldenix.screencallerid.themecaller.contact;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.storage.Repository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The list of stored contacts, its empty text, and editing and deleting a contact. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * Throws a NullPointerException when no holder exists at the position, for example in an empty
     * list.
     */
    static View shownCell(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void emptyTextThenEditThemeThenDelete() {
        ContactActivity empty = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.contact_not_found).getVisibility());

        Model ann = new Model();
        ann.setNumber("3001234567");
        ann.setName("Ann");
        ann.setTheme(R.drawable.theme1);
        // The contact is saved before the activity is built, so the second ContactActivity lists
        // it and hides the empty text.
        Repository.INSTANCE.saveTrack(ann);
        ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.contact_not_found).getVisibility());
        RecyclerView grid = a.findViewById(R.id.recyclerView);

        shownCell(grid, 0).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        edit.findViewById(R.id.edselect_theme).performClick();
        // Picking row 1 of the theme list stores themePosition 1 with drawable theme2 on save, so
        // the row index and the drawable's number differ by one.
        shownCell(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView), 1).performClick();
        edit.findViewById(R.id.edsave_theme).performClick();
        Model saved = Repository.INSTANCE.find("Ann");
        assertEquals(1, saved.getThemePosition());
        assertEquals(R.drawable.theme2, saved.getTheme());
        // saved again from a new screen without a pick: the theme stays
        ContactActivity b = Robolectric.buildActivity(ContactActivity.class).setup().get();
        shownCell(b.findViewById(R.id.recyclerView), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edsave_theme).performClick();
        assertEquals(1, Repository.INSTANCE.find("Ann").getThemePosition());

        // The delete button pressed next is on the first edit dialog, not on any dialog this tap
        // opens. Deleting is expected to empty both the Repository and this first grid's adapter.
        shownCell(grid, 0).performClick();
        edit.findViewById(R.id.eddelete).performClick();
        assertEquals(0, Repository.INSTANCE.countTrackInfos());
        assertEquals(0, grid.getAdapter().getItemCount());
    }
}
