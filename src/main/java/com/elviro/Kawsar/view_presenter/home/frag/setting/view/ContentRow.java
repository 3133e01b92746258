/*
 * Custom settings row inflated from setting_content_row, showing a title, a description and either
 * a switch or a spinner chosen by an XML type attribute. The three-argument constructor reads the
 * attributes first and then builds the view, so the title and description are set before any
 * caller touches the row. Callers then bind a switch row with init(CustomClick) or a spinner row
 * with initSpinner. Tapping anywhere on the base layout toggles the switch or opens the spinner.
 */
package com.elviro.Kawsar.view_presenter.home.frag.setting.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.adapter.SpinnerItemAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.setting.iFace.CustomClick;

public class ContentRow extends FrameLayout {

    Context context;
    Switch switchRow;
    Spinner spinner;
    TextView title_txt;
    TextView description_txt;
    ConstraintLayout base;
    String title;
    String description;
    int type;

    public ContentRow(Context context) {
        this(context, null);
        this.context = context;
    }

    public ContentRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public ContentRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Title comes from index 2, description from index 1 and type from index 3 of the
        // ContentRow styleable, with type defaulting to 0, a switch row; recycle runs even if a
        // read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContentRow, 0, 0);
        try {
            title = a.getString(2);
            description = a.getString(1);
            type = a.getInteger(3, 0);
        } finally {
            a.recycle();
        }
        initView();
    }

    public void initView()
    {
        inflate(context, R.layout.setting_content_row, this);
        title_txt = findViewById(R.id.txt_title);
        description_txt = findViewById(R.id.txt_description);
        title_txt.setText(title);
        description_txt.setText(description);
        switchRow = findViewById(R.id.setting_row_switch);
        spinner = findViewById(R.id.setting_row_spinner);
        base = findViewById(R.id.setting_row_base_layout);
        // The layout direction is switched to right-to-left only when UiUtils reports an RTL
        // language; otherwise the inflated direction stays.
        if (UiUtils.isRTLLang(context))
            base.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Any type other than 0 makes this a spinner row, and only the chosen control is made
        // visible here.
        if (type == 0)
        {
            switchRow.setVisibility(VISIBLE);
            base.setOnClickListener(v -> {
                if (switchRow.isChecked()){
                    switchRow.setChecked(false);
                }else {
                    switchRow.setChecked(true);
                }
            });
        }else
        {
            spinner.setVisibility(VISIBLE);
            base.setOnClickListener(v -> spinner.performClick());
        }
    }

    /**
     * Binds a switch row to a callback. The stored state is applied before the change listener is
     * attached, so loading it does not fire changeSwitch, while every later toggle, whether from
     * the row tap, the switch itself or onClick, does.
     */
    public void init(@NonNull CustomClick customClick)
    {
        switchRow.setChecked(customClick.initSwitch());
        base.setOnClickListener(v -> {
            if (switchRow.isChecked()){
                switchRow.setChecked(false);
            }else {
                switchRow.setChecked(true);
            }
        });
        switchRow.setOnCheckedChangeListener((buttonView, isChecked) -> customClick.changeSwitch(isChecked));
    }

    public void init(String text){
        title_txt.setText(text);
    }

    /**
     * Flips the switch and returns its new state: a checked switch becomes unchecked and false is
     * returned.
     */
    public boolean onClick()
    {
        boolean isCh = switchRow.isChecked();
        switchRow.setChecked( !isCh );
        return !isCh;
    }

    /**
     * Fills the spinner with the given labels; reacting to a selection is left to the caller
     * through getSpinner.
     */
    public void initSpinner(@NonNull String[] items)
    {
        SpinnerItemAdapter langAdapter = new SpinnerItemAdapter(context, R.layout.item_spinner,
                items,false);
        spinner.setAdapter(langAdapter);
    }

    public Switch getSwitchRow()
    {
        return switchRow;
    }

    public Spinner getSpinner()
    {
        return spinner;
    }
}
