/*
 * A birth date picker with year, month and day wheels inflated from a layout, whose calendar
 * follows the app language. In Farsi it shows Jalali years 1331 to 1410 with numbers from
 * UiUtils.NumberToFa; otherwise it shows Gregorian years 1951 to 2030. Turning the month wheel
 * rebuilds the day wheel from getCountOfDayInMonth. The getters turn zero-based wheel indices into
 * one-based values, and setValue maps a "year/month/day" string back onto those indices.
 */
package com.elviro.Kawsar.view_presenter.home.frag.profile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.LangHelper;
import com.elviro.Kawsar.utils.UiUtils;
import com.yanzhenjie.years.YearsView;

import ir.huri.jcal.JalaliCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DateSelector extends FrameLayout {

    Context context;
    private YearsView yearView, dayView, monthView;

    public DateSelector(Context context) {
        this(context, null);
        this.context = context;
    }

    public DateSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Every constructor ends up here, and context must be set before initView because inflation
     * and the language checks read this field.
     */
    public DateSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        inflate(context, R.layout.widget_date_selector, this);
        dayView = findViewById(R.id.day_selector);
        monthView = findViewById(R.id.month_selector);
        yearView = findViewById(R.id.year_selector);
        // A gradient from opaque white to fully transparent white (alpha 00), used as the shadow
        // on all three wheels.
        int[] colors = new int[]{Color.WHITE, Color.parseColor("#00ffffff")};
        yearView.setShadow(colors);
        yearView.setCenterFilter(ContextCompat.getDrawable(context, R.drawable.transparent));
        monthView.setShadow(colors);
        monthView.setCenterFilter(ContextCompat.getDrawable(context, R.drawable.transparent));
        dayView.setShadow(colors);
        dayView.setCenterFilter(ContextCompat.getDrawable(context, R.drawable.transparent));
        changeWheelView();
    }

    private void changeWheelView() {
        boolean isFarsi = LangHelper.isFarsi(context);
        String[] monthName = context.getResources().getStringArray(isFarsi ? R.array.shamsi_month : R.array.miladi_month);
        monthView.setYearItemList(Arrays.asList(monthName));
        // The code treats the listener's second argument as the zero-based month index. The day
        // wheel is hidden, refilled with 1..N, reset to day 1 and shown again 700 ms later; e.g.
        // index 1 in Gregorian mode gives 29 days.
        monthView.setValueChangedListener((yearsView, yearValue, monthValue) -> {
            dayView.setVisibility(INVISIBLE);
            int monthDayCount = getCountOfDayInMonth(yearValue);
            List<String> monthDays = new ArrayList<>();
            for (int dayIndex = 1; dayIndex <= monthDayCount; dayIndex++)
                monthDays.add(isFarsi ? UiUtils.NumberToFa("" + dayIndex) : UiUtils.NumberToEn("" + dayIndex));
            dayView.setYearItemList(monthDays);
            dayView.setYearIndex(0);
            dayView.showYear();
            new Handler().postDelayed(() -> dayView.setVisibility(VISIBLE), 700);
        });
        List<String> year = new ArrayList<>();
        // Builds 80 entries, where index 0 is 1331 in Farsi and 1951 otherwise, matching the
        // offsets in getYear and setValue.
        for (int i = 1; i <= 80; i++) {
            year.add(isFarsi ? UiUtils.NumberToFa("" + (i + 1330)) : UiUtils.NumberToEn("" + (i + 1950)));
        }
        yearView.setYearItemList(year);
        yearView.showYear();

        monthView.setYearIndex(0);
        monthView.showYear();

        dayView.setVisibility(INVISIBLE);
        // The month wheel starts at index 0, so the first day list is built for the first month,
        // which has 31 days in both calendars.
        int dayCount = getCountOfDayInMonth(0);
        List<String> day = new ArrayList<>();
        for (int i = 1; i <= dayCount; i++) day.add(isFarsi ? UiUtils.NumberToFa("" + i) : UiUtils.NumberToEn("" + i));

        dayView.setYearItemList(day);
        dayView.showYear();
        new Handler().postDelayed(() -> dayView.setVisibility(VISIBLE), 500);
    }

    public int getMonth() {
        return monthView.getYearIndex() + 1;
    }

    public int getDay() {
        return dayView.getYearIndex() + 1;
    }

    /**
     * Adds the base, the index and one, e.g. index 39 gives 1370 in Farsi and 1990 otherwise.
     */
    public int getYear() {
        return (LangHelper.isFarsi(context) ? 1330 : 1950) + yearView.getYearIndex() + 1;
    }

    /**
     * Expects "year/month/day". When the UI is not Farsi and the string starts with 13, the date
     * is read as Jalali and converted to Gregorian, adding 1 to Calendar.MONTH because it is
     * zero-based. A string that does not split into three parts changes nothing, and non-numeric
     * parts throw NumberFormatException. E.g. "1990/2/3" in English sets the indices to 39, 1 and
     * 2.
     */
    public void setValue(String birthdate) {
        if (birthdate.startsWith("13") && !LangHelper.isFarsi(context)) {
            JalaliCalendar jalaliCalendar = new JalaliCalendar(Integer.valueOf(birthdate.split("/")[0]), Integer.valueOf(birthdate.split("/")[1]), Integer.valueOf(birthdate.split("/")[2]));
            GregorianCalendar calendar = jalaliCalendar.toGregorian();
            birthdate = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        String[] test = birthdate.split("/");
        if (test.length == 3) {
            yearView.setYearIndex(Integer.valueOf(test[0]) - (LangHelper.isFarsi(context) ? 1331 : 1951));
            monthView.setYearIndex(Integer.valueOf(test[1]) - 1);
            dayView.setYearIndex(Integer.valueOf(test[2]) - 1);
        }
    }

    /**
     * Takes a zero-based month. Gregorian February always gets 29 days whatever the year. In
     * Farsi, months 1 to 6 have 31 days and months 7 to 12 have 30.
     */
    public int getCountOfDayInMonth(int month) {
        // Shifts to one-based so the switch cases match calendar month numbers.
        month++;
        if (!LangHelper.isFarsi(context)) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    return 31;
                case 2:
                    return 29;
                default:
                    return 30;
            }
        } else {
            if (month <= 6) return 31;
            else return 30;
        }
    }

}
