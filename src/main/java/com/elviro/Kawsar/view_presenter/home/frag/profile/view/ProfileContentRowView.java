/*
 * Lays out one labelled profile value and tracks whether the user changed it. The constructor
 * reads title and type from XML, inflates the row and makes the value read-only unless type is 1,
 * and a text watcher then flags edits. Calling an initSpinner method swaps the text for a spinner
 * whose titles follow the item list, and choose copies the selected item's id into the field for
 * its class. Values set from code through setTitle or selectSpinnerItem are screened out, so that
 * only user actions set isChange, which nothing in this class clears.
 */
package com.elviro.Kawsar.view_presenter.home.frag.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.CCClass;
import com.elviro.Kawsar.model.view_model.DegreeClass;
import com.elviro.Kawsar.model.view_model.GenderClass;
import com.elviro.Kawsar.model.view_model.JobClass;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.adapter.SpinnerItemAdapter;

import java.util.List;

/**
 * Profile row: a label from the XML title attribute over a value. The value is shown text (type
 * 0), editable text (type 1), or a spinner once one of the initSpinner methods fills it. Edits
 * and spinner choices made by the user set isChange; the chosen spinner item's id goes to the
 * field of its kind.
 */
public class ProfileContentRowView extends FrameLayout {

    Context context;
    TextViewEx title_txt;
    EditTextEx value_txt;
    Spinner spinner;
    String title;
    int type;
    /**
     * Holds the list given to initSpinner so that choose can map a spinner position back to its
     * item.
     */
    List<?> spinnerItems;
    // Position last selected by code; the spinner reporting any other one means the user chose.
    int codeSelection = 0;
    /**
     * True only while setTitle writes the text. The watcher runs inside setText, so it sees the
     * flag and skips that write.
     */
    boolean settingValue = false;

    /**
     * Set by user edits and user spinner picks. This class never resets it, so once true it stays
     * true.
     */
    public boolean isChange = false;
    /**
     * Written for both degree and job items, so whichever of those two kinds choose saw last
     * decides its value.
     */
    public int chosenId;
    /**
     * The gender and country ids are Strings and are kept apart from the int chosenId.
     */
    public String chosenIdGender;
    public String chosenIdCountries;

    public ProfileContentRowView(Context context) {
        this(context, null);
    }

    public ProfileContentRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileContentRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With attrs null, as from the one-argument constructor, title stays null and type falls
        // back to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileContentRowView, 0, 0);
        try {
            title = a.getString(R.styleable.ProfileContentRowView_title);
            type = a.getInteger(R.styleable.ProfileContentRowView_type, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            a.recycle();
        }
        // Runs after the attributes are read, because it needs both title and type.
        initView();
    }

    private void initView() {
        inflate(context, R.layout.profile_content_row_view, this);
        title_txt = findViewById(R.id.profile_row_title);
        value_txt = findViewById(R.id.profile_row_value);
        spinner = findViewById(R.id.profile_row_spinner);
        if (UiUtils.isRTLLang(context))
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        title_txt.setText(title);
        // Any type other than 1, including the default 0, gives a read-only value.
        if (type != 1)
            readOnly();
        value_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text written by setTitle reaches this method while settingValue is still true,
                // so only other text changes count.
                if (!settingValue)
                    isChange = true;
            }
        });
    }

    private void readOnly() {
        value_txt.setFocusable(false);
        value_txt.setFocusableInTouchMode(false);
        // Dropping the background removes the edit underline, so the value looks like plain text.
        value_txt.setBackground(null);
    }

    /**
     * Shows value as the row's value; this does not count as a change.
     */
    public void setTitle(String value) {
        settingValue = true;
        value_txt.setText(value);
        settingValue = false;
    }

    public String getValue() {
        return value_txt.getText().toString();
    }

    /**
     * The value is not typed but picked: a tap on the row or its value calls listener.
     */
    public void setItemClickable(View.OnClickListener listener) {
        // The row is made read-only first, so a tap goes to the listener and does not focus the
        // field for typing.
        readOnly();
        setOnClickListener(listener);
        value_txt.setOnClickListener(listener);
    }

    public void initSpinnerDegree(List<DegreeClass> items) {
        // Titles are taken in list order, so spinner position i shows items.get(i). The same holds
        // for the three methods below.
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = items.get(i).getTitle();
        initSpinner(items, titles);
    }

    public void initSpinnerGender(List<GenderClass> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = items.get(i).getTitle();
        initSpinner(items, titles);
    }

    public void initSpinnerJob(List<JobClass> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = items.get(i).getTitle();
        initSpinner(items, titles);
    }

    public void initSpinnerContiries(List<CCClass> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = items.get(i).getTitle();
        initSpinner(items, titles);
    }

    private void initSpinner(List<?> items, String[] titles) {
        // items must not be empty, because choose(0) at the end of this method reads the first
        // element.
        spinnerItems = items;
        value_txt.setVisibility(GONE);
        spinner.setVisibility(VISIBLE);
        // The spinner reports position 0 on its own after setAdapter. Resetting codeSelection to 0
        // keeps that report from counting as a change.
        codeSelection = 0;
        spinner.setAdapter(new SpinnerItemAdapter(context, R.layout.item_spinner, titles, false));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for every reported selection, from code or from the user, so the stored id
                // follows what the spinner shows.
                choose(position);
                // Example: after selectSpinnerItem(3) the spinner reports 3, which equals
                // codeSelection, so isChange is untouched. A user pick of 1 then sets it.
                if (position != codeSelection)
                    isChange = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Stores the first item's id at once, before the spinner reports any selection.
        choose(0);
    }

    /**
     * Selects the item at position as the stored value; this does not count as a change.
     */
    public void selectSpinnerItem(int position) {
        // Set before setSelection so that the callback that follows sees a matching position.
        codeSelection = position;
        spinner.setSelection(position);
        // Called directly as well, because the spinner reports the selection later rather than
        // inside setSelection.
        choose(position);
    }

    private void choose(int position) {
        Object item = spinnerItems.get(position);
        // An item of none of these four classes leaves every id field unchanged.
        if (item instanceof DegreeClass)
            chosenId = ((DegreeClass) item).getId();
        else if (item instanceof JobClass)
            chosenId = ((JobClass) item).getId();
        else if (item instanceof GenderClass)
            chosenIdGender = ((GenderClass) item).getId();
        else if (item instanceof CCClass)
            chosenIdCountries = ((CCClass) item).getId();
    }
}
