/* Stand-in for the ColoredShadowImageView library's ShadowImageView (io.github.armcha.coloredshadow;
 * not served by any registry): the app only loads an image into it, so it is a plain ImageView
 * and draws no coloured shadow under the image. */
package io.github.armcha.coloredshadow;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ShadowImageView extends AppCompatImageView {

    public ShadowImageView(Context context) {
        super(context);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
