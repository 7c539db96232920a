/*
 * Shows the contacts saved in Repository as a two-column grid and lets the user change a contact's
 * theme or delete it. onCreate loads the list and builds three dialogs once: add, edit and theme
 * selection. Their buttons all route to onClick(View). Tapping a grid item calls onClick(int),
 * which records the item's index and current theme, then opens the edit dialog. Picking in the
 * theme dialog calls onThemeSelected, which overwrites that theme index. Save and delete write
 * through Repository, reload the list and replace the grid adapter. This works only while
 * specificList matches what the grid shows and promoImageList indices match stored theme
 * positions.
 */
package com.daldenix.screencallerid.themecaller.contact;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.theme.SelectThemeAdapter;
import com.daldenix.screencallerid.themecaller.theme.ThemeActivity;
import com.daldenix.screencallerid.themecaller.utils.Common;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends AppCompatActivity implements View.OnClickListener, ContactAdapter.ClickListener,
        SelectThemeAdapter.SelectThemeListener {

    private TextView contactName, notFound, edcontactName;
    private ImageView selectContact, selectTheme, edcontactTheme;

    private RecyclerView recyclerView, selectThemeRecyclerView;
    /**
     * Request code that selectContact passes to startActivityForResult to tag the contact picker's
     * result.
     */
    private static final int PICK_CONTACT = 324;
    private Dialog contactDialog;
    private List<Integer> promoImageList;
    private ContactAdapter adapter;
    private ImageView add, selectThemeCancel;
    private Dialog editContactDialog, selectThemeDialog;
    private static boolean isUpdate;
    private List<Model> specificList;
    private String nameString, numberString;
    private SelectThemeAdapter selectThemeAdapter;
    /**
     * updateItemPosition indexes specificList for the contact in the edit dialog. themePosition
     * indexes promoImageList.
     */
    private int updateItemPosition, pos, themePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // Must run before the findAll call below, which reads through the same Repository
        // instance.
        Repository.INSTANCE.init(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Create promo image list
        promoImageList = new ArrayList<>();
        // The theme list supplies both the images and the index stored as a contact's theme
        // position, so stored positions depend on this list's order.
        promoImageList = Common.getThemeList();

        specificList = new ArrayList<>();

        //Set the textView
        notFound = findViewById(R.id.contact_not_found);

        // Fetch the contact from the database
        specificList = Repository.INSTANCE.findAll();
        // The empty-state text is set here and again after a delete.
        if (specificList.size() == 0)
            notFound.setVisibility(View.VISIBLE);
        else
            notFound.setVisibility(View.GONE);

        //contactDialog
        contactDialog = new Dialog(this, R.style.MyAlertDialogTheme);
        // Android requires window features to be requested before content is set, so this call
        // must stay above setContentView.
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
        contactDialog.setCancelable(true);

        editContactDialog = new Dialog(this);
        editContactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editContactDialog.setContentView(R.layout.edit_dialog);

        edcontactName = editContactDialog.findViewById(R.id.contact_name);
        edcontactTheme = editContactDialog.findViewById(R.id.contact_theme);

        editContactDialog.findViewById(R.id.edselect_theme).setOnClickListener(this);
        editContactDialog.findViewById(R.id.edsave_theme).setOnClickListener(this);
        editContactDialog.findViewById(R.id.edcancel).setOnClickListener(this);
        editContactDialog.findViewById(R.id.eddelete).setOnClickListener(this);
        editContactDialog.setCancelable(true);

        // One theme dialog serves both the add and the edit dialogs, since both theme buttons open
        // it.
        selectThemeDialog = new Dialog(this, R.style.MyAlertDialogTheme);
        selectThemeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectThemeDialog.setContentView(R.layout.theme_select_dialog);

        selectThemeRecyclerView = selectThemeDialog.findViewById(R.id.recyclerView);

        selectThemeCancel = selectThemeDialog.findViewById(R.id.cancel_select_dialog);
        selectThemeCancel.setOnClickListener(this);

        editContactDialog.setCancelable(true);
        // Passing this activity as listener sends every pick back through onThemeSelected.
        selectThemeAdapter = new SelectThemeAdapter(this, promoImageList, this);
        selectThemeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectThemeRecyclerView.setAdapter(selectThemeAdapter);

        //RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        setAdapter(specificList);
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one, so the grid always
     * shows the list passed in, even one newly returned by findAll.
     */
    private void setAdapter(List<Model> specificListIn) {

        adapter = new ContactAdapter(this, specificListIn, this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar acts like Back, and true marks the navigation as handled.
        onBackPressed();
        return true;
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id, since every dialog button shares this one listener.
        switch (view.getId()) {
            case R.id.select_theme:
                selectThemeDialog.show();
                break;

            //Edit Dialog
            case R.id.edselect_theme:

                selectThemeDialog.show();
                break;
            case R.id.edsave_theme:

                editContactDialog.dismiss();
                // updateItemPosition was set by onClick(int) when the dialog opened, and
                // specificList has not been reloaded since, so the index still names the edited
                // contact.
                Model model = specificList.get(updateItemPosition);
                // Stores both the resource id and its index. themePosition is the last pick from
                // onThemeSelected, or the contact's own theme when none was made in this dialog.
                model.setTheme(promoImageList.get(themePosition));
                model.setThemePosition(themePosition);
                Repository.INSTANCE.updateTrack(model);
                // Reloads from the repository so the grid shows the stored values, not the
                // in-memory edit.
                specificList = Repository.INSTANCE.findAll();
                setAdapter(specificList);
                break;
            case R.id.edcancel:
                editContactDialog.dismiss();
                break;
            case R.id.eddelete:
                editContactDialog.dismiss();
                // Same index rule as the save case. After deleting the only contact, findAll
                // returns an empty list and the empty-state text is shown below.
                Model model1 = specificList.get(updateItemPosition);
                Repository.INSTANCE.deleteTrack(model1);
                specificList = Repository.INSTANCE.findAll();
                setAdapter(specificList);
                notFound.setVisibility(specificList.size() == 0 ? View.VISIBLE : View.GONE);
                break;

            //Select theme dialog
            case R.id.cancel_select_dialog:
                selectThemeDialog.dismiss();
                break;

        }
    }

    /**
     * Opens the system contact picker over ContactsContract contacts. The result comes back tagged
     * with PICK_CONTACT.
     */
    private void selectContact() {
        Intent contactIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(contactIntent, PICK_CONTACT);
    }

    private void selectTheme() {
        // Opens ThemeActivity with the extra SPECIFIC_THEME set to 1, after a short toast.
        Toast.makeText(this, "select Theme", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, ThemeActivity.class);
        intent.putExtra("SPECIFIC_THEME", 1);
        this.startActivity(intent);
    }

    @Override
    public void onClick(int position) {
        // The index must be recorded before any save or delete, because both read specificList at
        // updateItemPosition.
        this.updateItemPosition = position;
        editContactDialog.show();
        Model model = specificList.get(position);
        // Seeds the theme index from the contact, so saving without a new pick writes the same
        // theme back. For example, a contact at themePosition 2 saves promoImageList.get(2) again.
        themePosition = model.getThemePosition();
        edcontactTheme.setImageResource(model.getTheme());
    }

    @Override
    public void onThemeSelected(int position) {
        // Closes the selection dialog and updates the edit dialog's preview. The pick is stored
        // only when the user presses save.
        selectThemeDialog.dismiss();
        this.themePosition = position;
        edcontactTheme.setImageResource(promoImageList.get(position));
    }

}
