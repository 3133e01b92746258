/* Stand-in for loading-button-android's CircularProgressButton
 * (br.com.simplepass.loading_button_lib; not served by any registry): a Button that, from
 * startAnimation() until revertAnimation(), hides its text, takes no clicks and shows a spinning
 * arc in the current text colour. */
package br.com.simplepass.loading_button_lib.customViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private ValueAnimator spinner;
    private CharSequence savedText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the spinner in place of the text; does nothing while it already shows. */
    public void startAnimation() {
        if (spinner != null)
            return;
        savedText = getText();
        setText("");
        setClickable(false);
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(animation -> invalidate());
        spinner.start();
    }

    /** Puts the text back and takes clicks again. */
    public void revertAnimation() {
        if (spinner == null)
            return;
        spinner.cancel();
        spinner = null;
        setText(savedText);
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinner != null)
            spinner.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinner == null)
            return;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) * 0.7f;
        float stroke = Math.max(2f, size / 10f);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(getCurrentTextColor());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        Object angle = spinner.getAnimatedValue();
        canvas.drawArc(arcBounds, angle instanceof Float ? (Float) angle : 0f, 270f, false, arcPaint);
    }
}
