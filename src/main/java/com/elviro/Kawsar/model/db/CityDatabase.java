/*
 * Looks up countries and cities in a prefilled SQLite file shipped in the app's assets. The
 * constructor first copies city.db from assets through copyFromAssets, then opens it right away.
 * getInstance keeps one shared helper. getCountry, getCitys and getCountrys each run a raw query
 * and map the rows into CountryNameClass objects. onCreate and onUpgrade are empty, so the schema
 * comes entirely from the shipped file.
 */
package com.elviro.Kawsar.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elviro.Kawsar.model.view_model.CountryNameClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class CityDatabase extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; the context passed on that first call is the one the
     * helper keeps.
     */
    private static CityDatabase mBookDatabase = null;

    public static CityDatabase getInstance(Context mContext) {
        if (mBookDatabase == null)
            mBookDatabase = new CityDatabase(mContext);
        return mBookDatabase;
    }

    public CityDatabase(Context mContext) {
        // copyFromAssets runs as an argument expression before the superclass constructor runs, so
        // the file is already in place when the helper is set up.
        super(mContext, copyFromAssets(mContext),
                null, 1);
        // Opens the database now rather than on the first query.
        getWritableDatabase();
    }

    /**
     * city.db ships prefilled in assets; it is copied into place before the first open.
     */
    private static String copyFromAssets(Context mContext) {
        File file = mContext.getDatabasePath("city.db");
        // The asset is copied only when no file exists yet, so an existing city.db is never
        // overwritten.
        if (!file.exists()) {
            // On a fresh install the databases directory may not exist yet.
            file.getParentFile().mkdirs();
            try (InputStream in = mContext.getAssets().open("city.db");
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop. A 20000-byte asset is
                // written as 8192, 8192 and 3616 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
                // No name opens an in-memory database, so no empty city.db is left and the next
                // start copies again.
                return null;
            }
        }
        return "city.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns en_name of the last matching row, or "" when no row has this code. A null code is
     * bound as the text "null".
     */
    public String getCountry(String code) {
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT en_name from tbl_country where code=?";
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(code)});
        if (mCursor.moveToFirst()) {
            do {
                result = mCursor.getString(0);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return result;
    }

    /**
     * Each tbl_city row with this country_id becomes one entry: name comes from title, and ID is
     * the integer id turned into text. The list is empty when nothing matches, and rows keep the
     * order SQLite returns them in.
     */
    public ArrayList<CountryNameClass> getCitys(String countryCode) {
        ArrayList<CountryNameClass> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * from tbl_city where country_id=?";
        Cursor mCursor = db.rawQuery(sql, new String[]{String.valueOf(countryCode)});
        if (mCursor.moveToFirst()) {
            do {
                CountryNameClass city = new CountryNameClass();
                city.name = mCursor.getString(mCursor.getColumnIndex("title"));
                city.ID = ""+mCursor.getInt(mCursor.getColumnIndex("id"));
                result.add(city);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return result;
    }

    /**
     * en selects en_name, otherwise title is used. text becomes the code with "+" in front, so
     * code 44 gives "+44". The list is then capitalised and sorted by name.
     */
    public ArrayList<CountryNameClass> getCountrys(boolean en) {
        ArrayList<CountryNameClass> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The casts make getString return text whatever storage type a value has in the file.
        String sql = "SELECT  id , cast(en_name as TEXT ) , cast(title as TEXT ) , cast(code as TEXT ) from tbl_country";
        Cursor mCursor = db.rawQuery(sql, null);
        if (mCursor.moveToFirst()) {
            do {
                CountryNameClass country = new CountryNameClass();
                if (en)
                    country.name = mCursor.getString(1).trim();
                else
                    country.name = mCursor.getString(2).trim();
                country.ID = ""+mCursor.getInt(0);
                country.text = "+" + mCursor.getString(3);
                // Names that are blank after trimming are dropped, so every kept name has at least
                // one character for the substring calls below.
                if (country.name.length() > 0)
                    result.add(country);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        for (int i = 0; i < result.size(); i++) {
            // Uppercases only the first character, so "germany" becomes "Germany".
            result.get(i).name = result.get(i).name.substring(0, 1).toUpperCase() + result.get(i).name.substring(1);
        }
        // String.compareTo compares UTF-16 code units, so the sort is case-sensitive and not
        // locale-aware.
        Collections.sort(result, (o1, o2) -> o1.name.compareTo(o2.name));
        return result;
    }
}
