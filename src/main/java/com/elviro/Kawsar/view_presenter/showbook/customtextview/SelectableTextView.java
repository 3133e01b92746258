package com.elviro.Kawsar.view_presenter.showbook.customtextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.UiUtils;

/**
 * Page text with a selection that the user adjusts with two handles. showSelectionControls paints
 * the range in the default selection colour and shows the handles; dragging a handle moves that
 * end of the range. The selection is kept in a CursorSelection, which Rebuild recolours and which
 * survives hideCursor once it is marked saved.
 */
public class SelectableTextView extends AppCompatTextView {

    public interface OnCursorStateChangedListener {
        void onHideCursors(View view);

        void onShowCursors(View view);

        void onDragStarts(View view);

        void onPositionChanged(View view, int x, int y, int pastX, int pastY);

        void onDragEnd(View view);
    }

    private static final int DRAG_NONE = 0, DRAG_START = 1, DRAG_END = 2;

    // Declared before cursorSelection, whose colour starts as this one.
    private int defaultSelectionColor = Color.parseColor("#c4c4c4");
    private final SelectionController selectionController = new SelectionController();
    private final CursorSelection cursorSelection = new CursorSelection();
    private OnCursorStateChangedListener cursorStateChangedListener;
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int handleRadius;
    private boolean rtl;
    private int dragging = DRAG_NONE;

