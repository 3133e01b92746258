/*
 * Builds a shareable picture for a book and then opens a share chooser with it. On the background
 * thread, shareImage downloads the cover with Glide and picks a background drawable and three
 * theme colours. writeTextOnDrawable then warps the cover onto that background, draws a
 * title/producer/publisher block and three text banners made from off-screen TextViews, and saves
 * the result as a 1024x1024 JPEG. onPostExecute builds the share text from the description and two
 * links, and attaches the image through a FileProvider URI. The steps share state through fields:
 * GetShareDrawable must set the colours before any text is rendered, and onPostExecute reads the
 * detail and bookInLib that shareImage stored.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.BookInLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ExecutionException;

/**
 * Raw AsyncTask: execute receives a Boolean and a BookDetail, and the result is a Boolean telling
 * onPostExecute whether the JPEG was written.
 */
public class ShareBookImage extends AsyncTask {


    /**
     * Used to decode resources, build TextViews and, in onPostExecute, start the chooser activity,
     * so it must be valid for the whole task.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;
    /**
     * Filled by GetShareDrawable from theme attributes and read by makeLayoutImage and the
     * banners, so GetShareDrawable has to run before any text is rendered.
     */
    private int primaryColor;
    private int secondColor;
    private int textColor;
    /**
     * Set from Bitmap.compress; stays false if opening or writing the file throws before compress
     * returns.
     */
    private boolean imageSaved;


    /**
     * Built in shareImage on the worker thread and read again in onPostExecute for the web ID and
     * ID in the links.
     */
    private BookInLib bookInLib;
    private BookDetail detail;

    public ShareBookImage(Context context) {
        this.context = context;
    }

    /**
     * Blocking call that must run off the main thread: futureTarget.get() waits for the Glide
     * download of the full-size cover and throws ExecutionException or InterruptedException, which
     * doInBackground turns into false.
     */
    private void shareImage(boolean isRandomImage, BookDetail bookDetail) throws ExecutionException, InterruptedException {
        detail = bookDetail;
        // Copies only the fields the drawing and the share links use from the detail into a fresh
        // BookInLib.
        bookInLib = new BookInLib();
        bookInLib.setImage(bookDetail.getImage());
        bookInLib.setID(bookDetail.getId());
        bookInLib.setProducer(bookDetail.getProducer()
        );
        bookInLib.setPublisher(bookDetail.getPublisher());
        bookInLib.setName(bookDetail.getTitle());
        bookInLib.setWebID(bookDetail.getWeb_id());
        // SIZE_ORIGINAL for both sides keeps the downloaded file unscaled, so the cover bitmap
        // keeps its native resolution before it is warped.
        FutureTarget<File> futureTarget = Glide.with(context).downloadOnly().load(bookInLib.getImage()).submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        File originalImage = futureTarget.get();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(originalImage.getAbsolutePath(), options);

        // Must come before writeTextOnDrawable because it also sets primaryColor, secondColor and
        // textColor as a side effect.
        int backImage = GetShareDrawable(isRandomImage);
        writeTextOnDrawable(backImage, bookInLib.getName(), bookInLib.getProducer().getTitle(), bookInLib.getPublisher().getTitle(), bitmap);
    }

