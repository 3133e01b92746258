package com.elviro.Kawsar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.DaoAccess;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookAuthor;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.github.armcha.coloredshadow.ShadowImageView;

/**
 * Shared helpers: digits, sizes, fonts, image loading, permissions and the book files on the
 * device.
 */
public class UiUtils {

    private static final String[] FA_DIGITS = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
    private static final String[] AR_DIGITS = {"٠", "١", "٢", "٣", "٤", "٥", "٦", "٧", "٨", "٩"};

    // Fonts are read from assets once and kept until clearFont, since the face depends on the
    // language.
    private static final String FA_FONT = "fonts/IRANSansMobile.ttf";
    private static final String EN_FONT = "fonts/Roboto-Regular.ttf";
    private static Typeface typeface;
    private static Typeface boldTypeface;
    private static Typeface iranSansTypeface;

    // One shared thread, so shelf inserts run one after another.
    private static final ExecutorService SHELF_EXECUTOR = Executors.newSingleThreadExecutor();

    //=======digits and text

    /**
     * Persian digits for fa/ar, Latin digits otherwise. Null stays null.
     */
    public static String convertNumbers(Context context, String text) {
        return isRTLLang(context) ? NumberToFa(text) : NumberToEn(text);
    }

    /**
     * Persian and Arabic-Indic digits become Latin ones.
     */
    public static String NumberToEn(String text) {
        if (text == null)
            return null;
        for (int i = 0; i < 10; i++)
            text = text.replace(FA_DIGITS[i], String.valueOf(i)).replace(AR_DIGITS[i], String.valueOf(i));
        return text;
    }

    /**
     * Latin and Arabic-Indic digits become Persian ones.
     */
    public static String NumberToFa(String text) {
        if (text == null)
            return null;
        for (int i = 0; i < 10; i++)
            text = text.replace(String.valueOf(i), FA_DIGITS[i]).replace(AR_DIGITS[i], FA_DIGITS[i]);
        return text;
    }

    public static boolean isRTLLang(Context context) {
        return LangHelper.isRTLLang(context);
    }

    //=======size

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float convertDpToPixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Height of the theme's action bar in pixels, 0 when the theme has none.
     */
    public static int getActionBarSize(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        return 0;
    }

    //=======fonts

