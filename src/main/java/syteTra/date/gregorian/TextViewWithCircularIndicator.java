/*
 * Draws a filled circle in the accent color behind the text while showIndicator is set, and marks
 * the view as selected so the selected entry of its text color list applies. setIndicatorColor
 * updates the circle paint and the state-based text colors together. getContentDescription wraps
 * the text in the formatted "selected" string while the indicator shows.
 */
package syteTra.date.gregorian;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elviro.pajoohan.R;

/**
 * A text view which, when its indicator is shown, draws a filled circle in the accent color
 * behind the text, indicating that the text is selected.
 */
public class TextViewWithCircularIndicator extends AppCompatTextView {

    /**
     * Applied in initPaint after setColor, because setColor also sets the paint's alpha; this
     * keeps the circle fully opaque.
     */
    private static final int ALPHA = 255;
    Paint circlePaint = new Paint();
    private final String selectedDescription;
    private int accentColor;
    private boolean showIndicator;

    public TextViewWithCircularIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        accentColor = ContextCompat.getColor(context, R.color.mdtp_accent_color);
        selectedDescription = context.getResources().getString(R.string.mdtp_item_is_selected);
        initPaint();
    }

    private void initPaint() {

        circlePaint.setFakeBoldText(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(accentColor);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAlpha(ALPHA);
    }

    private ColorStateList buildTextColors(int color, boolean isDark) {
        // ColorStateList uses the first state set that matches, so pressed wins over selected, and
        // the empty set catches every other state.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[]{}};
        // Pressed text takes the indicator color, selected text is white over the circle, and
        // other text is white on a dark theme or black on a light one.
        int[] colors = new int[]{color, Color.WHITE, isDark ? Color.WHITE : Color.BLACK};

        return new ColorStateList(states, colors);
    }

    public void setIndicatorColor(int color, boolean isDark) {
        accentColor = color;
        // initPaint copied only the color known at construction, so the paint has to be updated
        // here as well.
        circlePaint.setColor(accentColor);
        setTextColor(buildTextColors(color, isDark));
    }

    /**
     * Only stores the flag; the circle and the selected state change on the next onDraw.
     */
    public void setShowIndicator(boolean show) {
        showIndicator = show;
    }

    @Override
    public CharSequence getContentDescription() {
        CharSequence itemText = getText();
        if (showIndicator) {
            // selectedDescription is a format string that takes the item text as its argument.
            return String.format(selectedDescription, itemText);
        } else {
            return itemText;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (showIndicator) {
            final int width = getWidth();
            final int height = getHeight();
            // The radius fits the shorter side: a 40x30 view gets a circle of radius 15 centered
            // at (20, 15).
            int radius = Math.min(width, height) / 2;
            canvas.drawCircle(width / 2, height / 2, radius, circlePaint);
        }
        // Keep the selected state in sync with the indicator.
        setSelected(showIndicator);
        super.onDraw(canvas);
    }
}
