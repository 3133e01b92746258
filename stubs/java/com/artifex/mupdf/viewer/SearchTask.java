/* Stand-in for the MuPDF viewer's SearchTask (com.artifex.mupdf.viewer; not served by any
 * registry): searches the pages of a MuPDFCore for a text on a background thread, one page after
 * the other in view order, and hands the first hit to onTextFound on the main thread. Nothing is
 * reported when there is no hit. Page indexes are ReaderView child indexes, which run backwards
 * through the document when core.GetRTL() is true. */
package com.artifex.mupdf.viewer;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SearchTask {

    private final MuPDFCore core;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public SearchTask(Context context, MuPDFCore core) {
        this.core = core;
    }

    protected abstract void onTextFound(SearchTaskResult result);

    /**
     * direction is +1 or -1. The search starts at displayPage, or one page past searchPage when the
     * last hit (searchPage, -1 for none) is the page shown, so repeating a search moves on.
     */
    public void go(String text, int direction, int displayPage, int searchPage) {
        if (core == null)
            return;
        final int start = searchPage == displayPage ? displayPage + direction : displayPage;
        executor.execute(() -> {
            int count = core.countPages();
            for (int index = start; index >= 0 && index < count; index += direction) {
                int page = core.GetRTL() ? count - 1 - index : index;
                RectF[] boxes = core.searchPage(page, text);
                if (boxes.length > 0) {
                    SearchTaskResult result = new SearchTaskResult(text, index, boxes);
                    handler.post(() -> onTextFound(result));
                    return;
                }
            }
        });
    }
}
