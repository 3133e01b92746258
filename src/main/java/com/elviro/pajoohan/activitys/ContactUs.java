/*
 * Shows a contact screen. onCreate themes the view, installs the toolbar as the action bar, locks
 * portrait and inflates clickable contactus_item rows into contactus_linear. Each row pairs a
 * channel label with its value from string resources. Taps go to ContactItemClickListener with the
 * row index, and back returns to FirstPageColected on the default tab.
 */
package com.elviro.pajoohan.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

public class ContactUs extends BaseActivity {

    LinearLayout container;
    

    @Override
    public void onBackPressed() {
        // Goes back to FirstPageColected on the default tab, clearing activities above it, then
        // finishes with a fade.
        Intent i = new Intent(ContactUs.this,
                FirstPageColected.class);
        i.putExtra("select_tab",G.defaultTab);
        i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        ContactUs.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        ContactUs.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //set theme
        setTheme(G.currentTheme());

        // set contentview
        if (LocaleUtils.isRtl(ContactUs.this))
            setContentView(R.layout.activity_contactus);
        else
            setContentView(R.layout.activity_contactus_ltr);

        // set statusBar color
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(G.statusBarColor());

        G.applyBackground(findViewById(R.id.toolbar));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // get Config
        SQLiteDatabase db = openOrCreateDatabase(
                "pajohan.db", Context.MODE_PRIVATE,
                null);
        // Needs at least one settings row. moveToFirst places the cursor there before orrient is
        // read, and the cursor is closed before the database.
        Cursor cursor = db.rawQuery("SELECT * FROM settings", null);
        cursor.moveToFirst();
        int orriention = cursor.getInt(cursor.getColumnIndex("orrient"));
        cursor.close();
        db.close();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        container = (LinearLayout) findViewById(R.id.contactus_linear);


        // Rows pair items[i] with types[i] for i from 0 to 2, because the loop runs to
        // items.length. types holds one more entry than items.
        String[] items = {getString(R.string.phone), getString(R.string.mail), getString(R.string.telegram)};
        String[] types = {getString(R.string.phone_a), getString(R.string.mail_a), getString(R.string.telegram_a), getString(R.string.send_coment_a)};


        TextView tv = (TextView)findViewById(R.id.textView2);
        tv.setTypeface(G.fontTitle);

        for(int i=0; i<items.length;i++) {
            View item = G.inflater.inflate(R.layout.contactus_item, null, false);

            TextView contactus_text = (TextView) item.findViewById(R.id.contactus_text);
            TextView contactus_type = (TextView) item.findViewById(R.id.contactus_type);
            contactus_text.setText(items[i]);
            contactus_type.setText(types[i]);

            contactus_text.setTypeface(G.fontBody);
            contactus_type.setTypeface(G.fontBody);


            // Rows are striped: rows 0 and 2 are white and row 1 uses list_alternate.
            if (i % 2 == 0)
                item.setBackgroundColor(Color.WHITE);
            else
                item.setBackgroundColor(getResources().getColor(R.color.list_alternate));

            // The listener receives the row index, 0 to 2, in the order of items.
            item.setOnClickListener(new ContactItemClickListener(this, i));

            container.addView(item);
        }


        findViewById(R.id.buy_back).setOnClickListener(new ContactBackClickListener(this));
    }


}