    public SelectableTextView(Context context) {
        super(context);
        init(context);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        handleRadius = UiUtils.dpToPx(context, 9);
        handlePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setOnCursorStateChangedListener(OnCursorStateChangedListener listener) {
        cursorStateChangedListener = listener;
    }

    /**
     * Colour of the next selection; a selection already shown keeps its colour.
     */
    public void setDefaultSelectionColor(int color) {
        defaultSelectionColor = color;
    }

    /**
     * Colour of the current selection.
     */
    public int GetColor() {
        return cursorSelection.color;
    }

    /**
     * In right-to-left text the handles sit on the mirrored side of their ends.
     */
    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public SelectionController getSelectionController() {
        return selectionController;
    }

    public CursorSelection getCursorSelection() {
        return cursorSelection;
    }

    /**
     * Character offset under a point given in this view's coordinates.
     */
    public int getPreciseOffset(int x, int y) {
        Layout layout = getLayout();
        if (layout == null)
            return 0;
        int line = layout.getLineForVertical(y - getTotalPaddingTop() + getScrollY());
        return layout.getOffsetForHorizontal(line, x - getTotalPaddingLeft() + getScrollX());
    }

    /**
     * Selects start..end (either order) in the default selection colour and shows the handles.
     */
    public void showSelectionControls(int start, int end) {
        cursorSelection.start = start;
        cursorSelection.end = end;
        cursorSelection.Rebuild(defaultSelectionColor);
        selectionController.showing = true;
        invalidate();
        if (cursorStateChangedListener != null)
            cursorStateChangedListener.onShowCursors(this);
    }

    /**
     * Hides the handles. An unsaved selection loses its colour; a saved one keeps it.
     */
    public void hideCursor() {
        boolean wasShowing = selectionController.showing;
        selectionController.showing = false;
        dragging = DRAG_NONE;
        if (!cursorSelection.saved)
            cursorSelection.removeSpan();
        invalidate();
        if (wasShowing && cursorStateChangedListener != null)
            cursorStateChangedListener.onHideCursors(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!selectionController.showing)
            return super.onTouchEvent(event);
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = selectionController.handleAt(x, y);
                if (dragging != DRAG_NONE) {
                    // The scroll view must not take the drag over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (cursorStateChangedListener != null)
                        cursorStateChangedListener.onDragStarts(this);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging != DRAG_NONE) {
                    boolean start = dragging == DRAG_START;
                    int pastX = start ? selectionController.getStartPosX() : selectionController.getEndPosX();
                    int pastY = start ? selectionController.getStartPosY() : selectionController.getEndPosY();
                    // The finger holds the handle below the line, so the text it points at lies
                    // one handle height above the touch point.
                    int offset = getPreciseOffset(x, y - 2 * handleRadius);
                    if (start)
                        cursorSelection.start = offset;
                    else
                        cursorSelection.end = offset;
                    cursorSelection.Rebuild(cursorSelection.color);
                    invalidate();
                    if (cursorStateChangedListener != null)
                        cursorStateChangedListener.onPositionChanged(this,
                                start ? selectionController.getStartPosX() : selectionController.getEndPosX(),
                                start ? selectionController.getStartPosY() : selectionController.getEndPosY(),
                                pastX, pastY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != DRAG_NONE) {
                    dragging = DRAG_NONE;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (cursorStateChangedListener != null)
                        cursorStateChangedListener.onDragEnd(this);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!selectionController.showing || getLayout() == null)
            return;
        // Positions are in view coordinates; the canvas is already shifted by the scroll.
        canvas.drawCircle(selectionController.handleCenterX(true) + getScrollX(),
                selectionController.getStartPosY() + handleRadius + getScrollY(), handleRadius, handlePaint);
        canvas.drawCircle(selectionController.handleCenterX(false) + getScrollX(),
                selectionController.getEndPosY() + handleRadius + getScrollY(), handleRadius, handlePaint);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(offset, getText().length()));
    }

    /**
     * Where the two ends of the selection are on screen: x at the end's character edge, y at the
     * bottom of its line, both in this view's coordinates.
     */
    public class SelectionController {
        private boolean showing = false;

        public boolean isShowing() {
            return showing;
        }

        public int getStartPosX() {
            return posX(cursorSelection.start);
        }

        public int getEndPosX() {
            return posX(cursorSelection.end);
        }

        public int getStartPosY() {
            return posY(cursorSelection.start);
        }

        public int getEndPosY() {
            return posY(cursorSelection.end);
        }

        private int posX(int offset) {
            Layout layout = getLayout();
            if (layout == null)
                return 0;
            return (int) layout.getPrimaryHorizontal(clampOffset(offset)) + getTotalPaddingLeft() - getScrollX();
        }

        private int posY(int offset) {
            Layout layout = getLayout();
            if (layout == null)
                return 0;
            return layout.getLineBottom(layout.getLineForOffset(clampOffset(offset))) + getTotalPaddingTop() - getScrollY();
        }

        /**
         * The start handle hangs before its end of the selection and the end handle after it
         * (left and right in left-to-right text, mirrored in right-to-left text).
         */
        private int handleCenterX(boolean start) {
            boolean first = cursorSelection.start <= cursorSelection.end ? start : !start;
            int x = start ? getStartPosX() : getEndPosX();
            return (first != rtl) ? x - handleRadius : x + handleRadius;
        }

        private int handleAt(int x, int y) {
            int touch = 2 * handleRadius;
            if (Math.hypot(x - handleCenterX(true), y - getStartPosY() - handleRadius) <= touch)
                return DRAG_START;
            if (Math.hypot(x - handleCenterX(false), y - getEndPosY() - handleRadius) <= touch)
                return DRAG_END;
            return DRAG_NONE;
        }
    }

    /**
     * The selected range (start may lie after end), its colour, and whether it is to be kept as
     * a highlight.
     */
    public class CursorSelection {
        private int start = 0;
        private int end = 0;
        private int color = defaultSelectionColor;
        private boolean saved = false;
        private BackgroundColorSpan span;

        public void setSaved(boolean saved) {
            this.saved = saved;
        }

        public boolean getSave() {
            return saved;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        /**
         * Paints the current range again, in the given colour.
         */
        public void Rebuild(int color) {
            this.color = color;
            removeSpan();
            if (!(getText() instanceof Spannable))
                return;
            int from = clampOffset(Math.min(start, end));
            int to = clampOffset(Math.max(start, end));
            span = new BackgroundColorSpan(color);
            ((Spannable) getText()).setSpan(span, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        private void removeSpan() {
            if (span != null && getText() instanceof Spannable)
                ((Spannable) getText()).removeSpan(span);
            span = null;
        }
    }
}
