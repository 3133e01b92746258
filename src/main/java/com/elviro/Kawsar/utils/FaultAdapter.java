/*
 * Adapts a list of BookType items for a spinner whose closed row and open drop-down use two
 * different layouts. Both views read only getItem(position).getTitle(), and both inflate through
 * the one LayoutInflater built in the constructor.
 */
package com.elviro.Kawsar.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookType;

import java.util.ArrayList;

/**
 * Spinner adapter over the fault types of the bug report dialog; every row shows the type's
 * title. Uses the same row layouts as SpinnerItemAdapter.
 */
public class FaultAdapter extends ArrayAdapter<BookType> {

    private LayoutInflater mInflater;

    /**
     * The list passed in backs getItem. The layout given to ArrayAdapter is never used to build a
     * row, because both view methods are overridden.
     */
    public FaultAdapter(Activity activity, ArrayList<BookType> items) {
        super(activity, R.layout.item_spinner, items);
        this.mInflater = LayoutInflater.from(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and returns a new row.
        View row = mInflater.inflate(R.layout.item_spinner, parent, false);
        TextViewEx v = (TextViewEx) row.findViewById(R.id.tv);
        v.setText(getItem(position).getTitle());
        // Black text and visibility are set here in code, whatever the item_spinner layout itself
        // declares.
        v.setTextColor(Color.BLACK);
        v.setVisibility(View.VISIBLE);
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list uses custom_view_spinner, whose text view has the id name rather than tv.
        View row = mInflater.inflate(R.layout.custom_view_spinner, parent, false);
        TextViewEx name = (TextViewEx) row.findViewById(R.id.name);
        name.setText(getItem(position).getTitle());
        return row;
    }
}
