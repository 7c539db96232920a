/*
 * Hosts the theme grid. onCreate sets up the layout, SharedPre and the Repository singleton. Each
 * onResume builds a two-column ThemeAdapter over Common.getThemeList. A tap hands the grid
 * position to PreviewActivity as the ITEM_POSITION extra, and that screen maps it to a bundled
 * theme or a promo entry.
 */
package com.daldenix.screencallerid.themecaller.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.SharedPre;
import com.daldenix.screencallerid.themecaller.server.Data;
import com.daldenix.screencallerid.themecaller.storage.Repository;
import com.daldenix.screencallerid.themecaller.utils.Common;

import java.util.List;

public class ThemeActivity extends AppCompatActivity implements ThemeAdapter.OnClickListener {
    private RecyclerView recyclerView;
    private ThemeAdapter adapter;
    private List<Data> promoDataList;
    private SharedPre sharedPre;
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        sharedPre = new SharedPre(this);
        // The Repository singleton is initialised here, before any PreviewActivity started from
        // this screen calls findAllPromo on the same INSTANCE.
        Repository.INSTANCE.init(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private int getResourceId(String name) {
        // Returns 0 when no drawable has that name, as Resources.getIdentifier does.
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    private void setThemeList(List<Integer> list) {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new ThemeAdapter(this, list, this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(int position) {
        Intent intent = new Intent( ThemeActivity.this, PreviewActivity.class);
        intent.putExtra("ITEM_POSITION",position);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding the adapter on every resume re-reads the stored theme value, so the selected
        // marker moves after PreviewActivity applies a theme.
        setThemeList(Common.getThemeList());
    }
}
