/* Stand-in for the Years library's YearsView (com.yanzhenjie.years; not served by any registry): a
 * wheel of text items built on the framework NumberPicker, as DateSelector uses it for years,
 * months and days. Items are set with setYearItemList and shown by showYear; the index is the
 * position in that list. setShadow fades the rows above and below the centre row, and
 * setCenterFilter draws a drawable over the centre row. The listener hears of changes the user
 * makes (not of setYearIndex); this stand-in has no month list, so its month value is always 0.
 * It does not use the ids of com.yanzhenjie.years.R. */
package com.yanzhenjie.years;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class YearsView extends NumberPicker {

    public interface ValueChangedListener {
        void onValueChanged(YearsView view, int yearIndex, int monthIndex);
    }

    private List<String> yearItems = new ArrayList<>();
    private int yearIndex;
    private int[] shadowColors;
    private Drawable centerFilter;
    private final Paint shadowPaint = new Paint();

    public YearsView(Context context) {
        this(context, null);
    }

    public YearsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    /** Colours from the top and bottom edges towards the centre row. */
    public void setShadow(int[] colors) {
        shadowColors = colors;
        invalidate();
    }

    public void setCenterFilter(Drawable drawable) {
        centerFilter = drawable;
        invalidate();
    }

    /** The items to show at the next showYear. */
    public void setYearItemList(List<String> items) {
        yearItems = new ArrayList<>(items);
    }

    /** Selects the item at index, kept within the items shown. */
    public void setYearIndex(int index) {
        yearIndex = index;
        setValue(index);
    }

    public int getYearIndex() {
        return getValue();
    }

    /** Shows the items of the last setYearItemList, on the item of the last setYearIndex. */
    public void showYear() {
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, yearItems.size() - 1));
        setDisplayedValues(yearItems.isEmpty() ? null : yearItems.toArray(new String[0]));
        setWrapSelectorWheel(false);
        setValue(yearIndex);
    }

    public void setValueChangedListener(ValueChangedListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            yearIndex = newVal;
            if (listener != null)
                listener.onValueChanged(this, newVal, 0);
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        float row = getHeight() / 3f;
        if (centerFilter != null) {
            centerFilter.setBounds(0, Math.round(row), width, Math.round(2 * row));
            centerFilter.draw(canvas);
        }
        if (shadowColors != null && shadowColors.length > 1) {
            shadowPaint.setShader(new LinearGradient(0, 0, 0, row, shadowColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, row, shadowPaint);
            shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, 2 * row, shadowColors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 2 * row, width, getHeight(), shadowPaint);
        }
    }
}
