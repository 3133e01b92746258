/*
 * Lists producers in a ListView and opens ProducersBooks for the one tapped. onCreate applies the
 * theme, picks the RTL or LTR layout and sets up the toolbar, then calls setupViews, which clears
 * the lists, binds ProducerAdapter to items and starts ProducersTask. Back, from the device or the
 * on-screen back image, returns to FirstPageColected on the saved tab.
 */
package com.elviro.pajoohan.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

import HelperClass.ProducerItem;

public class Producers extends BaseActivity{


    String producersUrl = "https://api.books.example/public/api/show_producer/all/is_native/all/item/all/page/1/sort/alphabet/asc";
    LinearLayout headerProgress;
    ListView listView;
    ArrayList<String> names = new ArrayList<>();
    ArrayList<ProducerItem> items = new ArrayList<>();
    TextView titleView;
    Bundle extras;
    ImageView backButton;
    ProducerAdapter adapter;

    /**
     * Must run after setContentView, since every view here is looked up by id; names and items are
     * cleared first so a repeat call starts empty.
     */
    public void setupViews() {
        names.clear();
        items.clear();
        extras = getIntent().getExtras();

        headerProgress = ((LinearLayout) findViewById(R.id.linlaHeaderProgress));
        ((TextView) findViewById(R.id.downloading_text)).setTypeface(G.titleTypeface);


        listView = (ListView) findViewById(R.id.list);
        adapter = new ProducerAdapter(this, getApplicationContext(), R.layout.refrence_item, R.id.list_title,
                items);

        listView.setAdapter(adapter);
        // load producers
        new ProducersTask(Producers.this).execute();
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The tapped row is looked up by its position in items, so items must stay
                        // in the same order as the rows the adapter shows; that item's eId is sent
                        // as "producer_id".
                        String bookId = items.get(position).eId;
                        Intent intent = new Intent(Producers.this, ProducersBooks.class);
                        intent.putExtra("producer_id", bookId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                }
        );
        setTitle("");
        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(G.titleTypeface);
        titleView.setText(getString(R.string.shop));

        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image goes through onBackPressed so it and the device back key behave
                // the same.
                Producers.this.onBackPressed();
            }
        });


    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(
                this, FirstPageColected.class);
        intent.putExtra("select_tab",
                G.selectedTab);
        // CLEAR_TOP closes any activities above an existing FirstPageColected, and finish()
        // removes this screen as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme comes before setContentView so the inflated views use the chosen theme.
        setTheme(G.getThemeResId());
        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_producers);
        } else {
            setContentView(R.layout.activity_producers_ltr);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(G.getPrimaryColor());
        G.applyThemeColor(findViewById(R.id.toolbar));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupViews();
    }
}
