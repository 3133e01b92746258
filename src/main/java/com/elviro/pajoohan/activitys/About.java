/*
 * Shows a static about page. onCreate themes the screen, picks an RTL or LTR layout, reads a row
 * from the settings table in pajohan.db and locks the screen to portrait. It then fills a WebView
 * with the about_.html asset, wrapped in a page that sets a custom font. System back returns to
 * FirstPageColected on the default tab, and the toolbar back icon is handed to
 * AboutBackClickListener.
 */
package com.elviro.pajoohan.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.io.IOException;
import java.io.InputStream;

public class About extends BaseActivity {


    @Override
    public void onBackPressed() {
        // Returns to the main screen on the G.defaultTab tab. CLEAR_TOP drops every activity above
        // an existing FirstPageColected instead of stacking a new copy, and this activity finishes
        // after the fade transition is set.
        Intent i = new Intent(About.this,
                FirstPageColected.class);
        i.putExtra("select_tab",G.defaultTab);
        i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        About.this.overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
        About.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme
        setTheme(G.currentTheme());

        // set contentview
        if (LocaleUtils.isRtl(About.this))
            setContentView(R.layout.activity_about);
        else
            setContentView(R.layout.activity_about_ltr);

        // set statusBar color
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(G.statusBarColor());

        G.applyBackground(findViewById(R.id.test));


        // get Config
        SQLiteDatabase db = openOrCreateDatabase(
                "pajohan.db", Context.MODE_PRIVATE,
                null);
        // Expects the settings table to hold at least one row with an orrient column. moveToFirst
        // places the cursor on that row, and getInt would throw on an empty result or a missing
        // column (index -1).
        Cursor cursor = db.rawQuery("SELECT * FROM settings", null);
        cursor.moveToFirst();
        int orriention = cursor.getInt(cursor.getColumnIndex("orrient"));
        db.close();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        cursor.close();


        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getString(R.string.aboat_pajohan));
        tv.setTypeface(G.fontTitle);
        tv.setTextColor(G.titleColor(true));

        ImageView back = (ImageView) findViewById(R.id.back);
        G.applyTint(back);

        back.setOnClickListener(new AboutBackClickListener(this));

        WebView web = (WebView) findViewById(R.id.web);

        // Sizes a buffer by available() and fills it with a single read. The bytes are decoded
        // with the platform default charset (UTF-8 on Android) and placed in the body of a page
        // whose font-face points at fonts/yekan.ttf in the app's assets.
        try {
            InputStream inputStream = getAssets().open("about_.html");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            web.loadDataWithBaseURL(null, "<html>" +
                            "<head><meta http-equiv='content-type' content='text/html;' charset='UTF-8'>" +
                            "<style>@font-face {" +
                            "font-family: 'MyFont';" +
                            "src: url('file:///android_asset/fonts/yekan.ttf');" +
                            "}" +
                            "body { font-family:'MyFont'}" +
                            "</style> " +
                            "</head>" +
                            " <body>" +
                            new String(buffer) + " </body>" +
                            "</html>", "text/html",
                    "utf-8", null);
        } catch (IOException e) {
            // If the asset can't be opened or read, the trace is printed and the WebView stays
            // empty.
            e.printStackTrace();
        }

    }
}
