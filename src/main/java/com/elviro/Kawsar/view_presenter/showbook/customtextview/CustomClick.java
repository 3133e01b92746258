package com.elviro.Kawsar.view_presenter.showbook.customtextview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span over a highlight without a note. The text keeps its colour and gets no
 * underline, so only the highlight's background shows.
 */
public abstract class CustomClick extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
