/*
 * Builds the styled text of one book page for display off the main thread, and answers
 * term-translation lookups from the web service. getPageText, reloadPageText and getTranslate each
 * queue a task on one single-thread executor and return a LiveData that the task fills with
 * postValue, so tasks run one at a time in submission order. buildPage reads the raw page and
 * turns its three-character markers into coloured clickable spans, then adds search,
 * stored-highlight and image spans in that order. Clicks on paragraph markers and highlights are
 * published on the default EventBus, and image clicks open a zoom dialog.
 */
package com.elviro.Kawsar.view_presenter.showbook.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageZoom.ImageViewTouch;
import com.elviro.Kawsar.custom_view.imageZoom.ImageViewTouchBase;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.CenterSpan;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.CustomClick;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.CustomClick2;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.CustomClick3;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.ImageClick;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPageModel {

    /**
     * Three-character delimiters in stored page text, in open/close pairs: OpenPage/EndPage and
     * OpenPavaragh/EndPavaragh are shown as parentheses, and OpenEstelah/EndEstelah as square
     * brackets. All six are used both as regular expressions and as literal indexOf targets, which
     * works because none holds a regex metacharacter.
     */
    private String OpenPage = "!@#";
    private String EndPage = "#@!";
    private String OpenEstelah = "&&&";
    private String EndEstelah = "!!!";
    private String OpenPavaragh = "@@@";
    private String EndPavaragh = "###";
    /**
     * Screen width in pixels, read once in the constructor; it is the base for every image size in
     * getDrawable and ImageClick.
     */
    private int width;
    /**
     * One worker thread runs every queued task, so page builds, translation lookups and
     * re-searches never overlap, and mBookDatabase is only touched from that thread.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    private Context context;
    private BookDatabase mBookDatabase;

    /**
     * Needs an Activity rather than any Context because the screen width comes from its window
     * manager; the Activity is kept as the context for resources, dialogs and database access.
     */
    public ShowPageModel(@NotNull Activity context) {
        this.context = context;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
    }

    /**
     * Returns at once; the LiveData receives the finished page later, after the worker builds it,
     * and stays empty if buildPage throws.
     */
    public LiveData<Spannable> getPageText(String rBookID, String bookID, String pageNumber, String searchWord, boolean isRTL) {
        MutableLiveData<Spannable> liveData = new MutableLiveData<>();
        // mBookDatabase is created on the worker thread, and buildPage() reads it, so buildPage()
        // must only run through this executor.
        service.submit(() -> {
            if (mBookDatabase == null) {
                mBookDatabase = BookDatabase.getInstance(context);
            }
            liveData.postValue(buildPage(rBookID, bookID, pageNumber, searchWord, isRTL));
        });
        return liveData;
    }

    /**
     * Re-applies search colouring to an already built page on the worker thread; the same
     * Spannable object is changed in place and then posted.
     */
    public LiveData<Spannable> reloadPageText(Spannable spannable, String searchWord) {
        MutableLiveData<Spannable> liveData = new MutableLiveData<>();
        service.submit(() -> {
            liveData.postValue(serachInPage(spannable, searchWord));
        });
        return liveData;
    }

    /**
     * Queries WebService for searchWord with the given method and expects a JSON object with
     * response.code 200, plus data.results and data.num_found; each result becomes an EstelahItem.
     * Any parse or network exception is caught, and nothing is posted.
     */
    public LiveData<ArrayList<EstelahItem>> getTranslate(String searchWord, String method) {
        MutableLiveData<ArrayList<EstelahItem>> liveData = new MutableLiveData<>();
        service.submit(() -> {
            ArrayList<EstelahItem> result = new ArrayList<>();
            try {
                Object o = WebService.getInstance(context).getTranslate(searchWord, method);
                if (o instanceof JSONObject) {
                    JSONObject reply = (JSONObject) o;
                    if (reply.has("response")) {
                        JSONObject obj = reply.getJSONObject("response");
                        if (obj.has("code") && obj.getInt("code") == 200) {
                            if (reply.has("data")) {
                                JSONArray objData = reply.getJSONObject("data").getJSONArray("results");
                                int numFound = reply.getJSONObject("data").getInt("num_found");
                                // With no hits, an "exact" lookup starts another lookup with
                                // method "like"; any other method ends here, and nothing is
                                // posted.
                                if (numFound <= 0) {
                                    if (method.equalsIgnoreCase("exact")) {
                                        getTranslate(searchWord, "like");
                                    }
                                } else {
                                    for (int i = 0; i < objData.length(); i++) {
                                        JSONObject mObj = objData.getJSONObject(i);
                                        EstelahItem mEstelahItem = new EstelahItem();
                                        mEstelahItem.Content = mObj.getString("text");
                                        mEstelahItem.Domain = mObj.getString("source");
                                        mEstelahItem.Code = "";
                                        mEstelahItem.Title = mObj.getString("title");
                                        // Title falls back from title to title_en, then to the
                                        // not_found string resource, whenever the current value is
                                        // blank after trimming.
                                        if (mEstelahItem.Title.trim().length() < 1)
                                            mEstelahItem.Title = mObj.getString("title_en");
                                        if (mEstelahItem.Title.trim().length() < 1)
                                            mEstelahItem.Title = context.getString(R.string.not_found);
                                        // Only content over 250 characters is cut, and then to
                                        // 200: 300 characters become 200, while 240 stay as they
                                        // are.
                                        if (mEstelahItem.Content.length() > 250)
                                            mEstelahItem.Content = mEstelahItem.Content.substring(0, 200);
                                        result.add(mEstelahItem);
                                    }
                                    liveData.postValue(result);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        });
        return liveData;
    }

    /**
     * Runs the text through UiUtils.PageConvert and, for right-to-left pages, swaps each ASCII
     * digit for its Persian digit, e.g. "p12" becomes "p۱۲". Digits inside markup and image tags
     * are swapped as well.
     */
    private String PageConvert(String mainText, boolean isRTL) {
        String s = UiUtils.PageConvert(mainText);
        return isRTL ? s.replace("1", "۱").replace("2", "۲")
                .replace("3", "۳").replace("4", "۴")
                .replace("5", "۵").replace("6", "۶")
                .replace("7", "۷").replace("8", "۸")
                .replace("9", "۹").replace("0", "۰") : s;
    }

    /**
     * Clears earlier search colouring by laying a transparent background over the whole text, then
     * marks each match in yellow. A null or empty searchWord returns the text untouched.
     */
    private Spannable serachInPage(Spannable spannable, String searchWord) {
        if (searchWord != null && searchWord.length() > 0) {
            String pageText = spannable.toString();
            int hit = pageText.indexOf(searchWord, 0);
            spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, pageText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int count = 0;
            int from = 0;
            while (from < pageText.length() && hit != -1) {
                hit = pageText.indexOf(searchWord, from);
                if (hit == -1)
                    break;
                else {
                    count++;
                    spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), hit, hit + searchWord.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Advancing by one rather than by the match length finds overlapping matches: "aa"
                // in "aaa" is marked at 0 and at 1.
                from = hit + 1;
            }
        }
        return spannable;
    }

    /**
     * Page text comes from EnBookDatabase while highlights come from mBookDatabase, which
     * getPageText has set before this runs on the worker.
     */
    private Spannable buildPage(String rBookID, String bookID, String pageNumber, String searchWord, boolean rtl) {

        String mainText = EnBookDatabase.getInstance(context).GetPage(bookID, pageNumber);
        String text = PageConvert(mainText, rtl);

        // Display copy: each marker is swapped for a single bracket character, so every marker is
        // two characters shorter here than in text.
        String resText = text.replaceAll(OpenPage, "(").replaceAll(EndPage, ")")
                       .replaceAll(OpenPavaragh, "(").replaceAll(EndPavaragh, ")")
                       .replaceAll(OpenEstelah, "[").replaceAll(EndEstelah, "]");

        TextView textView = new TextView(context);
        // BufferType.SPANNABLE makes getText return a Spannable, which the cast below relies on to
        // add spans to the shown text.
        textView.setText(Html.fromHtml(resText, null, null), TextView.BufferType.SPANNABLE);

        int indexStart = -1;
        int indexEnd = -1;
        // Plain-text copy that still holds the full markers; marker positions are found here and
        // then shifted into the display copy.
        text = Html.fromHtml(text, null, null).toString();

        // Only the kind of the first marker on the page is searched for; with no markers at all
        // the kind is 0 and indexStart is -1, so the loop below is skipped.
        int KIND = GetFirstKind(text, 0);
        switch (KIND) {
            case 0:
                indexStart = text.indexOf(OpenPage);
                indexEnd = text.indexOf(EndPage);
                break;
            case 1:
                indexStart = text.indexOf(OpenPavaragh);
                indexEnd = text.indexOf(EndPavaragh);
                break;
            case 2:
                indexStart = text.indexOf(OpenEstelah);
                indexEnd = text.indexOf(EndEstelah);
                break;
        }
        int FindCount = 0;
        Spannable WordtoSpan = (Spannable) textView.getText();
        String resText1 = text;
        // FindCount counts markers already passed, two per pair, so a position in text minus two
        // per earlier marker gives the position in WordtoSpan. For "a!@#5#@!b" shown as "a(5)b":
        // start 1 stays 1, FindCount becomes 1, end 5 drops to 3, and the span 1..4 covers "(5)".
        while (indexStart >= 0) {

            // Each three-character marker becomes one character in the displayed text
            indexStart -= FindCount * 2;
            FindCount++;
            indexEnd -= FindCount * 2;

            // A pair whose shifted ends fall outside the text or out of order gets no span, but
            // the search still moves on.
            if (indexStart < resText1.length() && indexEnd + 1 < resText1.length() && indexStart < indexEnd) {

                WordtoSpan.setSpan(new ForegroundColorSpan(context.getResources().
                                getColor(R.color.colorPrimary)),
                        indexStart, indexEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // Text between the brackets, e.g. "5" in "(5)"; for paragraph markers it is parsed
                // as the paragraph number when clicked.
                String Pnumber = WordtoSpan.toString().substring(indexStart + 1, indexEnd);

                Object ClicableSpan;
                switch (KIND) {
                    case 1:
                        // A paragraph-marker click loads that paragraph from EnBookDatabase and
                        // posts it, with the page number, as a FootNote on the EventBus.
                        ClicableSpan = new CustomClick2() {
                            @Override
                            public void onClick(View widget) {
                                FootNote footNote = new FootNote();
                                footNote.setData(EnBookDatabase.getInstance(context).GetPavaragh(bookID, pageNumber, Integer.valueOf(Pnumber)));
                                footNote.setPageNumber(pageNumber);
                                EventBus.getDefault().post(footNote);
                            }
                        };
                        break;
                    default:
                        // Page and Estelah markers get a click span with an empty handler.
                        ClicableSpan = new CustomClick3() {
                            @Override
                            public void onClick(View widget) {
                            }
                        };
                        break;
                }
                WordtoSpan.setSpan(ClicableSpan, indexStart, indexEnd + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            int lastStart = indexStart;
            int lastend = indexEnd;
            // Turns the shifted positions back into text positions for the next search. After the
            // first pair FindCount is 1, so lastStart + 2 is the raw start + 2, just past the
            // handled marker's start; on the second pair FindCount is 3 and lastStart is raw - 4,
            // giving raw + 2 again.
            KIND = GetFirstKind(text, lastStart + 2 + (FindCount - 1) * 2);
            switch (KIND) {
                case 0:
                    indexStart = text.indexOf(OpenPage, lastStart + 2 + (FindCount - 1) * 2);
                    indexEnd = text.indexOf(EndPage, lastend + 2 + (FindCount) * 2);
                    break;
                case 1:
                    indexStart = text.indexOf(OpenPavaragh, lastStart + 2 + (FindCount - 1) * 2);
                    indexEnd = text.indexOf(EndPavaragh, lastend + 2 + (FindCount) * 2);
                    break;
                case 2:
                    indexStart = text.indexOf(OpenEstelah, lastStart + 2 + (FindCount - 1) * 2);
                    indexEnd = text.indexOf(EndEstelah, lastend + 2 + (FindCount) * 2);
                    break;
            }
            // Second increment, for this pair's closing marker, so FindCount grows by two per
            // pair.
            FindCount++;
        }
        // Same marking as serachInPage, here applied to the freshly built page.
        if (searchWord != null && searchWord.length() > 0) {
            String pageText = WordtoSpan.toString();
            int hit = pageText.indexOf(searchWord, 0);
            WordtoSpan.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, pageText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int count = 0;
            int from = 0;
            while (from < pageText.length() && hit != -1) {
                hit = pageText.indexOf(searchWord, from);
                if (hit == -1)
                    break;
                else {
                    count++;
                    WordtoSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), hit, hit + searchWord.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                from = hit + 1;
            }
        }
        // Highlights stored under rBookID rather than bookID for this page; StartIndex and
        // EndIndex are offsets into the displayed text.
        ArrayList<HighlightItem> mItems = mBookDatabase.GetPageHighlite(rBookID, pageNumber);

        // Walks the list from the end; each highlight gets a background in the colour stored under
        // its HighliteColor key.
        for (int i = mItems.size() - 1; i >= 0; i--) {

            BackgroundColorSpan mBackgroundColorSpan = new BackgroundColorSpan(Color.parseColor(mBookDatabase.GetColor(mItems.get(i).HighliteColor)));
            WordtoSpan.setSpan(mBackgroundColorSpan, mItems.get(i).StartIndex, mItems.get(i).EndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // A highlight with no saved text (null, the string "null" or empty) takes its text
            // from the page. It is then marked Action "add" with Uploaded 0 and written back
            // through UpdateHighlite.
            if (mItems.get(i).Text == null || mItems.get(i).Text.equalsIgnoreCase("null") || mItems.get(i).Text.length() < 1) {
                mItems.get(i).Text = WordtoSpan.toString().substring(mItems.get(i).StartIndex,
                        mItems.get(i).EndIndex);
                mItems.get(i).Action = "add";
                mItems.get(i).Uploaded = 0;
                mBookDatabase.UpdateHighlite(mItems.get(i));
            }
        }

        // Highlights without a note get CustomClick and those with a note get CustomClick2; either
        // posts the HighlightItem itself on the EventBus. p is an effectively final copy of i for
        // the anonymous class.
        for (int i = 0; i < mItems.size(); i++) {
            Object span;
            int p = i;
            if (mItems.get(i).Note.length() < 1)
                span = new CustomClick() {
                    @Override
                    public void onClick(View widget) {
                        EventBus.getDefault().post(mItems.get(p));
                    }
                };
            else
                span = new CustomClick2() {
                    @Override
                    public void onClick(View widget) {
                        EventBus.getDefault().post(mItems.get(p));
                    }
                };

            WordtoSpan.setSpan(span, mItems.get(i).StartIndex, mItems.get(i).EndIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Scans the displayed text for "img:" tags. A tag closed by "/>" names an image id that is
        // loaded, decoded and drawn in place of the tag; a tag closed by "\">" gets the file icon
        // instead; a tag with neither is skipped. Any exception ends the scan, keeping the spans
        // made so far.
        try {
            String imageTag = WordtoSpan.toString();
            int startIndex = imageTag.indexOf("img:");
            while (startIndex >= 0) {
                int LastImageTag = imageTag.indexOf("/>", startIndex);
                int LastImageTag2 = imageTag.indexOf("\">", startIndex);
                if (LastImageTag > startIndex) {
                    // E.g. "img: 12 />" yields the id "12"; after UiUtils.NumberToEn it is the key
                    // for EnBookDatabase.getImage.
                    String imageD = imageTag.substring(startIndex, LastImageTag + 2).replace("img:", "").replace("/>", "").trim();
                    imageD = UiUtils.NumberToEn(imageD);

                    // The stored image is Base64 text; any Persian digits in it become ASCII
                    // before decoding.
                    String imageDrawable = getDecoeableImage(EnBookDatabase.getInstance(context).getImage(imageD));

                    // Tags after the first 50 characters count as mid-page and get the smaller,
                    // raised bounds.
                    Drawable mDrawable = getDrawable(imageDrawable, startIndex > 50);

                    // The ImageSpan draws the picture over the tag's characters, CenterSpan covers
                    // the same range, and the ImageClick span opens the zoom dialog for this id.
                    WordtoSpan.setSpan(new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE),
                            startIndex, LastImageTag + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    WordtoSpan.setSpan(new CenterSpan(),
                            startIndex, LastImageTag + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    String imageID = imageD;
                    ImageClick span = new ImageClick() {
                        @Override
                        public void onClick(View widget) {
                            ImageClick(imageID);
                        }
                    };
                    WordtoSpan.setSpan(span, startIndex, LastImageTag + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The next search starts four characters on, past this "img:".
                    startIndex = imageTag.indexOf("img:", startIndex + 4);
                }
                else if (LastImageTag2 > startIndex) {
                    // For "\">" tags the range includes the two closing characters, and the file
                    // icon's bounds come from ResizeImage.
                    Drawable mDrawable = context.getResources().getDrawable(R.drawable.file);
                    mDrawable = ResizeImage(mDrawable);
                    WordtoSpan.setSpan(new ImageSpan(mDrawable, ImageSpan.ALIGN_BASELINE),
                            startIndex, LastImageTag2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    WordtoSpan.setSpan(new CenterSpan(),
                            startIndex, LastImageTag2 + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    startIndex = imageTag.indexOf("img:", startIndex + 4);
                }
                else
                    startIndex = imageTag.indexOf("img:", startIndex + 4);
            }
        } catch (Exception e) {
        }

        return WordtoSpan;
    }

    private int GetFirstKind(@NotNull String text, int position) {

        int KIND = 0;

        int indexStartPage = text.indexOf(OpenPage, position);
        int indexStartPavarag = text.indexOf(OpenPavaragh, position);
        int indexStartEstelah = text.indexOf(OpenEstelah, position);

        if (indexStartPage == -1)
            indexStartPage = Integer.MAX_VALUE;
        if (indexStartPavarag == -1)
            indexStartPavarag = Integer.MAX_VALUE;
        if (indexStartEstelah == -1)
            indexStartEstelah = Integer.MAX_VALUE;

        if (indexStartPage < indexStartPavarag && indexStartPage < indexStartEstelah)
            KIND = 0;
        if (indexStartPavarag < indexStartPage && indexStartPavarag < indexStartEstelah)
            KIND = 1;
        if (indexStartEstelah < indexStartPage && indexStartEstelah < indexStartPavarag)
            KIND = 2;

        return KIND;
    }

    /**
     * Replaces each Persian digit with its ASCII digit and returns the result; other characters
     * are unchanged. A null source throws NullPointerException.
     */
    public static String getDecoeableImage(String source) {
        String res = source
                .replace("۱", "1")
                .replace("۲", "2")
                .replace("۳", "3")
                .replace("۴", "4")
                .replace("۵", "5")
                .replace("۶", "6")
                .replace("۷", "7")
                .replace("۸", "8")
                .replace("۹", "9")
                .replace("۰", "0");
        return res;
    }

    /**
     * Shows the image stored under the given id in a borderless dialog, scaled to 80% of the
     * screen width with its height kept in proportion: on a 1080-pixel screen a 500x250 image
     * becomes 864x432.
     */
    private void ImageClick(String mDrawable) {
        Dialog mDialog = new Dialog(context);
        mDialog.getWindow();
        // requestWindowFeature has to precede setContentView, or Android throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_image);
        ImageViewTouch image = mDialog.findViewById(R.id.image);
        byte[] decodedString = Base64.decode(EnBookDatabase.getInstance(context).getImage(mDrawable), Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
        Drawable dr = new BitmapDrawable(context.getResources(), decodedByte);
        int bitmapWidth = dr.getIntrinsicWidth();
        int bitmapHeight = dr.getIntrinsicHeight();
        double nesbat = ((double) bitmapHeight) / (double) bitmapWidth;
        Bitmap songImage = Bitmap.createScaledBitmap(decodedByte, (int) (width * 0.8), (int) (width * 0.8 * nesbat), true);
        Drawable dr1 = new BitmapDrawable(context.getResources(), songImage);
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        Matrix matrix = image.getDisplayMatrix();
        image.setImageDrawable(dr1, matrix, 2.0f, 5.0f);

        // The dialog root is sized to the full screen width; tapping the image or the close button
        // dismisses the dialog.
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout root = mDialog.findViewById(R.id.root);
        root.setLayoutParams(mParams);
        image.setOnClickListener((view) -> {
            mDialog.dismiss();
        });
        View close = mDialog.findViewById(R.id.close_btn);
        close.setOnClickListener((view) -> {
            mDialog.dismiss();
        });
        mDialog.show();
    }

    /**
     * Decodes Base64 image data as RGB_565 and sizes it for inline display, with nesbat as height
     * over width. An image wider than 60% of the screen is first scaled to that width: on a
     * 1080-pixel screen an 800x400 image becomes 648x324.
     */
    public Drawable getDrawable(String source, boolean midPage) {
        byte[] decodedString = Base64.decode(source, Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
        Drawable d = new BitmapDrawable(context.getResources(), decodedByte);
        int bitmapWidth = d.getIntrinsicWidth();
        int bitmapHeight = d.getIntrinsicHeight();
        double nesbat = ((double) bitmapHeight) / bitmapWidth;
        if (bitmapWidth > (width * 0.6)) {
            Bitmap songImage = Bitmap.createScaledBitmap(decodedByte, (int) (width * 0.6), (int) (width * 0.6 * nesbat), true);
            d = new BitmapDrawable(context.getResources(), songImage);
        }
        Rect mRect;
        // Mid-page images are drawn at half the screen width and start above the baseline: for
        // width 1080 and nesbat 0.5 the bounds are 0, -70, 540, 243. Other images take 60% of the
        // width on screens wider than 640 pixels, and 40% otherwise.
        if (midPage)
            mRect = new Rect(0, -(int) (width * 0.13 * nesbat), (int) (width * 0.5), (int) (width * 0.45 * nesbat));
        else
            if (width > 640)
                mRect = new Rect(0, 0, (int) (width * 0.6), (int) (width * 0.6 * nesbat));
            else
                mRect = new Rect(0, 0, (int) (width * 0.4), (int) (width * 0.4 * nesbat));

        d.setBounds(mRect);
        return d;
    }


    /**
     * Only accepts a BitmapDrawable, since the cast throws otherwise. Sets bounds from minus the
     * intrinsic height down to the old bottom, with a width equal to the intrinsic height, and
     * returns the same drawable.
     */
    public static Drawable ResizeImage(Drawable d) {
        ((BitmapDrawable) d).getBitmap();
        int bitmapWidth = d.getIntrinsicWidth();
        int bitmapHeight = d.getIntrinsicHeight();
        double nesbat = ((double) bitmapHeight) / bitmapWidth;
        Rect R = d.getBounds();
        Rect mRect = new Rect(0, -bitmapHeight, bitmapHeight, R.bottom);
        d.setBounds(mRect);
        return d;
    }

    /**
     * True only for a non-empty array whose every entry equals the first, e.g. {5, 5, 5}; null or
     * empty gives false.
     */
    public boolean getAllPiexelSame(int[] Pixels) {
        if (Pixels == null || Pixels.length < 1)
            return false;
        for (int i = 0; i < Pixels.length; i++)
            if (Pixels[i] != Pixels[0])
                return false;
        return true;
    }

}
