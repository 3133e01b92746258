package com.elviro.Kawsar.custom_view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Plain image view used for the app's icons and menu images; unlike BookImageViewEx it sets no
 * default background or image.
 */
public class ImageViewEx extends AppCompatImageView {

    public ImageViewEx(Context context) {
        super(context);
    }

    public ImageViewEx(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewEx(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
