/* Stand-in for the MuPDF viewer's MuPDFCore (com.artifex.mupdf.viewer; native, not served by any
 * registry): one PDF document opened with Apache PDFBox (org.apache.pdfbox, pure Java). Page count,
 * page size and text search through PDFBox; page bitmaps through PDFBox's renderer, whose java.awt
 * image is copied into an android Bitmap, where java.awt is there (a desktop JVM, Robolectric);
 * elsewhere (Android has no java.awt) a page is drawn plain white. A file protected by a password
 * opens locked until authenticatePassword. Only the members the app calls, and those its
 * PageAdapter and SearchTask need. */
package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MuPDFCore {

    private final File file;
    private PDDocument document;
    private boolean rtl;

    /**
     * Throws when the file is missing or is no PDF. A protected file opens locked: see
     * needsPassword.
     */
    public MuPDFCore(String path) throws Exception {
        file = new File(path);
        try {
            document = Loader.loadPDF(file);
        } catch (InvalidPasswordException e) {
            // protected by a password
        }
    }

    public boolean needsPassword() {
        return document == null;
    }

    /** Opens a protected file with this password; false if it is wrong. */
    public synchronized boolean authenticatePassword(String password) {
        try {
            document = Loader.loadPDF(file, password);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 0 while the document is locked or after onDestroy. */
    public synchronized int countPages() {
        return document == null ? 0 : document.getNumberOfPages();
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
        PDRectangle box = document.getPage(page).getCropBox();
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders page (0-based) scaled to pageW x pageH pixels and returns the patchW x patchH part of
     * it that starts at patchX, patchY, on white (plain white where java.awt can't render).
     */
    public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (document == null)
            return bitmap;
        try {
            PDRectangle box = document.getPage(page).getCropBox();
            BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            // PDFBox clears the page with the background colour first
            g.setBackground(java.awt.Color.WHITE);
            g.clearRect(0, 0, patchW, patchH);
            g.translate(-patchX, -patchY);
            g.scale(pageW / box.getWidth(), pageH / box.getHeight());
            new PDFRenderer(document).renderPageToGraphics(page, g);
            g.dispose();
            int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
            bitmap.setPixels(pixels, 0, patchW, 0, 0, patchW, patchH);
        } catch (IOException | LinkageError e) {
            // no java.awt here, or a page PDFBox can't draw: the page stays white
        }
        return bitmap;
    }

    /**
     * Boxes, in PDF points from the page's top left, of each occurrence of text on page (0-based),
     * ignoring case; empty once the core is destroyed (a search may still be running then).
     */
    public synchronized RectF[] searchPage(int page, String text) {
        List<RectF> boxes = new ArrayList<>();
        if (document == null || text.length() == 0)
            return new RectF[0];
        String word = text.toLowerCase(Locale.ROOT);
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String line, List<TextPosition> positions) {
                    // one character (and its box) per text position
                    StringBuilder chars = new StringBuilder();
                    List<TextPosition> at = new ArrayList<>();
                    for (TextPosition p : positions)
                        for (int k = 0; k < p.getUnicode().length(); k++) {
                            chars.append(p.getUnicode().charAt(k));
                            at.add(p);
                        }
                    String s = chars.toString().toLowerCase(Locale.ROOT);
                    for (int i = s.indexOf(word); i >= 0 && s.length() == at.size(); i = s.indexOf(word, i + 1)) {
                        RectF box = null;
                        for (TextPosition p : at.subList(i, i + word.length())) {
                            RectF r = new RectF(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
                                    p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj());
                            if (box == null) box = r;
                            else box.union(r);
                        }
                        boxes.add(box);
                    }
                }
            };
            stripper.setStartPage(page + 1);
            stripper.setEndPage(page + 1);
            stripper.getText(document);
        } catch (IOException e) {
            // an unreadable page has no hits
        }
        return boxes.toArray(new RectF[0]);
    }

    /** Closes the document; the core is not used after this. */
    public synchronized void onDestroy() {
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                // closing only
            }
        }
        document = null;
    }
}
