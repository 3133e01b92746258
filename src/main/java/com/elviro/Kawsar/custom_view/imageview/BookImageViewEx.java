/*
 * An image view that, in every constructor, gets the empty_round_gray drawable as its background
 * and the logo drawable as its image, which stay until a caller sets others.
 */
package com.elviro.Kawsar.custom_view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elviro.Kawsar.R;

public class BookImageViewEx extends AppCompatImageView {

    Context context;

    public BookImageViewEx(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BookImageViewEx(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BookImageViewEx(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Public, so calling it again later resets both the background and the image to these
     * defaults.
     */
    public void init() {

        this.setBackground(getResources().getDrawable(R.drawable.empty_round_gray));
        this.setImageResource(R.drawable.logo);
    }
}
