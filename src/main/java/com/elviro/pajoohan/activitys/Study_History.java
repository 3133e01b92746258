/*
 * Shows the items returned by LocalDatabase.getHistory in a RecyclerView grid, whose column count
 * comes from the grid_item integer resource, under a toolbar with a title and a back image that
 * gets a StudyHistoryBackClick listener. The system back key returns to FirstPageColected with the
 * saved tab index instead of just finishing.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.HistoryItem;
import HelperClass.LocalDatabase;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

public class Study_History extends BaseActivity {
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    public Adapters.HistoryAdapter adapter;
    LocalDatabase localDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the inflated views use this theme.
        setTheme(G.getThemeResId());

        if (LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_study__history);
        else
            setContentView(R.layout.activity_study__history_ltr);

        Toolbar mtoolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar becomes the action bar, but the title is written to a separate TextView, not
        // through the action bar.
        setSupportActionBar(mtoolbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(G.getStatusBarColor());

        G.applyFont(findViewById(R.id.toolbar));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.history));
        title.setTypeface(G.defaultFont);
        title.setTextColor(G.getTitleColor());

        findViewById(R.id.back).setOnClickListener(new StudyHistoryBackClick(Study_History.this));
        G.tintImage(((ImageView) findViewById(R.id.back)));

        localDb = new LocalDatabase(Study_History.this);
        recyclerView = (RecyclerView) findViewById(R.id.shop_list);
        // The span count comes from a resource, so the number of columns can differ between
        // configurations.
        layoutManager = new GridLayoutManager(Study_History.this, getResources().getInteger(R.integer.grid_item));
        layoutManager.setOrientation(GridLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // Read on the main thread before the adapter is created, so the list is filled on first
        // layout.
        ArrayList<HistoryItem> shopList = localDb.getHistory();
        adapter = new Adapters.HistoryAdapter(Study_History.this, shopList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {

        // CLEAR_TOP closes the activities above an existing FirstPageColected in the task; finish
        // removes this screen in either case.
        Intent intent = new Intent(this, FirstPageColected.class);
        intent.putExtra("select_tab", G.selectedTabIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        finish();
    }
}
