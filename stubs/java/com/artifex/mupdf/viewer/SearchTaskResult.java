/* Stand-in for the MuPDF viewer's SearchTaskResult (com.artifex.mupdf.viewer; not served by any
 * registry): one search hit, and the hit now shown (set/get), whose boxes the page view marks. */
package com.artifex.mupdf.viewer;

import android.graphics.RectF;

public class SearchTaskResult {

    private static SearchTaskResult current;

    public final String txt;
    /** The view index (ReaderView child) of the page with the hit. */
    public final int pageNumber;
    /** The hit's boxes in PDF points. */
    public final RectF[] searchBoxes;

    SearchTaskResult(String txt, int pageNumber, RectF[] searchBoxes) {
        this.txt = txt;
        this.pageNumber = pageNumber;
        this.searchBoxes = searchBoxes;
    }

    public static SearchTaskResult get() {
        return current;
    }

    public static void set(SearchTaskResult result) {
        current = result;
    }
}
