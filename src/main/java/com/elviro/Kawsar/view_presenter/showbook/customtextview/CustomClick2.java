package com.elviro.Kawsar.view_presenter.showbook.customtextview;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable span over a highlight that has a note, or over a footnote marker. The text keeps its
 * colour and is underlined to show that a tap opens more text.
 */
public abstract class CustomClick2 extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
    }
}
