/*
 * Splits a text into pages that each fit a given height. The constructor stores the text, its
 * styled copy and the StaticLayout settings, then runs layout once. layout measures mText line by
 * line and cuts the styled copy at the same character offsets into Spanned pages. After that,
 * size, get and getAll only read that fixed list, so both texts must share offsets.
 */
package com.elviro.Kawsar.view_presenter.showbook.customtextview;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

public class paginationText {

    public Context mContext;
    String pageNumber;
    String bookID;
    private final CharSequence mText;
    private final Spannable mSpanText;
    private final TextPaint mPaint;
    private final float mSpacingMult;
    private final float mSpacingAdd;
    private final boolean mIncludePad;
    private final int mWidth;
    private final int mHeight;

    private final List<Spanned> mPages;


    /**
     * Pagination happens here, so width, height and paint are fixed for the object's life; a
     * different page size needs a new instance.
     */
    public paginationText(CharSequence text, Spannable mspanText,  int width, int height,
                          TextPaint paint, float spacingmult, float spacingAdd,
                          boolean includePad) {
        mSpanText=mspanText;
        mText = text;
        mWidth = width;
        mHeight = height;
        mPaint = paint;
        mSpacingMult = spacingmult;
        mSpacingAdd = spacingAdd;
        mIncludePad = includePad;

        mPages = new ArrayList<Spanned>();

        layout();
    }


    private void layout() {
        final StaticLayout staticLayout = new StaticLayout(mText, mPaint, mWidth, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, mIncludePad);


        int lineCount = staticLayout.getLineCount();
        final CharSequence text = staticLayout.getText();
        int startOffset = 0;
        int currentHeight = mHeight;
        for ( int lineNumber = 0; lineNumber < lineCount; lineNumber++ ) {
            // the line no longer fits on the current page: close the page before the previous line
            if ( currentHeight - staticLayout.getLineBottom(0) < staticLayout.getLineBottom(lineNumber) ) {
                final CharSequence subSequence = text.subSequence(startOffset, staticLayout.getLineStart(lineNumber-1>0?lineNumber-1:0));
                final int pageLength = subSequence.length();

                addPage((Spanned) mSpanText.subSequence(startOffset, startOffset + pageLength));

                startOffset += pageLength;
                currentHeight = staticLayout.getLineTop(lineNumber) + mHeight;
            }
            // For a text with at least one line, the last line closes a final page with whatever
            // remains; a text with no lines yields no pages.
            if ( lineNumber == lineCount - 1 ) {
                final int pageLength = text.subSequence(startOffset, staticLayout.getLineEnd(lineCount-1)).length();

                addPage((Spanned) mSpanText.subSequence(startOffset, startOffset + pageLength));
            }
        }
    }


    private void addPage(Spanned mPage) {
        mPages.add(mPage);
    }


    public int size() {
        return mPages.size();
    }

    /**
     * Out-of-range indices return null instead of throwing.
     */
    public Spanned get(int index) {
        if ( index >= 0 && index < mPages.size() )
            return mPages.get(index);
        return null;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change these pages.
     */
    public List<Spanned> getAll() {
        return mPages;
    }

    public Spanned setClickSpan(Spanned mSpanned) {


        return mSpanned;

    }
}
