/*
 * Renders a quote from a book into a shareable picture and opens the system share sheet for it, as
 * an AsyncTask. doInBackground passes its four arguments to shareImage, which trims the quote to
 * six measured lines, reads the book's stored JSON from Database into bookInLib, downloads the
 * cover with Glide and hands everything to writeTextOnDrawable. GetShareDrawable must run before
 * any layout bitmap is built, because it fills primaryColor, secondColor and textColor, which
 * makeLayoutImage, makeLayoutBanner and getTextSize read. writeTextOnDrawable draws the quote,
 * cover, title block, banner, site label and footer onto a template drawable, scales it to 1024 by
 * 1024 and saves it as share_img.jpg under G.DownloadPath, setting imageSaved. On the main thread,
 * onPostExecute sends that file through a FileProvider URI along with a text of links built from
 * bookInLib.
 */
package com.elviro.Kawsar.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * Raw AsyncTask: doInBackground reads an Object array and returns a Boolean boxed as Object, which
 * onPostExecute checks with instanceof before sharing.
 */
public class ShareImage extends AsyncTask {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * Theme colors read in GetShareDrawable; as int fields they stay 0 until that method runs.
     */
    private int primaryColor;
    private int secondColor;
    private int textColor;

    /**
     * Parsed book record, set in shareImage on the worker thread and read again in onPostExecute
     * to build the links.
     */
    private BookInLib bookInLib;
    /**
     * Result of the JPEG compress; stays false if the output file cannot be opened.
     */
    private boolean imageSaved;

    /**
     * Only stores the context; the work starts when the task is executed with the four arguments
     * doInBackground expects.
     */
    public ShareImage(Context context){
        this.context= context ;

    }

