/* Stand-in for the MuPDF viewer's MuPDFCore (com.artifex.mupdf.viewer; native, not served by any
 * registry): one PDF document opened with the framework's android.graphics.pdf.PdfRenderer. Page
 * count, page size, page bitmaps and text search. PdfRenderer opens a password-protected file only
 * from Android 15 (API 35) on, and text search also needs API 35; below that a protected file
 * stays locked and a search finds nothing. PdfRenderer is native (pdfium), so on a desktop JVM
 * (Robolectric) every file fails to open. Only the members the app calls, and those its
 * PageAdapter and SearchTask need. */
package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.models.PageMatchBounds;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {

    private final File file;
    private PdfRenderer renderer;
    private boolean rtl;

    /**
     * Throws when the file is missing or is no PDF, or where PdfRenderer can't run. A protected
     * file opens locked: see needsPassword.
     */
    public MuPDFCore(String path) throws Exception {
        file = new File(path);
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(fd);
        } catch (SecurityException e) {
            // protected by a password
            fd.close();
        } catch (IOException e) {
            fd.close();
            throw e;
        } catch (LinkageError e) {
            // PdfRenderer's native pdfium is missing (a desktop JVM under Robolectric)
            fd.close();
            throw new Exception("PdfRenderer can't run here: " + path, e);
        }
    }

    public boolean needsPassword() {
        return renderer == null;
    }

    /** Opens a protected file with this password; false if it is wrong or the system can't. */
    public synchronized boolean authenticatePassword(String password) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)
            return false;
        try {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                renderer = new PdfRenderer(fd, new LoadParams.Builder().setPassword(password).build());
                return true;
            } catch (SecurityException | IOException e) {
                fd.close();
                return false;
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** 0 while the document is locked or after onDestroy. */
    public synchronized int countPages() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    /** Page order for the page view: true shows the last page first (right-to-left books). */
    public void SetRTL(boolean rtl) {
        this.rtl = rtl;
    }

    public boolean GetRTL() {
        return rtl;
    }

    /** Width and height of a page (0-based) in PDF points. */
    public synchronized PointF getPageSize(int page) {
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            return new PointF(p.getWidth(), p.getHeight());
        }
    }

    /**
     * Renders page (0-based) scaled to pageW x pageH pixels and returns the patchW x patchH part of
     * it that starts at patchX, patchY, on white.
     */
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) pageW / p.getWidth(), (float) pageH / p.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            p.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
        return bitmap;
    }

    /**
     * Boxes, in PDF points, of each occurrence of text on page (0-based); empty below API 35 and
     * once the core is destroyed (a search may still be running then).
     */
    public synchronized RectF[] searchPage(int page, String text) {
        List<RectF> boxes = new ArrayList<>();
        if (renderer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && text.length() > 0) {
            try (PdfRenderer.Page p = renderer.openPage(page)) {
                for (PageMatchBounds match : p.searchText(text))
                    boxes.addAll(match.getBounds());
            }
        }
        return boxes.toArray(new RectF[0]);
    }

    /** Closes the document; the core is not used after this. */
    public synchronized void onDestroy() {
        if (renderer != null)
            renderer.close();
        renderer = null;
    }
}
