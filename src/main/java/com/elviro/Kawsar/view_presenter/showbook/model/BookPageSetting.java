/*
 * Holds page display settings: background and text color strings, text size, line spacing and
 * typeface.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

import android.graphics.Typeface;

public class BookPageSetting {
    public String pageBackground,textColor;
    public float textSize;
    public float lineSpace;
    public Typeface textTypeface;
}
