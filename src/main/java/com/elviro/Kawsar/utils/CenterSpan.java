/*
 * Alignment span that centers whatever paragraph it is attached to.
 */
package com.elviro.Kawsar.utils;

import android.text.Layout;
import android.text.style.AlignmentSpan;

public class CenterSpan implements AlignmentSpan {

    @Override
    public Layout.Alignment getAlignment() {
        return Layout.Alignment.ALIGN_CENTER;
    }

}
