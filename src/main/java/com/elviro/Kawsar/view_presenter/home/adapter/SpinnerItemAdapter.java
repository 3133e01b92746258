/*
 * Adapts an array of strings to a spinner. The closed spinner shows the selected string in black
 * at size 17, using the given layout or item_spinner. Each drop-down row uses custom_view_spinner
 * and passes its string through UiUtils.NumberToEn. Both views inflate a fresh row on every call
 * and never reuse convertView.
 */
package com.elviro.Kawsar.view_presenter.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.utils.UiUtils;

public class SpinnerItemAdapter extends ArrayAdapter {

    Context context;
    public String[] _list;
    LayoutInflater mInflater;
    int layoutResource =0;
    private boolean isTitleVisible;

    public SpinnerItemAdapter(Context _context,
                              int _resource, String[] _items, boolean isTitleVisible){
        super(_context, _resource, _items);
        this.context = _context;
        this._list = _items;
        this.mInflater = LayoutInflater.from(context);
        this.layoutResource = _resource;
        this.isTitleVisible = isTitleVisible;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any resource id of zero or less, such as the default 0, falls back to item_spinner;
        // whichever layout is used must contain a TextViewEx with id tv.
        View row = this.mInflater.inflate(layoutResource > 0  ? layoutResource:R.layout.item_spinner, parent,
                false);
        TextViewEx v = (TextViewEx) row.findViewById(R.id.tv);

        v.setText(_list[position]);
        v.setTextSize(17);
        v.setTextColor(Color.BLACK);
        // Visibility is only ever forced to VISIBLE; when isTitleVisible is false, the layout's
        // own visibility for tv is kept.
        if (isTitleVisible)
            v.setVisibility(View.VISIBLE);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.mInflater;
        View row = inflater.inflate(R.layout.custom_view_spinner, parent, false);
        TextViewEx name = (TextViewEx) row.findViewById(R.id.name);
        name.setText(UiUtils.NumberToEn(_list[position]));
        return row;
    }

}
