/*
 * Walks SelectionActivity and SpecificContactActivity by clicking their views, then checks what
 * lands in Repository and which activity starts next. The helpers play the system's part: shown
 * runs pending main-thread work and returns the dialog on screen. grant accepts the one permission
 * the activity just requested, and pick answers the picker with a contact URI. The last test
 * checks that a number saved from a contact and the number MyService derives for an incoming call
 * come out identical.
 */
package com.daldenix.screencallerid.themecaller;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import com.daldenix.screencallerid.themecaller.contact.ContactActivity;
import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.theme.ThemeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Theme selection, the per-contact theme and the contact-number rules they rest on. */
@RunWith(AppRunner.class)
public class ScreensTest {

    /** The phone's contacts: contact id i is ROWS[i] (display name, number). */
    public static class Contacts extends ContentProvider {
        /**
         * Two spellings of one number, so both normalisations can be compared.
         */
        static final String[][] ROWS = {{"Ann", "+92 300 1234567"}, {"Bob", "0300-123-4567"}};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Phone lookups get no cursor; only contact and data queries are answered here.
            if (uri.getPath().startsWith("/phone_lookup")) return null;
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "data1"});
            for (int i = 0; i < ROWS.length; i++)
                if (!uri.getPath().startsWith("/contacts/") || uri.getLastPathSegment().equals("" + i)) c.addRow(ROWS[i]);
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void contacts() {
        // Registered under the contacts authority before each test, so the activities' contact
        // queries reach it.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
    }

    static Dialog shown() {
        // Idling first lets a dialog shown from posted work reach the screen.
        shadowOf(getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    static String started(Activity a) {
        // Consumes the started intent; it fails with a NullPointerException if nothing was
        // started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The system grants what the activity asked for. */
    static void grant(Activity a, String permission) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // The activity must have asked for exactly this one permission.
        assertArrayEquals(new String[]{permission}, r.requestedPermissions);
        shadowOf(a.getApplication()).grantPermissions(permission);
        // The result is delivered directly, as the system would deliver it after the user allows.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** The contact picker answers the picker request with contact id. */
    static void pick(SpecificContactActivity a, int id) {
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id)));
    }

    @Test
    public void specificOpensContactsAndGeneralAsksStorageThenOpensGallery() {
        SelectionActivity a = Robolectric.buildActivity(SelectionActivity.class).setup().get();
        a.findViewById(R.id.select_specific_theme).performClick();
        assertEquals(SpecificContactActivity.class.getName(), started(a));
        a.findViewById(R.id.general_theme).performClick();
        // The allow button in the explanation dialog is what makes the activity request the
        // runtime permission.
        shown().findViewById(R.id.allow_storage).performClick();
        grant(a, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(ThemeActivity.class.getName(), started(a));
    }

    @Test
    public void pickedContactWithThemeIsStoredUnderNormalisedNumber() {
        SpecificContactActivity a = Robolectric.buildActivity(SpecificContactActivity.class).setup().get();
        a.findViewById(R.id.new_contact).performClick();
        Dialog add = shown();
        add.findViewById(R.id.save_theme).performClick();
        // Saving with neither theme nor contact chosen only shows a toast and starts nothing.
        assertEquals("select theme and contact", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The same Dialog reference is used afterwards, so the test relies on the click showing
        // that dialog again.
        a.findViewById(R.id.new_contact).performClick();
        add.findViewById(R.id.select_contact).performClick();
        shown().findViewById(R.id.allow_contact).performClick();
        grant(a, Manifest.permission.READ_CONTACTS);
        // Picks the first row, whose number carries the country code.
        pick(a, 0);
        add.findViewById(R.id.select_theme).performClick();
        RecyclerView themes = shown().findViewById(R.id.recyclerView);
        // Position 1 is expected to be stored as themePosition 1 with drawable theme2.
        themes.findViewHolderForAdapterPosition(1).itemView.performClick();
        add.findViewById(R.id.save_theme).performClick();

        // The stored contact is looked up by its display name.
        Model m = Repository.INSTANCE.find("Ann");
        // The number is kept as ten digits, without country code or leading zero.
        assertEquals("3001234567", m.getNumber());
        assertEquals(1, m.getThemePosition());
        assertEquals(R.drawable.theme2, m.getTheme());
        assertEquals(ContactActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void numberRules_getNumberAndBothNormalisationsAgree() {
        SpecificContactActivity a = Robolectric.buildActivity(SpecificContactActivity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A lowercase name still finds the second row, and its number comes back with the
        // separators removed; an unknown name yields an empty string.
        assertEquals("03001234567", a.get_Number("bob", a));
        assertEquals("", a.get_Number("Zed", a));

        // Saved from "0300-123-4567", looked up by MyService from "+92 300 1234567".
        a.findViewById(R.id.new_contact).performClick();
        Dialog add = shown();
        add.findViewById(R.id.select_contact).performClick();
        // READ_CONTACTS was granted above, so the picker opens without the permission dialog.
        pick(a, 1);
        add.findViewById(R.id.save_theme).performClick();
        assertEquals("3001234567", Repository.INSTANCE.find("Bob").getNumber());

        // MyService reads this static when created and is expected to rewrite it in the saved
        // form, which the assertion compares with the stored number.
        MyService.number = "+92 300 1234567";
        Robolectric.buildService(MyService.class).create();
        Thread.interrupted(); // MyService's constructor interrupts the calling thread
        assertEquals(Repository.INSTANCE.find("Bob").getNumber(), MyService.number);
    }
}
