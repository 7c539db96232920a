/*
 * Manages per-contact caller themes: the user picks a device contact, picks a theme from a list,
 * and saves the pair through the shared Repository before moving on to ContactActivity. Theme
 * indexes 0 and 1 are built-in images only, while higher indexes also map to downloadable GIF
 * entries, offset by two, in the promo data list. onThemeSelected records the index, and
 * save_theme reads it together with the name and number set by onActivityResult. Contact picking
 * is gated on the contacts read permission through its own explanation dialog and request code.
 */
package com.daldenix.screencallerid.themecaller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.daldenix.screencallerid.themecaller.contact.ContactActivity;
import com.daldenix.screencallerid.themecaller.contact.ContactAdapter;
import com.daldenix.screencallerid.themecaller.contact.Model;
import com.daldenix.screencallerid.themecaller.server.Data;
import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.theme.PreviewActivity;
import com.daldenix.screencallerid.themecaller.theme.SelectThemeAdapter;
import com.daldenix.screencallerid.themecaller.utils.Common;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpecificContactActivity extends AppCompatActivity implements View.OnClickListener, SelectThemeAdapter.SelectThemeListener {

    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private List<Model> specificList;
    /**
     * Request codes that separate the contact-picker result from the contacts permission result.
     */
    private static final int PICK_CONTACT = 324;
    private static final int CONTACT_PERMISSION = 3432;
    private static boolean isUpdate = false;
    private int updateItemPosition;
    private int pos;
    private TextView contactName;
    private ImageView add, selectContact, selectTheme;
    private Dialog contactDialog;
    private Button allow;
    private Dialog selectThemeDialog, contactPermissionDialog;
    private RecyclerView selectThemeRecyclerView;
    private SelectThemeAdapter selectThemeAdapter;
    /**
     * Name and number of the last picked contact, filled by onActivityResult and read when saving;
     * both stay null until a contact is picked.
     */
    private String nameString, numberString;
    /**
     * Thumbnail resources for every selectable theme, indexed by theme position; the selection
     * list is built from it.
     */
    private List<Integer> promoImageList;
    /**
     * Downloadable GIF entries; entry i corresponds to theme position i + 2.
     */
    private List<Data> promoDataList;
    /**
     * Last index chosen in the theme dialog; it stays 0, the first built-in theme, if the user
     * never picks one.
     */
    private int themePosition;
    private ImageView selectThemeCancel;

    //Edit View
    private Dialog editContactDialog;
    private TextView edcontactName;
    private ImageView edcontactTheme;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_contact);
        // The repository must be initialised with this context before findAll and findAllPromo
        // below.
        Repository.INSTANCE.init(this);
        findViewById(R.id.update_theme).setOnClickListener(this);
        findViewById(R.id.new_contact).setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        specificList = new ArrayList<>();
        specificList = Repository.INSTANCE.findAll();

        promoImageList = Common.getThemeList();
        promoDataList = Repository.INSTANCE.findAllPromo();

        // Add dialog holding the contact picker button, the theme thumbnail button and
        // save/cancel; it is reused for every add, so the previous pick stays in its fields.
        contactDialog = new Dialog(this);
        contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactDialog.setContentView(R.layout.add_contact_dialog);
        contactDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contactName = contactDialog.findViewById(R.id.contact_name);
        selectContact = contactDialog.findViewById(R.id.select_contact);
        selectContact.setOnClickListener(this);
        selectTheme = contactDialog.findViewById(R.id.select_theme);
        selectTheme.setOnClickListener(this);
        contactDialog.findViewById(R.id.save_theme).setOnClickListener(this);
        contactDialog.findViewById(R.id.cancel).setOnClickListener(this);
        contactDialog.setCancelable(false);

        // Theme list dialog shared by the add and edit flows; choosing a row calls onThemeSelected
        // on this activity.
        selectThemeDialog = new Dialog(this,R.style.MyAlertDialogTheme);
        selectThemeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectThemeDialog.setContentView(R.layout.theme_select_dialog);
        selectThemeRecyclerView = selectThemeDialog.findViewById(R.id.recyclerView);
        selectThemeCancel = selectThemeDialog.findViewById(R.id.cancel_select_dialog);
        selectThemeCancel.setOnClickListener(this);



        selectThemeAdapter = new SelectThemeAdapter(this, promoImageList, this);
        selectThemeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectThemeRecyclerView.setAdapter(selectThemeAdapter);

        // Non-cancelable explanation shown before the system contacts permission request.
        contactPermissionDialog = new Dialog(this, R.style.MyAlertDialogTheme);
        contactPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactPermissionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        contactPermissionDialog.setContentView(R.layout.contact_permission);
        contactPermissionDialog.setCancelable(false);
        allow = contactPermissionDialog.findViewById(R.id.allow_contact);
        allow.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allow_contact:
                contactPermissionDialog.dismiss();
                // Requests only if the permission is still missing; if it is already granted
                // nothing further happens here, so the picker is not opened from this branch.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_PERMISSION);
                }
                break;
            case R.id.cancel_select_dialog:
                selectThemeDialog.dismiss();
                break;
            case R.id.update_theme:
                startActivity(new Intent(SpecificContactActivity.this, ContactActivity.class));
                break;
            case R.id.new_contact:
                contactDialog.show();
                break;
            case R.id.cancel:
                contactDialog.dismiss();
                break;
            case R.id.select_theme:
                selectThemeDialog.show();
                break;
            case R.id.select_contact:
                // Before Android 6.0 contacts access is granted at install time, so the picker
                // opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        contactPermissionDialog.show();
                    } else {
                        selectContact();
                    }
                } else {
                    selectContact();
                    contactPermissionDialog.dismiss();
                }
                break;
            case R.id.save_theme:
                contactDialog.dismiss();
                // Normalises the picked number: libphonenumber parses it, using the region for
                // calling code 92 when the number has no leading plus sign, then the text form of
                // the result is cut from its first "Number:" label to the end and the label is
                // removed, leaving the number part; spaces are stripped afterwards. A parse
                // failure keeps the raw number, which still loses its spaces, and any other
                // failure is only logged.
                try {
                    PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
                    try {
                        PhoneNumber pn = numberUtil.parse(numberString, numberUtil.getRegionCodeForCountryCode(92));
                        numberString = String.valueOf(pn);
                        int indexStart = numberString.indexOf("Number:");
                        int indexEnd = numberString.length();
                        numberString = numberString.substring(indexStart, indexEnd);
                        numberString = numberString.replace("Number: ", "");
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                    numberString = numberString.replace(" ", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Model model = new Model();
                // Positions 0 and 1 are built-in themes and store only name, number and thumbnail;
                // any higher position also stores the GIF label from promoDataList at position
                // minus 2, so position 3 takes entry 1.
                if (themePosition == 0) {
                    model.setName(nameString);
                    model.setNumber(numberString);
                    model.setTheme(promoImageList.get(themePosition));
                    model.setThemePosition(themePosition);
                } else if (themePosition == 1) {
                    model.setName(nameString);
                    model.setNumber(numberString);
                    model.setTheme(promoImageList.get(themePosition));
                    model.setThemePosition(themePosition);
                } else {
                    model.setGifName(promoDataList.get(themePosition - 2).getLabel());
                    model.setName(nameString);
                    model.setNumber(numberString);
                    model.setTheme(promoImageList.get(themePosition));
                    model.setThemePosition(themePosition);
                }

                // On success the user goes to ContactActivity and this screen finishes; if saving
                // throws, the user stays here and is told to pick a theme and contact.
                try {
                    Repository.INSTANCE.saveTrack(model);
                    Intent intent = new Intent(this, ContactActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SpecificContactActivity.this, "select theme and contact", Toast.LENGTH_SHORT).show();
                }

                specificList = Repository.INSTANCE.findAll();
                break;
            case R.id.edselect_theme:
                selectThemeDialog.show();
                break;
            case R.id.eddelete:
                editContactDialog.dismiss();
                // updateItemPosition indexes the cached specificList, so that list must be current
                // for the right record to be deleted.
                Model model1 = specificList.get(updateItemPosition);
                Repository.INSTANCE.deleteTrack(model1);
                specificList = Repository.INSTANCE.findAll();
                break;
            case R.id.edcancel:
                editContactDialog.dismiss();
                break;
            case R.id.edsave_theme:
                editContactDialog.dismiss();
                // Only the theme thumbnail and position change; name, number and GIF label keep
                // their stored values.
                Model model2 = specificList.get(updateItemPosition);
                model2.setTheme(promoImageList.get(themePosition));
                model2.setThemePosition(themePosition);
                Repository.INSTANCE.updateTrack(model2);
                specificList = Repository.INSTANCE.findAll();
                break;

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Records the chosen index and shows its thumbnail on the add dialog's theme button. For
     * positions above 1 the matching GIF must already be on disk; otherwise only a download prompt
     * appears, whose yes button opens PreviewActivity with the position, and the thumbnail is not
     * updated even though themePosition already holds the new index.
     */
    @Override
    public void onThemeSelected(final int pos) {
        selectThemeDialog.dismiss();
        themePosition = pos;
        if (pos > 1) {
            if (isFileExist(promoDataList.get(pos - 2).getLabel())) {
                Glide.with(this).load(promoImageList.get(pos)).into(selectTheme);
            } else {
                AlertDialog.Builder builder;
                // Lollipop and later get the Material alert style; older versions use the default
                // dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("GIF not Downloaded")
                        .setMessage("Do you want to download this GIF")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SpecificContactActivity.this, PreviewActivity.class);
                                intent.putExtra("ITEM_POSITION", pos);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else {
            Glide.with(this).load(promoImageList.get(pos)).into(selectTheme);
        }
    }



    /**
     * Opens the system contact picker; the chosen contact comes back in onActivityResult under
     * PICK_CONTACT.
     */
    private void selectContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    /**
     * Any non-OK result, including a cancelled pick, is only logged. For a picked contact it reads
     * the display name from the first row of the returned URI, then looks the number up by that
     * name, so two contacts with the same name resolve to whichever phone row matches first.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == PICK_CONTACT) {
                Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String number = get_Number(name, this);
                    Log.i("TAG", "number : " + number);
                    Log.i("TAG", "name : " + name);
                    nameString = name;
                    numberString = number;
                    // Hides the picker button once a contact is chosen and shows the name; the
                    // edit dialog's label is updated only if that view exists.
                    selectContact.setVisibility(View.GONE);
                    contactName.setText(name);
                    if (edcontactName != null) {
                        edcontactName.setText(name);
                    }
                }
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    /**
     * Finds a phone number by scanning the phone rows in the contacts provider for the first
     * display name equal to name, ignoring case, and returns it with hyphens removed, so "12-34"
     * becomes "1234". If no row matches, an empty string comes back.
     */
    public String get_Number(String name, Context context) {
        Cursor phones;
        String return_value = "";

        Uri PHONE_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String DISPLAY_NAME = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        String[] projection = {DISPLAY_NAME, NUMBER};
        phones = context.getContentResolver().query(PHONE_CONTENT_URI, projection, null, null, null);
        int indexName = phones.getColumnIndex(DISPLAY_NAME);
        int indexNumber = phones.getColumnIndex(NUMBER);

        while (phones.moveToNext()) {

            String cnName = phones.getString(indexName);
            String cnNumber = phones.getString(indexNumber);

            // A phone row may have no display name.
            if (cnName != null && cnName.equalsIgnoreCase(name)) {
                // Stopping at the first match means later numbers for the same name are ignored.
                return_value = cnNumber.replace("-", "");
                break;
            } else
                return_value = "";

        }
        phones.close();

        if (!return_value.equalsIgnoreCase("")) {

            return return_value.replace("-", "");

        } else
            return return_value;

    }

    /**
     * GIFs are looked up as the name plus ".gif" inside Common.folder; a file under any other name
     * counts as not downloaded.
     */
    public boolean isFileExist(String name) {
        File gifFile = new File(Common.folder, name + ".gif");
        return gifFile.exists();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the picker only on a grant for the contacts request; a denial or an empty result
        // leaves the add dialog as it was.
        if (requestCode == CONTACT_PERMISSION) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                selectContact();
            }
        }
    }
}
