/*
 * A text span that can be clicked; its click handler does nothing.
 */
package com.elviro.Kawsar.view_presenter.showbook.customtextview;

import android.text.style.ClickableSpan;
import android.view.View;

public class ImageClick extends ClickableSpan {

    public ImageClick() {

    }

    @Override
    public void onClick(View tv) {
    }
}