    /**
     * Runs on the worker thread. random picks how the template colors are chosen, ShareText is the
     * quote, bookId selects the database record and pNum is the page number shown under the quote.
     * Glide's blocking get can throw the two declared exceptions, which doInBackground catches.
     */
    private void shareImage(boolean random, String ShareText,String bookId,String pNum) throws ExecutionException, InterruptedException {
        //find number of max row
        boolean smaler=false;
        // Cuts 50 characters from the end per pass until the quote lays out in at most six lines,
        // or until 51 or fewer characters remain. For example, 420 characters wrapping to 8 lines
        // go to 370, then 320, stopping at the first length that fits; smaler records that a cut
        // happened.
        if (ShareText!=null && ShareText.length()>0){
            // Each check decodes the template again and builds a new StaticLayout, so a long quote
            // costs one decode per 50 characters removed.
            while (getTextLines(ShareText)>6){
                if (ShareText.length()-50>1) {
                    ShareText = ShareText.substring(0, ShareText.length() - 50);
                    smaler=true;
                } else {
                    break;
                }
            }
        }
        // After trimming, the text is cut back to the last whole word, where it has a space, and
        // marked with " ..." so no word is left half cut.
        if (smaler && ShareText.lastIndexOf(" ") > 0)
            ShareText=ShareText.substring(0,ShareText.lastIndexOf(" "))+" ...";

        // getData() holds the book as JSON, which Gson maps onto BookInLib. The result is kept in
        // a field because writeTextOnDrawable and onPostExecute read it later.
        bookInLib = new Gson().fromJson(Database.getInstance(context).DaoAccess().getBookInfo(bookId).getData(), BookInLib.class);
        String finalShareText = ShareText;

        // downloadOnly at SIZE_ORIGINAL fetches the cover file at full size, and get() blocks the
        // worker thread until it is ready; a failed load surfaces as ExecutionException.
        File file = Glide.with(context).downloadOnly().load(bookInLib.getImage()).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 decodes the cover with full color and alpha for the perspective draw.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Java evaluates arguments left to right, so GetShareDrawable sets the three color fields
        // before writeTextOnDrawable runs. The producer title lands in the publisher parameter and
        // the publisher title in nevisande.
        writeTextOnDrawable(GetShareDrawable(random), finalShareText, bookInLib.getName(), bookInLib.getProducer().getTitle(), bookInLib.getPublisher().getTitle(),pNum,bitmap);

    }
    /**
     * Counts how many lines text wraps to when laid out like the quote on the template. The width
     * comes from the R.drawable.book bitmap, the text size scales with that width through dpToPx,
     * and the wrap width leaves out a tenth of it, so a 1000-pixel template wraps at 900.
     */
    private int getTextLines(String text){
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.book).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bm);

        TextPaint paint=new TextPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(UiUtils.getTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(UiUtils.dpToPx(context,(int)(canvas.getWidth() * 0.0141123F)));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        StaticLayout sl = new StaticLayout(text, paint, canvas.getWidth()-(canvas.getWidth() /10), Layout.Alignment.ALIGN_CENTER, 1, 1, true);
        return sl.getLineCount();
    }

    /**
     * Paints every element onto a mutable copy of the template drawableId and writes the result to
     * disk. Fractions of the canvas width and height place each element, so the layout follows the
     * template's size.
     */
    private void writeTextOnDrawable(int drawableId, String text,String bookName ,String publisher,String nevisande,String pageNumber, Bitmap bitmap) {
        // copy(..., true) is needed because decoded resources are immutable, and a Canvas needs a
        // mutable bitmap.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        // Digits become Persian or Latin forms depending on the book's direction; the publisher
        // parameter is passed on without this conversion.
        bookName=bookInLib.isRtl() ? UiUtils.NumberToFa(bookName) :UiUtils.NumberToEn(bookName);
        nevisande=bookInLib.isRtl() ? UiUtils.NumberToFa(nevisande) :UiUtils.NumberToEn(nevisande);
        // The quote is wrapped in quote marks with inner spaces after going through removeErab.
        text=bookInLib.isRtl() ? UiUtils.NumberToFa("\" " +removeErab(text) + " \" ") : UiUtils.NumberToEn("\" " +removeErab(text) + " \" ");

        //write text
        Canvas canvas = new Canvas(bm);
        // Lays out the quote plus a second line with the page label in a block of at most 10
        // lines. The wrap width is the gap between start and end: on a 1000-pixel canvas, 983
        // minus 112 gives 871. The top edge sits at about 55% of the height, and the size is the
        // one getTextSize fits for the title string in 30% of the width.
        Canvas textCanvas = writeText(canvas,
                text,
                context.getResources().getString(R.string.page) + " " + (bookInLib.isRtl()? UiUtils.NumberToFa(pageNumber) : UiUtils.NumberToEn(pageNumber)),
                Color.BLACK,
                getTextSize(context.getResources().getString(R.string.kawsarTitle),(int)(canvas.getWidth()*0.3)),
                (int)(canvas.getWidth()*0.9835F),
                (int)(canvas.getWidth()*0.11255F),
                (int)(canvas.getHeight()*0.554132F),
                10,
                Layout.Alignment.ALIGN_NORMAL, UiUtils.getTypeface(context));

        //write BookInfo
        drawBookImage(textCanvas, bitmap);

        // drawBookImage and drawBookTitle both leave a matrix on their canvas, so each element
        // gets a fresh Canvas over bm that starts from an identity matrix.
        Canvas titleCanvas = new Canvas(bm);
        if("com.elviro.pajoohan".contains("pajoohan")){
            // The title block is limited to 30% of the canvas width and is anchored by the right
            // and top fractions; its own size decides where its left and bottom edges fall.
            drawBookTitle(titleCanvas, makeLayoutImage(bookName, nevisande, publisher, (int)(titleCanvas.getWidth()*0.3)), 0.43878F, 0.3749F, 0.926424F, 0.5149F);

        }else{
            drawBookTitle(titleCanvas, makeLayoutImage(bookName, nevisande, publisher, (int)(titleCanvas.getWidth()*0.3)), 0.043518F, 0.3749F, 0.382407F, 0.5149F);

        }
        Canvas bannerCanvas = new Canvas(bm);
        //write title banner
        if("com.elviro.pajoohan".contains("pajoohan")){
            // The banner holds the title string in primaryColor, at the size getTextSize fits into
            // 20% of the canvas width.
            drawBookTitle(bannerCanvas, makeLayoutBanner
                    (context.getResources().getString(R.string.kawsarTitle), primaryColor, getTextSize(context.getResources().getString(R.string.kawsarTitle), (int)(bannerCanvas.getWidth() * 0.2) )), 0.78878F, 0.1649F, 0.976424F, 0.2109F  );

        }else{
            drawBookTitle(bannerCanvas, makeLayoutBanner
                    (context.getResources().getString(R.string.kawsarTitle), primaryColor, getTextSize(context.getResources().getString(R.string.kawsarTitle), (int)(bannerCanvas.getWidth() * 0.2) )), 0.019444F, 0.1649F, 0.237037F, 0.2109F  );

        }

        // The site label is drawn in secondColor at the size that fits 20% of the width. The
        // position that passes left 0.10878 is anchored by its top-left corner in drawBookTitle,
        // and the other by its top-right.
        Canvas siteCanvas = new Canvas(bm);
        //write site address
        if("com.elviro.pajoohan".contains("pajoohan")){
            drawBookTitle(siteCanvas, makeLayoutBanner( "https://library.example", secondColor, getTextSize("https://library.example", (int)(siteCanvas.getWidth() * 0.2) ) ), 0.10878F, 0.948F, 0.318424F, 0.9859F  );

        }else{
            drawBookTitle(siteCanvas, makeLayoutBanner( "https://library.example", secondColor, getTextSize("https://library.example", (int)(siteCanvas.getWidth() * 0.2) ) ), 0.48878F, 0.9434F, 0.88122F, 0.9859F  );

        }

        Canvas footerCanvas = new Canvas(bm);
        if("com.elviro.pajoohan".contains("pajoohan")){
            // The footer text is drawn in textColor, sized to fit 40% of the width; it takes the
            // position the site label does not use in the same branch.
            drawBookTitle(footerCanvas, makeLayoutBanner(context.getResources().getString(R.string.kowsarFooter),textColor, getTextSize(context.getResources().getString(R.string.kowsarFooter), (int)(footerCanvas.getWidth() * 0.4) )), 0.48878F, 0.9434F, 0.88122F, 0.9859F  );
        }else{
            drawBookTitle(footerCanvas, makeLayoutBanner(context.getResources().getString(R.string.kowsarFooter),textColor, getTextSize(context.getResources().getString(R.string.kowsarFooter), (int)(footerCanvas.getWidth() * 0.4) )), 0.10878F, 0.948F, 0.318424F, 0.9859F  );

        }

        // Stretched to 1024 by 1024 whatever the template's aspect ratio; filter false means no
        // bilinear smoothing.
        Bitmap scaledBitmap= Bitmap.createScaledBitmap(bm, 1024, 1024, false);
        FileOutputStream out = null;
        try {
            // The same file name is used on every run, so each share overwrites the last picture;
            // onPostExecute builds its path the same way.
            out = new FileOutputStream(G.DownloadPath  + "/share_img.jpg");
            // Quality 100 is the highest JPEG setting, and compress reports encoding success,
            // which is stored in imageSaved.
            imageSaved = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        }
        catch (Exception e2)
        {
            // A failed write is logged and leaves imageSaved false, so doInBackground returns
            // false and no chooser opens.
            e2.printStackTrace();
        }
        finally
        {
            // Closed in finally so the stream is released even when compress throws; a failed
            // close is only logged.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Draws text and page as a StaticLayout of width |start - end|, translated to x = width/20 and
     * y = height on mCanvas, and returns the same canvas. While the layout has more than maxLine
     * lines, 10 characters are cut from the end of text, never from page, and the layout is
     * rebuilt.
     */
    private Canvas writeText(Canvas mCanvas, String text, String page, int color, int textSize, int start, int end, int height, int maxLine, Layout.Alignment align, Typeface mTypeface) {
        // Single-line mode: drops the last word while the text, measured at textSize, is wider
        // than 40% of the canvas height, then appends an ellipsis if anything was cut.
        if (maxLine == 1) {
            boolean sub = false;
            while (getTextWidth(text, textSize) > mCanvas.getHeight() * 0.4 && text.lastIndexOf(" ") > 0) {
                text = text.substring(0, text.lastIndexOf(" "));
                sub = true;
            }
            if (sub)
                text = text + " ...";
        }

        TextPaint paintText = new TextPaint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(mTypeface);
        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setColor(color);
        paintText.setTextSize(UiUtils.dpToPx(context, textSize));

        Rect paintTextRect = new Rect();
        paintText.getTextBounds(text + "\n" + page, 0, text.length(), paintTextRect);

        // Spacing multiplier 1 with no extra spacing; includepad true keeps font padding in the
        // line heights.
        StaticLayout sl2 = new StaticLayout(text + "\n" + page, paintText, Math.abs(start - end), align, 1, 0.0F, true);
        while (sl2.getLineCount() > maxLine) {
            text = text.substring(0, text.length() - 10);
            sl2 = new StaticLayout(text + "\n" + page, paintText, Math.abs(start - end), align, 1, 0, true);
        }
        // textHeight is the bounds height of the whole string measured as one run, so line count
        // times that value only estimates the block height.
        float textHeight = getTextHeight(text + "\n" + page, paintText);
        float textYCoordinate = sl2.getLineCount() * textHeight;
        // If the estimate exceeds four fifths of the canvas height passed through dpToPx, nothing
        // is drawn, but the canvas is still returned.
        if (textYCoordinate < UiUtils.dpToPx(context, mCanvas.getHeight() - (mCanvas.getHeight() / 5))) {
            // save and restore keep the translate from affecting later draws on this canvas.
            mCanvas.save();

            // The x offset is a twentieth of the canvas width, 50 px on a 1000-pixel canvas,
            // rather than start or end.
            mCanvas.translate(mCanvas.getWidth() / 20, height);
            sl2.draw(mCanvas);
            mCanvas.restore();
        }
        return mCanvas;
    }

    /**
     * Works like writeText without trimming: it lays text across the full canvas width and takes
     * the line count as 1, so the height check compares only one line's height.
     */
    private Canvas writeTextFooter(Canvas mCanvas, String text, String page, int color, int textSize, int start, int end, int height, int maxLine, Layout.Alignment align, Typeface mTypeface) {

        TextPaint paintText = new TextPaint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(mTypeface);
        paintText.setColor(color);
        paintText.setTextSize(UiUtils.dpToPx(context, textSize));

        Rect paintTextRect = new Rect();
        paintText.getTextBounds(text, 0, text.length(), paintTextRect);

        StaticLayout sl2 = new StaticLayout(text, paintText, mCanvas.getWidth(), align, 1, 0.0F, true);
        float textHeight = getTextHeight(text, paintText);
        int numberOfTextLines = 1;
        float textYCoordinate = numberOfTextLines * textHeight;
        if (textYCoordinate < UiUtils.dpToPx(context, mCanvas.getHeight() - (mCanvas.getHeight() / 5))) {
            mCanvas.save();
            mCanvas.translate(mCanvas.getWidth() / 20, height);
            sl2.draw(mCanvas);
            mCanvas.restore();
        }
        return mCanvas;
    }
    /**
     * Draws text as a single line with its baseline at x, y, in the app typeface, with the size
     * converted by dpToPx.
     */
    private Canvas writeQuot(Canvas mCanvas, String text , int color, int x , int y , int size)
    {

        TextPaint paintText = new TextPaint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(UiUtils.getTypeface(context));
        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setColor(color);
        paintText.setTextSize(UiUtils.dpToPx(context, size));
        Rect bounds = new Rect();
        paintText.getTextBounds(text, 0, text.length(), bounds);
        mCanvas.drawText(text, x , y , paintText);
        return mCanvas;
    }
    /**
     * Paints the top third of the canvas with solid, anti-aliased red and returns the same canvas.
     */
    private Canvas fillBannerColor(Canvas mCanvas)
    {
        Point mLeftTop = new Point((int)(mCanvas.getWidth()*0.02878F), (int)(mCanvas.getHeight()*0.031329F));
        Point mRightTop = new Point((int)(mCanvas.getWidth()*0.279424F), (int)(mCanvas.getHeight()*0.036409F));
        Point mLeftBot = new Point((int)(mCanvas.getWidth()*0.097375F), (int)(mCanvas.getHeight()*0.4149F));
        Point mRightBot = new Point((int)(mCanvas.getWidth()*0.360711F), (int)(mCanvas.getHeight()*0.397121F));

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);

        mCanvas.drawRect(0, 0, mCanvas.getWidth(),
                mCanvas.getHeight() / 3, paint);
        return mCanvas;
    }
    /**
     * Warps the cover into a four-corner quad given as fractions of the canvas size. The right
     * edge is taller or shorter than the left, which gives the cover a tilted look. The matrix
     * stays concatenated on mCanvas when the method returns.
     */
    private Canvas drawBookImage(Canvas mCanvas, Bitmap mBitmap)
    {
        Point mLeftTop;
        Point mRightTop;
        Point mLeftBot;
        Point mRightBot;
        if("com.elviro.pajoohan".contains("pajoohan")){
            mLeftTop = new Point((int)(mCanvas.getWidth()*0.13878F), (int)(mCanvas.getHeight()*0.039829F));
            mRightTop = new Point((int)(mCanvas.getWidth()*0.357024F), (int)(mCanvas.getHeight()*0.065009F));
            mLeftBot = new Point((int)(mCanvas.getWidth()*0.13878F), (int)(mCanvas.getHeight()*0.4849F));
            mRightBot = new Point((int)(mCanvas.getWidth()*0.357024F), (int)(mCanvas.getHeight()*0.455621F));

        }else {
            mLeftTop = new Point((int)(mCanvas.getWidth()*0.641666F), (int)(mCanvas.getHeight()*0.06574F));
            mRightTop = new Point((int)(mCanvas.getWidth()*0.863888F), (int)(mCanvas.getHeight()*0.039814F));
            mLeftBot = new Point((int)(mCanvas.getWidth()*0.641666F), (int)(mCanvas.getHeight()*0.458333F));
            mRightBot = new Point((int)(mCanvas.getWidth()*0.863888F), (int)(mCanvas.getHeight()*0.485185F));
        }
        Matrix matrix = new Matrix();
        // The corner order in from and to must match: top-left, top-right, bottom-left,
        // bottom-right. width - 1 and height - 1 address the last pixel.
        float from[] = new float[] {0, 0, mBitmap.getWidth() - 1, 0, 0,
                mBitmap.getHeight() - 1,
                mBitmap.getWidth() - 1,
                mBitmap.getHeight() - 1};

        float to[] = new float[] {mLeftTop.x, mLeftTop.y, mRightTop.x,
                mRightTop.y, mLeftBot.x, mLeftBot.y, mRightBot.x,
                mRightBot.y};

        // Four point pairs give a full perspective transform, not only scale or rotation.
        matrix.setPolyToPoly(from, 0, to, 0, 4);
        mCanvas.concat(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        mCanvas.drawBitmap(mBitmap, 0, 0, paint);
        return mCanvas;
    }

    /**
     * Places a pre-rendered bitmap at its own size, with all corners derived from one anchor
     * point; bottom does not enter the math. For example, on a 1000-pixel canvas, right 0.926424
     * with a 300-pixel bitmap gives a right edge at 926 and a left edge at 626.
     */
    private Canvas drawBookTitle(Canvas mCanvas, Bitmap mBitmap, float left, float top, float right, float bottom)
    {
        // anchored at the top-right corner, except for the left-anchored position below
        Point mRightTop = new Point((int)(mCanvas.getWidth() * right), (int)(mCanvas.getHeight()*top));
        Point mRightBot = new Point(mRightTop.x, mRightTop.y+mBitmap.getHeight() );
        Point mLeftTop = new Point(mRightTop.x - mBitmap.getWidth() , mRightTop.y);
        Point mLeftBot = new Point(mLeftTop.x, mRightBot.y);

        // This is an exact float match, so only a left argument of 0.10878f switches to top-left
        // anchoring, with the bitmap extending right from that point.
        if (left==0.10878f){
            mLeftTop = new Point((int)(mCanvas.getWidth() * left), (int)(mCanvas.getHeight()*top));
            mLeftBot = new Point(mLeftTop.x, mLeftTop.y+mBitmap.getHeight() );
            mRightTop = new Point(mLeftTop.x + mBitmap.getWidth(), mLeftTop.y);
            mRightBot= new Point(mRightTop.x , mLeftBot.y);
        }


        Matrix matrix = new Matrix();
        float from[] = new float[] {0, 0, mBitmap.getWidth() - 1, 0, 0,
                mBitmap.getHeight() - 1,
                mBitmap.getWidth() - 1,
                mBitmap.getHeight() - 1};
        float to[] = new float[] {mLeftTop.x, mLeftTop.y, mRightTop.x,
                mRightTop.y, mLeftBot.x, mLeftBot.y, mRightBot.x,
                mRightBot.y};
        // The target is an upright rectangle of the bitmap's size, so the mapping is nearly a
        // plain move to the anchor.
        matrix.setPolyToPoly(from, 0, to, 0, 4);
        mCanvas.concat(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        mCanvas.drawBitmap(mBitmap, 0, 0, paint);
        return mCanvas;
    }

    /**
     * Renders title as a bold single-row bitmap: it measures an off-screen TextView with no size
     * limits, lays it out at that size and copies its drawing cache. The second setTextSize call
     * replaces the 50 set before it, so textSize in sp decides the size.
     */
    private  Bitmap makeLayoutBanner(String title, int textColor, int textSize) {
        TextView txtName = new TextView(context);
        txtName.setText(title);
        txtName.setTextColor(textColor);
        txtName.setTextSize(50);
        txtName.setPadding(16,0,16,0);
        txtName.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
        txtName.setTextSize(textSize);

        // UNSPECIFIED in both directions lets the view take its natural single-line width.
        txtName.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        txtName.layout(0, 0, txtName.getMeasuredWidth(), txtName.getMeasuredHeight());
        txtName.setDrawingCacheEnabled(true);
        txtName.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(txtName.getDrawingCache());
        return bm;
    }

    /**
     * Builds the title block as a vertical LinearLayout of MATCH_PARENT rows. The rows are the
     * book name in secondColor on a primaryColor band, the publisher in primaryColor on a
     * secondColor band, and the author in secondColor. size is the pixel width the block must stay
     * within.
     */
    private  Bitmap makeLayoutImage(String bookName,String author,String publisher ,int size) {
        LinearLayout listView = new LinearLayout(context);

        // Fields longer than 36 characters are cut back to their last space, where they have one,
        // and marked "...".
        if(bookName.length()>36 && bookName.trim().lastIndexOf(" ") > 0)
            bookName=bookName.trim().substring(0, bookName.trim().lastIndexOf(" "))+"...";
        if(author.length()>36 && author.trim().lastIndexOf(" ") > 0)
            author=author.trim().substring(0, author.trim().lastIndexOf(" "))+"...";

        if(publisher.length()>36 && publisher.trim().lastIndexOf(" ") > 0)
            publisher=publisher.trim().substring(0, publisher.trim().lastIndexOf(" "))+"...";

        boolean kill = false;
        int textSize =2;
        // Grows the text size from 2 by one step per pass, rebuilding the three-row block each
        // time. It stops on the first size whose measured width exceeds size and returns the
        // bitmap rendered at the size before it.
        while (true) {
            LinearLayout view = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(params);
            TextView txtName = new TextView(context);
            txtName.setText(bookName);
            txtName.setBackgroundColor(primaryColor);
            txtName.setTextColor(secondColor);
            txtName.setPadding(16, 0, 16, 0);
            txtName.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            txtName.setTextSize(UiUtils.convertDpToPixel(context,textSize));


            TextView txtMetaData = new TextView(context);
            txtMetaData.setText(publisher);
            txtMetaData.setTextColor(primaryColor);
            txtMetaData.setBackgroundColor(secondColor);

            txtMetaData.setPadding(16, 0, 16, 0);
            txtMetaData.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            txtMetaData.setTextSize(UiUtils.convertDpToPixel(context, textSize));

            TextView txtMetaData2 = new TextView(context);
            txtMetaData2.setText(author);
            txtMetaData2.setTextColor(secondColor);

            txtMetaData2.setPadding(16, 0, 16, 0);
            txtMetaData2.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            txtMetaData2.setTextSize(UiUtils.convertDpToPixel(context, textSize));


            txtName.setLayoutParams(params);
            txtMetaData.setLayoutParams(params);
            txtMetaData2.setLayoutParams(params);
            view.addView(txtName);
            view.addView(txtMetaData);
            view.addView(txtMetaData2);

            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // kill means the previous pass found an overflow and reset textSize, so this pass
            // renders the final bitmap.
            if (kill) {

                Bitmap bm = Bitmap.createBitmap(view.getDrawingCache());
                return bm;
            }

            textSize++;
            // getWidth equals the measured width after layout. On overflow at size k, textSize
            // becomes k + 1 - 2 = k - 1 for the rendering pass; if size 2 already overflows, the
            // block is rendered at 1.
            if (view.getWidth() > size) {
                kill = true;
                textSize -= 2;
            }
        }
    }
    /**
     * Draws R.drawable.icon stretched onto the rectangle from 60% to 90% of the canvas width and
     * from 20% to 50% of its height, through a poly-to-poly matrix left on the canvas.
     */
    private Canvas drawLogoImage(Canvas mCanvas)
    {
        Matrix matrix = null;
        mCanvas.concat(matrix);
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon).copy(Bitmap.Config.ARGB_8888, true);

        Point mLeftTop = new Point((int)(mCanvas.getWidth()*0.6f), (int)(mCanvas.getHeight()*0.2f));
        Point mRightTop = new Point((int)(mCanvas.getWidth()*0.9f), (int)(mCanvas.getHeight()*0.2f));
        Point mLeftBot = new Point((int)(mCanvas.getWidth()*0.6f), (int)(mCanvas.getHeight()*0.5f));
        Point mRightBot = new Point((int)(mCanvas.getWidth()*0.9f), (int)(mCanvas.getHeight()*0.5f));

        matrix = new Matrix();
        float from[] = new float[] {0, 0, mBitmap.getWidth() - 1, 0, 0,
                mBitmap.getHeight() - 1,
                mBitmap.getWidth() - 1,
                mBitmap.getHeight() - 1};
        float to[] = new float[] {mLeftTop.x, mLeftTop.y, mRightTop.x,
                mRightTop.y, mLeftBot.x, mLeftBot.y, mRightBot.x,
                mRightBot.y};
        matrix.setPolyToPoly(from, 0, to, 0, 4);
        mCanvas.concat(matrix);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        mCanvas.drawBitmap(mBitmap, 0, 0, paint);
        return mCanvas;
    }
    /**
     * Returns its argument unchanged; the quote passes through it before being drawn.
     */
    private String removeErab(String text){
        return text;
    }

    /**
     * Height of the tight bounds of text in paint, measured as one run even if the string holds a
     * newline.
     */
    private  float getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Width of the tight bounds of text in the app typeface at textSize passed through dpToPx;
     * writeText's single-line trim uses it.
     */
    private float getTextWidth(String text, int textSize) {
        Rect rect = new Rect();
        TextPaint paintText = new TextPaint();
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTypeface(UiUtils.getTypeface(context));

        paintText.setTextAlign(Paint.Align.LEFT);
        paintText.setTextSize(UiUtils.dpToPx(context, textSize));
        paintText.getTextBounds(text, 0, text.length(), rect);

        return rect.width();
    }
    /**
     * Chooses the template drawable and loads primaryColor, secondColor and textColor from the
     * shareImage attributes of a theme style, defaulting to blue, yellow and white when an
     * attribute is missing. Every case maps to R.drawable.book and R.style.AppThemeLite.
     */
    private int GetShareDrawable(boolean random){

        int[] attrs=new int[]{R.attr.shareImagePrimaryColor,R.attr.shareImageSecondColor,R.attr.shareImageTextColor};
        TypedArray ta = null;
        int result=R.drawable.book;
        Random rand = new Random();
        int n= getSelectedTheme();
        // With random, n is drawn from 0 to 4. A draw equal to the saved theme is replaced by (n +
        // 2) / 2 in integer division, so theme 3 drawn as 3 becomes 2.
        if (random) {
             n = rand.nextInt(5);
            if (n == getSelectedTheme())
                n = (n + 2) / 2;
        }
        switch (n){
            case 0:result= R.drawable.book;
                ta =context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 1:result= R.drawable.book;
                ta =context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 2:result= R.drawable.book;
                ta =context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 3:result= R.drawable.book;
                ta =context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;

            case 4:result= R.drawable.book;
                ta =context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;

            case 5:result= R.drawable.book;
                ta =context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
        }
         primaryColor = ta.getColor(0, Color.BLUE);
         secondColor = ta.getColor(1, Color.YELLOW);
         textColor = ta.getColor(2, Color.WHITE);
         // recycle releases the TypedArray, so it must come after the three color reads.
         ta.recycle();
         return result;
    }


    /**
     * The saved theme index from PrefManager, used as n when random is false.
     */
    private int getSelectedTheme() {
        return PrefManager.getInstance(context).getTheme();
    }


    /**
     * The arguments must come in this order: Boolean random, String quote, String book id, String
     * page number; any other type fails the cast.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // Returns true once the image is saved. Glide execution and interrupt failures
            // return false, and other exceptions propagate.
            shareImage((Boolean) objects[0],(String)objects[1],(String)objects[2],(String)objects[3]);
            return imageSaved;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the main thread and shares only when doInBackground returned true. The text holds
     * the share title, a web link by getWebID, the in-app line and a link by getID, each on its
     * own line.
     */
    @Override
    protected void onPostExecute(Object o) {
        if (o instanceof Boolean &&(boolean)o){
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            String shareText="";
            shareText=this.context.getResources().getString(R.string.kawsarShareTitle) ;
            shareText+= "\nhttps://library.example/document/"+bookInLib.getWebID()+"\n"+
                    context.getString(R.string.show_int_app)
                    + "\nhttps://library.example/document/"+bookInLib.getID();
            Uri imgUri=Uri.parse("file://" + G.DownloadPath + "/"+"share_img.jpg");
            String strPath=G.DownloadPath + "/"+"share_img.jpg";

            File file = createImageFile(strPath);
            // FileProvider turns the file under G.DownloadPath into a content URI using the
            // authority in app_id_file_provider; the path has to fall within that provider's
            // configured paths.
            Uri photoURI = FileProvider.getUriForFile(context,context.getString(R.string.app_id_file_provider), file);

            sharingIntent.setType("image/*");
            // The same text is sent as both the body and the subject.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareText);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString( R.string.kawsarShareTitleChooseMethod)));
        }
    }
    /**
     * Wraps the path in a File without creating anything on disk.
     */
    private File createImageFile(String address){
        return new File(address);
    }


    /**
     * Returns the last size from 2 upward at which the single-line text, with its 16 px side
     * padding, is not measured wider than size. For example, if 11 fits and 12 does not, it
     * returns 11.
     */
    private int getTextSize(String txt, int size) {
        boolean kill = false;
        int textSize =2;
        while (true) {
            TextView txtName = new TextView(context);
            txtName.setText(txt);
            txtName.setTextColor(textColor);
            txtName.setPadding(16,0,16,0);
            txtName.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            // Here textSize is passed in sp as it is, unlike makeLayoutImage, which first passes
            // it through convertDpToPixel.
            txtName.setTextSize(textSize);
            txtName.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            txtName.layout(0, 0, txtName.getMeasuredWidth(), txtName.getMeasuredHeight());
            txtName.setDrawingCacheEnabled(true);
            txtName.buildDrawingCache();
            if (kill)
                return textSize;
            textSize++;
            // After an overflow, one more view is built before returning, and only textSize is
            // taken from it. If even size 2 is too wide, the method returns 1.
            if (txtName.getWidth() > size) {
                textSize -= 2;
                kill = true;
            }
        }
    }
}
