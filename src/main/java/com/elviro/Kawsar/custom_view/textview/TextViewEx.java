/*
 * A text label that applies the typeface returned by UiUtils.getTypeface when it is built. Each of
 * the three constructors stores the context and then calls init, so views inflated from XML and
 * views created in code get the same font.
 */
package com.elviro.Kawsar.custom_view.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.elviro.Kawsar.utils.UiUtils;

public class TextViewEx extends AppCompatTextView {
    /**
     * Kept only so that init can pass it to UiUtils.getTypeface.
     */
    Context context;

    public TextViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TextViewEx(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        this.setTypeface(UiUtils.getTypeface(context));
    }

}