    public static Typeface getTypeface(Context context) {
        if (typeface == null)
            typeface = Typeface.createFromAsset(context.getAssets(), isRTLLang(context) ? FA_FONT : EN_FONT);
        return typeface;
    }

    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null)
            boldTypeface = Typeface.create(getTypeface(context), Typeface.BOLD);
        return boldTypeface;
    }

    /**
     * The Persian face whatever the language; share images carry Persian text.
     */
    public static Typeface getIranSansTypeFace(Context context) {
        if (iranSansTypeface == null)
            iranSansTypeface = Typeface.createFromAsset(context.getAssets(), FA_FONT);
        return iranSansTypeface;
    }

    /**
     * Drops the cached faces, so the next call loads the face of the new language.
     */
    public static void clearFont() {
        typeface = null;
        boldTypeface = null;
    }

    //=======images

    public static void loadImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).into(view);
    }

    public static void loadImageSq(Context context, ImageView view, String url) {
        Glide.with(context).load(url).centerCrop().into(view);
    }

    public static void loadImageSqPh(Context context, ImageView view, String url) {
        Glide.with(context).load(url).centerCrop().placeholder(R.drawable.logo).into(view);
    }

    /**
     * Loads the image at size x size dp.
     */
    public static void loadImageSize(Context context, ImageView view, String url, int size) {
        int px = dpToPx(context, size);
        Glide.with(context).load(url).override(px, px).into(view);
    }

    /**
     * The cover with rounded corners (8 dp).
     */
    public static void loadImageRound(Activity activity, ShadowImageView view, String url) {
        Glide.with(activity).load(url).transform(new RoundedCorners(dpToPx(activity, 8))).into(view);
    }

    public static void loadBannerImage(Context context, ImageView view, String url) {
        Glide.with(context).load(url).fitCenter().into(view);
    }

    public static void loadBannerImageCrop(Context context, ImageView view, String url) {
        Glide.with(context).load(url).centerCrop().into(view);
    }

    /**
     * Last path segment, e.g. "/a/b/me.jpg" gives "me.jpg".
     */
    public static String getImageNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The image re-encoded as JPEG, in Base64 without line breaks.
     */
    public static String convertImageToBase64(String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    //=======system

    public static void hideKeyboard(Activity activity) {
        // posted calls may run after the fragment has left its activity
        if (activity == null)
            return;
        View view = activity.getCurrentFocus();
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean checkPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void getPermission(Activity activity, String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Each channel of the colour lowered by percent, e.g. "#D32874" with 20 gives #A8205C.
     */
    public static int getDrakerColor(String hexColor, int percent) {
        int color = Color.parseColor(hexColor);
        float f = (100 - percent) / 100f;
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * f),
                (int) (Color.green(color) * f), (int) (Color.blue(color) * f));
    }

    /**
     * Drag handles start the drag; onMoveItem is called once at the drop (swap mode), which is
     * what DraggableShelveItemAdapter's order arithmetic expects.
     */
    public static RecyclerViewDragDropManager draggableListMalinger(Activity activity) {
        RecyclerViewDragDropManager manager = new RecyclerViewDragDropManager();
        manager.setItemMoveMode(RecyclerViewDragDropManager.ITEM_MOVE_MODE_SWAP);
        return manager;
    }

    //=======book files

    /**
     * A PDF book is the file <DownloadPath>/<id>.pdf; a text book is imported into EnBookDatabase
     * under its real id. Either one makes the book readable.
     */
    public static boolean canOpenBook(Context context, String id) {
        return canOpenPDFBook(context, id) || EnBookDatabase.getInstance(context).BookDownloaded(id);
    }

    public static boolean canOpenPDFBook(Context context, String id) {
        return new File(G.DownloadPath, id + ".pdf").exists();
    }

    /**
     * Removes the downloaded files of the id and its imported pages, titles, notes and images.
     */
    public static void deleteBook(Context context, String id) {
        new File(G.DownloadPath, id + ".pdf").delete();
        new File(G.DownloadPath, id + ".txt").delete();
        EnBookDatabase db = EnBookDatabase.getInstance(context);
        db.DeleteContent(id);
        db.DeleteTitels(id);
        db.DeleteExtraText(id);
    }

    /**
     * The book's own tags become the HTML the reader renders, with the same rules the note lists
     * use, so highlight offsets agree. Runs on whole SQL statements at import and on pages at
     * display: it adds or removes no quote and gives the same result when run twice.
     */
    public static String PageConvert(String text) {
        String res = text.replace("</ParagraphTag>", "<br>").replace("<ParagraphTag>", "<br>")
                .replace("<hr/>", "<hr />").replace("<hr />", "______________________________<br>")
                .replace("</PavaraghTag>", "<br>").replace("<PavaraghTag>", "")
                .replace("<UnderTitleTag1>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag1>", "</font></b><br>")
                .replace("<UnderTitleTag2>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag2>", "</font></b><br>")
                .replace("<UnderTitleTag3>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag3>", "</font></b><br>")
                .replace("<UnderTitleTag4>", "<b><font color =\"#0049c3\" >").replace("</UnderTitleTag4>", "</font></b><br>")
                .replace("<TitleTag>", "<b><font color =\"#0049c3\" >").replace("</TitleTag>", "</font></b><br>")
                .replace("<QuranTag>", "<b><font color =\"#095509\" >").replace("</QuranTag>", "</font></b>")
                .replace("<HadithTag>", "<b><font color =\"#523703\" >").replace("</HadithTag>", "</font></b>")
                .replace("<BeinMesra>", "&ensp;&ensp;&ensp;&ensp;&ensp;")
                .replace("<SherTag>", "<br><font color =\"#0049c3\" >").replace("</SherTag>", "</font><br>")
                .replaceAll("<PageTag>\\s*\\d*\\s*</PageTag>", "");
        while (res.contains("<br> <br>"))
            res = res.replace("<br> <br>", "<br>");
        while (res.contains("<br>  <br>"))
            res = res.replace("<br>  <br>", "<br>");
        while (res.contains("<br>   <br>"))
            res = res.replace("<br>   <br>", "<br>");
        while (res.contains("<br><br>"))
            res = res.replace("<br><br>", "<br>");
        // a leading break would show as an empty first line
        if (res.startsWith("<br>"))
            res = res.substring(4);
        return res;
    }

    private static final Pattern BASE64_DATA = Pattern.compile("base64,([^\"'>]*?)(?:[\"']|\\s*/?>|$)");
    private static final Pattern SRC_DATA = Pattern.compile("src\\s*=\\s*[\"']*([^\"'>]*?)(?:[\"']|\\s*/?>|$)");

    /**
     * The bare Base64 data of an image tag's src, e.g. <img src="data:image/png;base64,iVBO" />
     * gives "iVBO". "" when the tag has no src.
     */
    public static String normalImage(String imgTag) {
        Matcher m = BASE64_DATA.matcher(imgTag);
        if (!m.find()) {
            m = SRC_DATA.matcher(imgTag);
            if (!m.find())
                return "";
        }
        // statements glued from several lines may carry line breaks inside the data
        return m.group(1).replaceAll("\\s", "");
    }

    //=======other

    /**
     * Writes the book's reference as EndNote ("enw"), RIS ("ris") or plain text ("txt") to
     * <DownloadPath>/reference.<format> and offers it to other apps.
     */
    public static void Export(BookDetail book, Activity activity, String format) throws Exception {
        ArrayList<String> authors = new ArrayList<>();
        for (BookAuthor author : book.getBookAuthors())
            authors.add(author.getTitle());
        // the app shows the producer as the author when no author list is given
        if (authors.isEmpty() && book.getProducer() != null)
            authors.add(book.getProducer().getTitle());
        String publisher = book.getPublisher() != null ? book.getPublisher().getTitle() : null;
        String year = book.getPublishDate() != null && book.getPublishDate().length() >= 4
                ? book.getPublishDate().substring(0, 4) : book.getPublishDate();
        String language = book.getLanguage() != null ? book.getLanguage().getTitle() : null;
        String pages = book.getPage() > 0 ? String.valueOf(book.getPage()) : null;
        String url = "https://library.example/document/" + book.getWeb_id();

        StringBuilder sb = new StringBuilder();
        String mime;
        switch (format) {
            case "enw":
                mime = "application/x-endnote-refer";
                sb.append("%0 Book\n");
                addLine(sb, "%T ", book.getTitle());
                for (String author : authors)
                    addLine(sb, "%A ", author);
                addLine(sb, "%I ", publisher);
                addLine(sb, "%D ", year);
                addLine(sb, "%@ ", book.getIsbn());
                addLine(sb, "%P ", pages);
                addLine(sb, "%G ", language);
                addLine(sb, "%U ", url);
                break;
            case "ris":
                mime = "application/x-research-info-systems";
                sb.append("TY  - BOOK\n");
                addLine(sb, "TI  - ", book.getTitle());
                for (String author : authors)
                    addLine(sb, "AU  - ", author);
                addLine(sb, "PB  - ", publisher);
                addLine(sb, "PY  - ", year);
                addLine(sb, "SN  - ", book.getIsbn());
                addLine(sb, "LA  - ", language);
                addLine(sb, "UR  - ", url);
                sb.append("ER  - \n");
                break;
            default:
                mime = "text/plain";
                // Authors. Title. Publisher, Year.
                if (!authors.isEmpty())
                    sb.append(TextUtils.join(", ", authors)).append(". ");
                sb.append(book.getTitle()).append(".");
                if (publisher != null && publisher.length() > 0)
                    sb.append(" ").append(publisher).append(year != null && year.length() > 0 ? "," : ".");
                if (year != null && year.length() > 0)
                    sb.append(" ").append(year).append(".");
                sb.append("\n");
                addLine(sb, "ISBN: ", book.getIsbn());
                addLine(sb, "", url);
                break;
        }

        File file = new File(G.DownloadPath, "reference." + format);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(sb.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.app_id_file_provider), file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Empty values leave their line out.
     */
    private static void addLine(StringBuilder sb, String tag, String value) {
        if (value != null && value.length() > 0)
            sb.append(tag).append(value).append("\n");
    }

    /**
     * Puts the four system shelves (names from R.array.system_shelves, which are string-resource
     * names) into Room once. Runs on its own thread; callers are on the main thread.
     */
    public static void addSystemShelves(Context context) {
        String[] names = context.getResources().getStringArray(R.array.system_shelves);
        Context appContext = context.getApplicationContext();
        SHELF_EXECUTOR.submit(() -> {
            DaoAccess dao = Database.getInstance(appContext).DaoAccess();
            for (int i = 0; i < names.length; i++) {
                if (dao.isShelveExist(names[i]) == 0) {
                    Shelves shelves = new Shelves();
                    shelves.setName(names[i]);
                    shelves.setByUser(false);
                    shelves.setEnable(true);
                    shelves.setOrder(i);
                    dao.insertShelves(shelves);
                }
            }
        });
    }
}