    private int getTextLines(String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.book).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        TextPaint paint = new TextPaint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(UiUtils.getTypeface(context));
        paint.setTextAlign(Paint.Align.CENTER);
        float scale = (float) 0.0141123;
        paint.setTextSize(UiUtils.dpToPx(this.context, (int) (canvas.getWidth() * scale)));
        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);
        StaticLayout mTextLayout = new StaticLayout(text, paint, (canvas.getWidth() - (canvas.getWidth() / 10)), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true);
        return mTextLayout.getLineCount();
    }

    /**
     * Shortens text over 50 characters at a word boundary. For example, a 60-character title of
     * twelve 4-letter words keeps ten words (49 chars); adding the eleventh would make 49+4 > 50,
     * so it returns those ten words plus " ...". A single 60-character word with no space has no
     * second word to test and comes back whole.
     */
    private String getTextSub(String text) {
        if (text.length() > 50) {
            String[] words = text.split(" ");
            String textSub = words[0];
            for (int i = 1; i < words.length; i++) {
                // The test ignores the joining space, so a result can reach 51 characters, and if
                // no word trips it the full text is rebuilt without " ...".
                if (textSub.length() + words[i].length() > 50) {
                    return textSub + " ...";
                }
                textSub = textSub + " " + words[i];
            }
            return textSub;
        }
        return text;
    }


    /**
     * Every Canvas below wraps the same mutable bitmap bm, so all drawing piles up on one image; a
     * new Canvas is made for each element because drawBookImage and drawBookTitle concat a matrix
     * onto their canvas, and reusing one would stack the earlier transforms.
     */
    private void writeTextOnDrawable(int drawableId, String text1, String text2, String text3, Bitmap bitmap1) {

        // copy(..., true) makes a mutable bitmap, which a Canvas needs; the decoded resource
        // itself cannot be drawn on.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        // Title and publisher go through NumberToFa or NumberToEn according to bookInLib.isRtl();
        // the producer in text2 is only shortened.
        text1 = getTextSub(bookInLib.isRtl() ? UiUtils.NumberToFa(text1) : UiUtils.NumberToEn(text1));
        text3 = getTextSub(bookInLib.isRtl() ? UiUtils.NumberToFa(text3) : UiUtils.NumberToEn(text3));
        text2 = getTextSub(text2);

        Canvas noDrawColor1 = new Canvas(bm);
        noDrawColor1 = drawBookImage(noDrawColor1, bitmap1);

        Canvas noDrawColor2 = new Canvas(bm);
        // The text block is limited to 55% of the background width and 18% of its height. Note the
        // argument order: text3 (publisher) goes in as txt2 and text2 (producer) as txt3.
        Bitmap bookTitle = makeLayoutImage(text1, text3, text2, (int) (noDrawColor2.getWidth() * 0.55), (int) (noDrawColor2.getHeight() * 0.18));



        // l + r is 0.25 + 0.75 = 1, so drawBookTitle centres the block horizontally with its top
        // at 72.49% of the height.
        noDrawColor2 = drawBookTitle(noDrawColor2, bookTitle, (float) 0.25, (float) 0.7249, (float) 0.75, (float) 0.8849);

        Canvas forColor1 = new Canvas(bm);
        // Banner with the title string in primaryColor, sized to fit 20% of the width, right edge
        // at 97.6424% of the width and top at 16.49% of the height.
        if ("com.elviro.pajoohan".contains("pajoohan"))
            forColor1 = drawBookTitle(forColor1, makeLayoutBanner(context.getResources().getString(R.string.kawsarTitle), primaryColor, getTextSize(context.getResources().getString(R.string.kawsarTitle),(int) (forColor1.getWidth() * 0.2))), (float) 0.78878, (float) 0.1649, (float) 0.976424, (float) 0.2109);
        else
            forColor1 = drawBookTitle(forColor1, makeLayoutBanner(context.getResources().getString(R.string.kawsarTitle), primaryColor, getTextSize(context.getResources().getString(R.string.kawsarTitle),(int) (forColor1.getWidth() * 0.2))), (float) 0.019444, (float) 0.1649, (float) 0.237037, (float) 0.2109);
        Canvas forColor2 = new Canvas(bm);
        // URL banner in secondColor. Passing l = 0.10878 selects the left-aligned case in
        // drawBookTitle, so it starts at 10.878% of the width with its top at 94.8% of the height.
        if ("com.elviro.pajoohan".contains("pajoohan"))
            forColor2 = drawBookTitle(forColor2, makeLayoutBanner("https://portal.example", secondColor, getTextSize("https://portal.example",(int) (forColor2.getWidth() * 0.2))), (float) 0.10878, (float) 0.948, (float) 0.318424, (float) 0.9859);
        else
            forColor2 = drawBookTitle(forColor2, makeLayoutBanner("https://portal.example", secondColor, getTextSize("https://portal.example",(int) (forColor2.getWidth() * 0.2))), (float) 0.48878, (float) 0.9434, (float) 0.88122, (float) 0.9859);

        Canvas forColor3 = new Canvas(bm);
        // Footer string in textColor, sized to fit 40% of the width, right-aligned at 88.122% of
        // the width with its top at 94.34% of the height.
        if ("com.elviro.pajoohan".contains("pajoohan"))
            forColor3 = drawBookTitle(forColor3, makeLayoutBanner(context.getResources().getString(R.string.kowsarFooter), textColor, getTextSize(context.getResources().getString(R.string.kowsarFooter),(int) (forColor3.getWidth() * 0.4))), (float) 0.48878, (float) 0.9434, (float) 0.88122, (float) 0.9859);
        else
            forColor3 = drawBookTitle(forColor3, makeLayoutBanner(context.getResources().getString(R.string.kowsarFooter), textColor, getTextSize(context.getResources().getString(R.string.kowsarFooter),(int) (forColor3.getWidth() * 0.4))), (float) 0.10878, (float) 0.948, (float) 0.318424, (float) 0.9859);

        // Forces a fixed 1024x1024 output whatever the drawable's size, stretching it if its
        // aspect ratio is not square; filter=false uses nearest-neighbour sampling.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, 1024, 1024, false);

        FileOutputStream out = null;

        try {
            // Always overwrites the same file name, which onPostExecute then rebuilds the path for
            // and shares.
            out = new FileOutputStream(G.DownloadPath+"/share_img.jpg");

            // Quality 100 gives the largest JPEG; compress returns false if encoding fails, and
            // that value becomes the task result.
            imageSaved = resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so the file handle is released even when compress
            // throws.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Warps the cover onto a four-point shape given as fractions of the canvas size, which gives a
     * perspective look. For example, on a 1000x1000 background the top-left corner lands at (358,
     * 63) and the bottom-left at (358, 699).
     */
    private Canvas drawBookImage(Canvas noDrawColor, Bitmap bitmap1) {
        Point mLeftTop;
        Point mRightTop;
        Point mLeftBot;
        Point mRightBot;
        if ("com.elviro.pajoohan".contains("pajoohan")) {
            mLeftTop = new Point((int) (noDrawColor.getWidth() * 0.35878F), (int) (noDrawColor.getHeight() * 0.063229F));
            mRightTop = new Point((int) (noDrawColor.getWidth() * 0.675024F), (int) (noDrawColor.getHeight() * 0.100009F));
            mLeftBot = new Point((int) (noDrawColor.getWidth() * 0.35878F), (int) (noDrawColor.getHeight() * 0.6999F));
            mRightBot = new Point((int) (noDrawColor.getWidth() * 0.675024F), (int) (noDrawColor.getHeight() * 0.655621F));
        } else {
            mLeftTop = new Point((int) (noDrawColor.getWidth() * 0.325925F), (int) (noDrawColor.getHeight() * 0.100925F));
            mRightTop = new Point((int) (noDrawColor.getWidth() * 0.641666), (int) (noDrawColor.getHeight() * 0.062962F));
            mLeftBot = new Point((int) (noDrawColor.getWidth() * 0.325F), (int) (noDrawColor.getHeight() * 0.657407F));
            mRightBot = new Point((int) (noDrawColor.getWidth() * 0.639814F), (int) (noDrawColor.getHeight() * 0.696296F));
        }
        // Clips the cover to a 1-dip rounded rectangle and, with a border of 0 dips, draws a
        // hairline gray outline.
        Bitmap mBitmap = getRoundedCornerBitmap(bitmap1, Color.RED, 1, 0, context);
        Matrix mMatrix = new Matrix();
        // The source corners use width-1 and height-1, so the last pixel column and row map
        // exactly onto the right and bottom target points.
        float width = (float) (mBitmap.getWidth() - 1);
        float height = (float) (mBitmap.getHeight() - 1);


        // map the bitmap corners onto the target quadrilateral
        mMatrix.setPolyToPoly(new float[]{
                        0, 0,
                        width, 0,
                        0, height,
                        width, height,
                }, 0,
                new float[]{
                        mLeftTop.x, mLeftTop.y,
                        mRightTop.x, mRightTop.y,
                        mLeftBot.x, mLeftBot.y,
                        mRightBot.x, mRightBot.y,
                }, 0, 4);
        // concat puts the perspective matrix on this canvas, so the drawBitmap at (0, 0) below
        // lands inside the quadrilateral.
        noDrawColor.concat(mMatrix);

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);

        noDrawColor.drawBitmap(mBitmap, 0, 0, paint1);

        return noDrawColor;
    }


    /**
     * Draws a white rounded rectangle, then draws the source with SRC_IN so only pixels inside
     * that shape survive, then strokes the outline in gray. The output has the same size as the
     * input.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int cornerDips,
                                                int borderDips, Context context) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Converts dips to pixels with the display density and truncates, for example 1 dip at
        // density 2.625 gives 2 px.
        final int borderSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                borderDips,
                context.getResources().getDisplayMetrics());
        final int cornerSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                cornerDips,
                context.getResources().getDisplayMetrics());
        final int color2 = Color.WHITE;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(color2);
        paint.setStyle(Paint.Style.FILL);
        // Clears the new bitmap to fully transparent, so that SRC_IN later keeps nothing outside
        // the rounded shape.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // draw border
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 is an Android hairline, drawn one pixel wide whatever the scale.
        paint.setStrokeWidth(borderSizePx);
        canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

        return output;
    }

    /**
     * Places an unscaled bitmap with its top at t times the canvas height. By default it is
     * right-aligned to r times the width. When l + r equals 1 it is centred, and when l is exactly
     * 0.10878F it is left-aligned at l times the width. Because the target rectangle keeps the
     * bitmap's size, the matrix is a translation with a near-unit scale.
     */
    private Canvas drawBookTitle(Canvas noDrawColor, Bitmap book, float l, float t, float r, float b) {

        Point mRightTop;
        mRightTop = new Point((int) (noDrawColor.getWidth() * r), (int) (noDrawColor.getHeight() * t));
        // Corners are derived from the top-right point and the bitmap's own size. For example, on
        // a 1000-wide canvas with r = 0.976424, a 200-px banner spans x 776 to 976.
        Point mRightBot = new Point(mRightTop.x, mRightTop.y + book.getHeight());
        Point mLeftTop = new Point(mRightTop.x - book.getWidth(), mRightTop.y);
        Point mLeftBot = new Point(mLeftTop.x, mRightBot.y);

        // Exact float comparison: the callers pass (float) casts of the same literals, so 0.25F +
        // 0.75F gives exactly 1.0F.
        if (l + r == 1) {
            // Centring uses integer halves, so for an odd width the box may be one pixel left of
            // true centre.
            mRightTop = new Point((noDrawColor.getWidth() / 2 + book.getWidth() / 2), (int) (noDrawColor.getHeight() * t));
            mRightBot = new Point(mRightTop.x, mRightTop.y + book.getHeight());
            mLeftTop = new Point(mRightTop.x - book.getWidth(), mRightTop.y);
            mLeftBot = new Point(mLeftTop.x, mRightBot.y);
        } else if (l == 0.10878F) {
            mLeftTop = new Point((int) (noDrawColor.getWidth() * l), (int) (noDrawColor.getHeight() * t));
            mLeftBot = new Point(mLeftTop.x, mLeftTop.y + book.getHeight());
            mRightTop = new Point(mLeftTop.x + book.getWidth(), mLeftTop.y);
            mRightBot = new Point(mRightTop.x, mLeftBot.y);
        }
        Matrix mMatrix = new Matrix();
        float width = (float) (book.getWidth() - 1);
        float height = (float) (book.getHeight() - 1);


        // map the bitmap corners onto the target quadrilateral
        mMatrix.setPolyToPoly(new float[]{
                        0, 0,
                        width, 0,
                        0, height,
                        width, height,
                }, 0,
                new float[]{
                        mLeftTop.x, mLeftTop.y,
                        mRightTop.x, mRightTop.y,
                        mLeftBot.x, mLeftBot.y,
                        mRightBot.x, mRightBot.y,
                }, 0, 4);
        noDrawColor.concat(mMatrix);

        Paint paint1 = new Paint();
        paint1.setAntiAlias(true);

        noDrawColor.drawBitmap(book, 0, 0, paint1);

        return noDrawColor;
    }


    /**
     * Renders one line of bold text to a bitmap by measuring an unattached TextView with no size
     * limit, laying it out at that size and copying its drawing cache. size is passed to
     * setTextSize, so it is read in sp.
     */
    private Bitmap makeLayoutBanner(String txt, int color, int size) {

        TextView txtName = new TextView(this.context);
        txtName.setText(txt);
        txtName.setTextColor(color);
        // Padding is 16 px on each side; getTextSize includes the same padding when it fits the
        // width.
        txtName.setPadding(16, 0, 16, 0);
        txtName.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
        txtName.setTextSize(size);
        txtName.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        txtName.layout(0, 0, txtName.getMeasuredWidth(), txtName.getMeasuredHeight());
        txtName.setDrawingCacheEnabled(true);
        txtName.buildDrawingCache();
        Bitmap unscaledBitmap = Bitmap.createBitmap(txtName.getDrawingCache());
        return unscaledBitmap;
    }

    /**
     * Grows size by one until the three-line block is wider than maxW or taller than maxH, then
     * renders once more at the largest size that fitted. Example: if size 9 fits and size 10
     * overflows, size becomes 11, then 11 - 2 = 9, and the next pass returns the bitmap at 9. If
     * size 2 already overflows, it renders at 1.
     */
    private Bitmap makeLayoutImage(String txt1, String txt2, String txt3, int maxW, int maxH) {
        int size = 2;
        boolean isProbablyLimit = false;

        LinearLayout lay = new LinearLayout(context);

        // grow the text size until the layout exceeds the bounds, then render it
        while (true) {
            // A new layout and new views are built on each pass, so no measurement carries over
            // from a larger size.
            lay = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lay.setOrientation(LinearLayout.VERTICAL);
            lay.setLayoutParams(params);

            TextView txtName = new TextView(this.context);
            txtName.setText(txt1);
            txtName.setTextColor(primaryColor);
            txtName.setGravity(Gravity.CENTER);
            txtName.setPadding(16, 0, 16, 0);
            txtName.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            // The title line is 4 units larger than the two metadata lines, which share the same
            // size.
            txtName.setTextSize(UiUtils.convertDpToPixel(context, size) + 4.0F);

            TextView txtMetaData2 = new TextView(this.context);
            txtMetaData2.setText(txt3);
            txtMetaData2.setGravity(Gravity.CENTER);
            txtMetaData2.setTextColor(secondColor);
            txtMetaData2.setPadding(16, 0, 16, 0);
            txtMetaData2.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            txtMetaData2.setTextSize(UiUtils.convertDpToPixel(context, size));

            TextView txtMetaData3 = new TextView(this.context);
            txtMetaData3.setText(txt2);
            txtMetaData3.setGravity(Gravity.CENTER);
            txtMetaData3.setTextColor(context.getResources().getColor(R.color.secondaryTextColor));
            txtMetaData3.setPadding(16, 0, 16, 0);
            txtMetaData3.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            txtMetaData3.setTextSize(UiUtils.convertDpToPixel(context, size));

            //set layout params
            txtName.setLayoutParams(params);
            txtMetaData2.setLayoutParams(params);
            txtMetaData3.setLayoutParams(params);

            //add textViews to parent layout
            lay.addView(txtName);
            lay.addView(txtMetaData2);
            lay.addView(txtMetaData3);


            // UNSPECIFIED specs let the block take its natural size; that size is what gets
            // compared with maxW and maxH below.
            lay.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            lay.layout(0, 0, lay.getMeasuredWidth(), lay.getMeasuredHeight());
            lay.setDrawingCacheEnabled(true);
            lay.buildDrawingCache();
            // The flag is set one pass earlier, so the bitmap returned here is the one built at
            // the reduced size.
            if (isProbablyLimit) {
                Bitmap unscaledBitmap = Bitmap.createBitmap(lay.getDrawingCache());
                return unscaledBitmap;
            }
            size++;
            if (lay.getWidth() > maxW || lay.getHeight() > maxH) {
                isProbablyLimit = true;
                size -= 2;
            }
        }
    }

    /**
     * Same grow-then-step-back search as makeLayoutImage for a single line, but it returns the
     * size and not a bitmap: the first size whose width exceeds maxW, minus one. maxW includes the
     * 32 px of horizontal padding.
     */
    private int getTextSize(String txt, int maxW) {
        int size = 2;
        boolean isProbablyLimit = false;

        // grow the text size until the text is wider than maxW
        while (true) {
            TextView txtName = new TextView(this.context);
            txtName.setText(txt);
            txtName.setTextColor(textColor);
            txtName.setPadding(16, 0, 16, 0);
            txtName.setTypeface(UiUtils.getIranSansTypeFace(context), Typeface.BOLD);
            txtName.setTextSize(size);
            txtName.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            txtName.layout(0, 0, txtName.getMeasuredWidth(), txtName.getMeasuredHeight());
            txtName.setDrawingCacheEnabled(true);
            txtName.buildDrawingCache();
            if (isProbablyLimit) {
                return size;
            }
            size++;
            if (txtName.getWidth() > maxW) {
                isProbablyLimit = true;
                size -= 2;
            }
        }
    }

    private Canvas drawLogoImage(Canvas mCanvas) {
        mCanvas.concat((Matrix) null);
        Bitmap mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon).copy(Bitmap.Config.ARGB_8888, true);

        Point mLeftTop = new Point((int) (mCanvas.getWidth() * 0.6F), (int) (mCanvas.getHeight() * 0.2F));
        Point mRightTop = new Point((int) (mCanvas.getWidth() * 0.9F), (int) (mCanvas.getHeight() * 0.2F));
        Point mLeftBot = new Point((int) (mCanvas.getWidth() * 0.6F), (int) (mCanvas.getHeight() * 0.5F));
        Point mRightBot = new Point((int) (mCanvas.getWidth() * 0.9F), (int) (mCanvas.getHeight() * 0.5F));
        Matrix mMatrix = new Matrix();
        float width = (float) (mBitmap.getWidth() - 1);
        float height = (float) (mBitmap.getHeight() - 1);


        // map the bitmap corners onto the target quadrilateral
        mMatrix.setPolyToPoly(new float[]{
                        0, 0,
                        width, 0,
                        0, height,
                        width, height,
                }, 0,
                new float[]{
                        mLeftTop.x, mLeftTop.y,
                        mRightTop.x, mRightTop.y,
                        mLeftBot.x, mLeftBot.y,
                        mRightBot.x, mRightBot.y,
                }, 0, 4);
        mCanvas.concat(mMatrix);


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        mCanvas.drawBitmap(mBitmap, 0, 0, paint);

        return mCanvas;
    }

    /**
     * Picks the background drawable and loads the three share colours from theme attributes into
     * the fields, with BLUE, YELLOW and WHITE as defaults when an attribute is missing. Every
     * listed case picks the same drawable and style.
     */
    private int GetShareDrawable(boolean isRandomImage) {
        int theme = getSelectedTheme();
        int id = R.drawable.book_share;
        int[] attrs = new int[]{R.attr.shareImagePrimaryColor, R.attr.shareImageSecondColor, R.attr.shareImageTextColor};
        TypedArray ta = null;
        Random rand = new Random();
        if (isRandomImage) {
            // nextInt(5) yields 0 to 4. If that matches the stored theme it becomes (theme + 2) /
            // 2, for example 3 becomes 2 and 4 becomes 3.
            theme = rand.nextInt(5);
            if (theme == getSelectedTheme()) {
                theme = (theme + 2) / 2;
            }
        }
        switch (theme) {
            case 0:
                id = R.drawable.book_share;
                ta = context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 1:
                id = R.drawable.book_share;
                ta = context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 2:
                id = R.drawable.book_share;
                ta = context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 3:
                id = R.drawable.book_share;
                ta = context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 4:
                id = R.drawable.book_share;
                ta = context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
            case 5:
                id = R.drawable.book_share;
                ta = context.obtainStyledAttributes(R.style.AppThemeLite, attrs);
                break;
        }
        primaryColor = ta.getColor(0, Color.BLUE);
        secondColor = ta.getColor(1, Color.YELLOW);
        textColor = ta.getColor(2, Color.WHITE);
        // The TypedArray is recycled after the colours are read, so it must not be touched again.
        ta.recycle();
        return id;
    }

    private int getSelectedTheme() {
        return PrefManager.getInstance(context).getTheme();
    }


    /**
     * objects[0] is isRandomImage (Boolean) and objects[1] is the BookDetail. Returns true only
     * when shareImage finishes and the image was written. An interrupted or failed download returns false, and then nothing
     * is shared.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        try {
            shareImage((boolean) objects[0], (BookDetail) objects[1]);
            return imageSaved;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs on the main thread and only shares when the task result is Boolean true; false or a
     * failed download shows nothing.
     */
    @Override
    protected void onPostExecute(Object o) {
        if (o instanceof Boolean && ((boolean) o)) {
            // Html.fromHtml strips the markup so the shared text is plain.
            String description = Html.fromHtml(detail.getDescription(), null, null).toString();
            // Cut only when there is a space at or after index 250. The text is cut there and " ..." is
            // appended, so kept descriptions run a little over 250 characters.
            if (description.length() > 300 && description.indexOf(" ", 250) != -1)
                description = description.substring(0, description.indexOf(" ", 250)) + " ...";
            // The share text is the description, a title line, a link built from the web ID, a
            // second label, and a link built from the local ID, separated by newlines.
            String shareBody = description +
                    "\n" +
                    context.getResources().getString(R.string.kawsarShareTitle) +
                    "\n" +
                    "https://portal.example" + "/document/" +
                    bookInLib.getWebID() +
                    "\n" +
                    context.getString(R.string.show_int_app) + "\n" +
                    "https://portal.example" + "/document/" +
                    bookInLib.getID();
            File imageFile = createImageFile(G.DownloadPath+"/share_img.jpg");
            // FileProvider turns the file into a content URI under the authority read from
            // resources; the file must sit in a path that provider is configured to expose.
            Uri imageUri = FileProvider.getUriForFile(
                    context,
                    context.getString(R.string.app_id_file_provider),
                    imageFile
            );
            DocumentFile file = DocumentFile.fromSingleUri(context, imageUri);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            // The image travels as EXTRA_STREAM and the text as EXTRA_TEXT, and the chooser lets
            // the user pick the receiving app.
            sharingIntent.setType("image/*");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.kawsarShareTitleChooseMethod)));
        }
    }

    /**
     * Only wraps the path; it does not check or create the file on disk.
     */
    private File createImageFile(String share_img_jpg) {
        return new File(share_img_jpg);
    }
}
