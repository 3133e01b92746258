/*
 * A button that sets its typeface from UiUtils.getTypeface as soon as it is built. Each
 * constructor stores the context before calling init, because init reads that field.
 */
package com.elviro.Kawsar.custom_view.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elviro.Kawsar.utils.UiUtils;

public class ButtonEx extends AppCompatButton {

    Context context;

    public ButtonEx(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public ButtonEx(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ButtonEx(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Runs once per construction; a typeface set on the button afterwards replaces this one.
     */
    private void init() {
        this.setTypeface(UiUtils.getTypeface(context));
    }
}
