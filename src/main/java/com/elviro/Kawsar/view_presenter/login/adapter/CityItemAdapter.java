/*
 * Feeds a country-code Spinner with two row styles from one list of CountryNameClass entries:
 * getView builds the collapsed row showing only the dialing code, while getDropDownView builds
 * each open-list row with code and name passed through UiUtils.NumberToEn. Callers read the public
 * _list by selected position to get the chosen code.
 */
package com.elviro.Kawsar.view_presenter.login.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.CountryNameClass;
import com.elviro.Kawsar.utils.UiUtils;

import java.util.ArrayList;

public class CityItemAdapter extends ArrayAdapter {
    Context context;
    /**
     * This is the same list given to super, so index i here matches adapter position i.
     */
    public ArrayList<CountryNameClass> _list;
    LayoutInflater mInflater;

    public CityItemAdapter(Context _context, int _resource, ArrayList<CountryNameClass> items) {
        super(_context, _resource, items);
        context = _context;
        _list = items;
        mInflater = LayoutInflater.from(context);


    }

    /**
     * Inflates a new row on each call; the resource id passed to the constructor plays no part
     * here.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = mInflater.inflate(R.layout.custom_view_spinner_country, parent, false);



        TextViewEx v = (TextViewEx) row.findViewById(R.id.tv);

        // Left-to-right override so the dialing code keeps its order in RTL layouts
        v.setText("\u202D" + _list.get(position).text);

        v.setTextSize(17);
        v.setTextColor(Color.BLACK);


        return row;
    }


    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View row = mInflater.inflate(R.layout.custom_view_spinner_country_item, parent, false);



        TextViewEx code = (TextViewEx) row.findViewById(R.id.code);
        TextViewEx name = (TextViewEx) row.findViewById(R.id.name);

        // Both the code and the name go through NumberToEn before display, unlike the collapsed
        // row, which shows the raw text.
        code.setText(UiUtils.NumberToEn(_list.get(position).text));
        name.setText(UiUtils.NumberToEn(_list.get(position).name));


        return row;
    }
}
