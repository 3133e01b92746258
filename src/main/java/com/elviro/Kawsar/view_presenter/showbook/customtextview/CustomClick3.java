package com.elviro.Kawsar.view_presenter.showbook.customtextview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span over a page reference or term marker. The marker keeps the colour set on it and
 * gets no underline.
 */
public abstract class CustomClick3 extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
