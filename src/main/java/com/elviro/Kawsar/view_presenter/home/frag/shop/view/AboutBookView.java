/*
 * A custom FrameLayout that shows one book's detail sheet: cover, price and discount badge, links
 * for authors, categories, publisher and producer, a description or fehrest tab, a rating and
 * comment form, and favourite, share, buy and read actions. The constructor inflates the layout
 * and binds each widget in initView, and setBookDetail then fills every widget and wires each
 * click listener from a single BookDetail, so it must run after construction. Buying either
 * changes basket membership through CartIface or HomeActivityModel, or for an owned book opens or
 * downloads it; read opens a local copy or downloads the full file or the sample through download.
 * The single-thread executor in service runs the favourite lookup, changeFav and
 * createSampleDBBook in the order they are submitted, and the lookup and changeFav share the fBook
 * field.
 */
package com.elviro.Kawsar.view_presenter.home.frag.shop.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.downloader.OnDownloadListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.button.ButtonEx;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.UpdateUi;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookAuthor;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.ReLogin;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.BasketItem;
import com.elviro.Kawsar.utils.DownloadUtil;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.ShareUtil;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.HomeActivityModel;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.CloseBottomSheet;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutBookView extends FrameLayout {

    TextViewEx buyText, sampleName;
    ButtonEx about, fehrest;
    LinearLayout buy, share, fav, read;
    LinearLayout bookCat;
    ImageViewEx bookImage;
    TextViewEx price, publisher, producer, name, pageNumber, lang, size, publishYear;
    LinearLayout bookAuthor;
    TextViewEx aboutText;
    ImageView favImg;
    TextViewEx showMoreDetail;
    FrameLayout pinView;
    TextViewEx discount_b, discount;
    RatingBar ratingBar;
    CircularProgressButton sendComment;
    EditTextEx commentText;
    ProgressBar progressBar;
    ImageView pdfIcon;
    /**
     * Single-thread executor created once per view. Its tasks run one after another, so the
     * favourite lookup queued by setBookDetail finishes before any changeFav queued by a later
     * tap.
     */
    ExecutorService service;
    /**
     * Cached favourite row for the shown book; null means it is not a favourite. It is written
     * only inside tasks on service, and changeFav uses it to choose between adding and removing.
     */
    FavBook fBook = null;
    Context context;

    /**
     * Id returned by the last DownloadUtil.downloadFile call, -1 before any download starts.
     * download checks it with DownloadUtil.inDownloadQueue, so a second tap while that file is
     * still queued starts nothing.
     */
    int downloadId = -1;

    /**
     * Each shorter constructor delegates to the three-argument one, which stores context before
     * initView reads it; the assignment after the delegated call stores the same value again.
     */
    public AboutBookView(Context context) {
        this(context, null);
        this.context = context;
    }

    public AboutBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public AboutBookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        service = Executors.newSingleThreadExecutor();
        initView();
    }

    /**
     * Inflates the layout into this view and caches each child by id. The other methods use these
     * fields without null checks, so the layout must contain every one of these ids.
     */
    public void initView() {
        inflate(context, R.layout.custom_view_about_book, this);

        ratingBar = findViewById(R.id.rate);
        sendComment = findViewById(R.id.btn_send);
        commentText = findViewById(R.id.comment_text);
        progressBar = findViewById(R.id.progress);
        pdfIcon = findViewById(R.id.pdf_icon);
        discount_b = findViewById(R.id.discount_b);
        discount = findViewById(R.id.discount);
        discount.setTypeface(UiUtils.getBoldTypeface(context));
        bookImage = findViewById(R.id.book_img);
        buyText = findViewById(R.id.buy_name);
        sampleName = findViewById(R.id.sample_name);
        about = findViewById(R.id.about);
        fehrest = findViewById(R.id.fehrest);
        buy = findViewById(R.id.buy);
        share = findViewById(R.id.share);
        fav = findViewById(R.id.fav);
        read = findViewById(R.id.read);
        bookCat = findViewById(R.id.book_cats);
        favImg = findViewById(R.id.fav_img);
        name = findViewById(R.id.book_name);
        bookAuthor = findViewById(R.id.book_author);
        publisher = findViewById(R.id.book_publisher);
        producer = findViewById(R.id.book_producer);
        price = findViewById(R.id.book_price);
        pageNumber = findViewById(R.id.page_number);
        publishYear = findViewById(R.id.year);
        size = findViewById(R.id.size);
        lang = findViewById(R.id.lang);
        aboutText = findViewById(R.id.about_text);
        aboutText.setLineSpacing(1.0f, 1.5f);
        showMoreDetail = findViewById(R.id.show_more);
        pinView = findViewById(R.id.pin_view);

        // read starts hidden; setBookDetail shows or hides it from ownership and sample
        // availability.
        read.setVisibility(GONE);

    }

    /**
     * Binds one BookDetail and replaces every click listener, so a second call with another book
     * rebuilds the author and category lists and points each action at the new book. A null book
     * returns before any widget changes.
     */
    @SuppressLint("SetTextI18n")
    public void setBookDetail(ParentActivity activity, BookDetail bookDetail, @NotNull CartIface cartIface, @NotNull BottomSheetDialog bs) {
        if (bookDetail == null) return;
        if (bookDetail.getIsPdf() == 1) {
            pdfIcon.setVisibility(VISIBLE);
        } else {
            pdfIcon.setVisibility(GONE);
        }
        // The badge appears only for a positive discount, and the value is cast to int, so 15.7
        // shows as "% 15". Color.parseColor throws IllegalArgumentException on a string it cannot
        // parse, so getDiscountColor must hold a valid colour whenever there is a discount.
        if (bookDetail.getDiscount() > 0) {
            discount.setText(UiUtils.convertNumbers(activity, "% " + (int) bookDetail.getDiscount() + "\n" + activity.getResources().getString(R.string.discount)));
            discount.setVisibility(VISIBLE);
            discount_b.setVisibility(VISIBLE);
            discount.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(bookDetail.getDiscountColor())));
            discount_b.setBackgroundTintList(ColorStateList.valueOf(UiUtils.getDrakerColor(bookDetail.getDiscountColor(), 20)));
        } else {
            discount.setVisibility(GONE);
            discount_b.setVisibility(GONE);
        }
        // Label order: a book whose id is already in G's basket list shows the remove label even
        // when free; otherwise a price of 0 shows download and any other price shows buy.
        if (G.getInstance().getBasketItem().indexOf(bookDetail.getId()) >= 0) {
            buyText.setText(getResources().getString(R.string.book_menu_remove_basket));
        } else {
            if (bookDetail.getDigitalPrice() == 0) {
                buyText.setText(getResources().getString(R.string.download));
            } else {
                buyText.setText(getResources().getString(R.string.book_menu_buy));
            }
        }
        UiUtils.loadImage(context, bookImage, bookDetail.getImage());
        name.setText(bookDetail.getTitle());
        // Clearing first keeps repeated binds from stacking the previous book's author labels.
        if (bookAuthor.getChildCount() > 0) bookAuthor.removeAllViews();
        for (int i = 0; i < bookDetail.getBookAuthors().size(); i++) {
            BookAuthor author = bookDetail.getBookAuthors().get(i);

            TextViewEx authorText = new TextViewEx(context);
            authorText.setText(author.getTitle());
            // Each label captures its own author, so a tap opens that author's listing titled with
            // the author name.
            authorText.setOnClickListener(v -> {
                String url = "https://webapi.bookstore.example/v1/authors/" + author.getID();
                ActivityManager.startActivity(activity, url, author.getTitle());
            });
            // 5 dp converted to pixels for the screen density; the category labels below use a
            // fixed 10 px padding instead.
            int p = UiUtils.dpToPx(context, 5);
            authorText.setPadding(p, p, p, p);
            authorText.setTextSize(14);
            authorText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            bookAuthor.addView(authorText);
        }
        // getPublisher and getProducer are dereferenced here and in the click handlers without
        // checks, so both must be non-null.
        publisher.setText(bookDetail.getPublisher().getTitle());
        producer.setText(bookDetail.getProducer().getTitle());
        if (bookDetail.getDigitalPrice() == 0) {
            price.setText(getResources().getString(R.string.shop_free));
        } else {
            // Prices above 4 drop their decimals, so 12000.0 becomes "12000".
            // Prices from 0 to 4 keep their decimals.
            if (bookDetail.getDigitalPrice() > 4) {
                price.setText(UiUtils.convertNumbers(context, (long) bookDetail.getDigitalPrice() + " " + bookDetail.getUnit()));
            } else {
                price.setText(UiUtils.convertNumbers(context, bookDetail.getDigitalPrice() + " " + bookDetail.getUnit()));
            }
        }

        publisher.setOnClickListener(v -> {
            ActivityManager.startActivity(activity, "https://webapi.bookstore.example/v1/publishers/" + bookDetail.getPublisher().getID(), bookDetail.getPublisher().getTitle());
        });

        producer.setOnClickListener(v -> {
            ActivityManager.startActivity(activity, "https://webapi.bookstore.example/v1/producers/" + bookDetail.getProducer().getID(), bookDetail.getProducer().getTitle());
        });

        // Rebuilt from scratch on every bind, like the author list.
        bookCat.removeAllViews();
        for (int i = 0; i < bookDetail.getBookCats().size(); i++) {
            TextViewEx cat = new TextViewEx(activity);
            cat.setPadding(10, 10, 10, 10);
            cat.setTextSize(15);
            cat.setGravity(Gravity.CENTER);
            cat.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            cat.setText(bookDetail.getBookCats().get(i).getTitle());
            // Copy of the loop index, since a lambda may only capture an effectively final local.
            int finalI = i;
            cat.setOnClickListener(v -> {
                String url = "https://webapi.bookstore.example/v1/documents?search=categories.id:" + bookDetail.getBookCats().get(finalI).getID();
                ActivityManager.startActivity(activity, url, cat.getText().toString());
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cat.setLayoutParams(layoutParams);
            bookCat.addView(cat);
        }

        // Owned book: with no openable local copy under either getRealID or getId it downloads the
        // full file, otherwise it opens the library copy; both paths post CloseBottomSheet. Not
        // owned: a book in the basket is removed, a priced book is added, and a free book is
        // claimed through the activity.
        buy.setOnClickListener(v -> {
            if (bookDetail.isBought()) {
                if (!UiUtils.canOpenBook(context, bookDetail.getRealID()) && !UiUtils.canOpenBook(context, bookDetail.getId())) {
                    String url = String.format("https://webapi.bookstore.example/v1/documents/%s/download", bookDetail.getId());
                    download(activity, bookDetail, url);
                } else {
                    // A new executor per tap keeps the Room read and update off the UI thread;
                    // shutdown after submit still lets the queued task run to the end.
                    ExecutorService service = Executors.newSingleThreadExecutor();
                    service.submit(() -> {
                        // With no library row for the id nothing opens, yet the CloseBottomSheet
                        // event below is still posted.
                        ServerBookData bookData = Database.getInstance(context).DaoAccess().getBookInfo(bookDetail.getId());
                        if (bookData != null) {
                            // Stores the read time as seconds since the epoch, cast to int, before
                            // the reader starts.
                            bookData.setLastTimeRead((int) (System.currentTimeMillis() / 1000));
                            Database.getInstance(context).DaoAccess().updateBookData(bookData);
                            ActivityManager.startBookReader(activity, bookData.getId(), 0, bookDetail.getIsPdf() == 1);
                        }
                    });
                    service.shutdown();
                }
                EventBus.getDefault().post(new CloseBottomSheet(true));
            } else {
                HomeActivityModel model = new HomeActivityModel(activity);
                if (G.getInstance().getBasketItem().indexOf(bookDetail.getId()) >= 0) {
                    // A CartIface, when given, handles the removal; otherwise HomeActivityModel
                    // removes the book and the observer rebuilds G's basket from the returned
                    // array.
                    if (cartIface != null) cartIface.RemoveBookFromCart(bookDetail.getId());
                    else {
                        model.removeFromBasket(bookDetail.getId()).observe(activity, array -> {
                            ArrayList<BasketItem> items = new ArrayList<>();
                            // Only a JSONArray result replaces the basket: an empty array leaves
                            // items empty, so the basket ends up cleared, while a null or
                            // non-array result leaves the basket as it was.
                            if (array != null) if (array instanceof JSONArray) {
                                if (array.length() > 0) {
                                    // The anonymous TypeToken subclass keeps the List<BasketItem>
                                    // type so Gson can build a typed list from the JSON text.
                                    Type listType = new TypeToken<List<BasketItem>>() {
                                    }.getType();
                                    items = GsonBuilder.getInstance().fromJson(array.toString(), listType);
                                }
                                G.getInstance().clearBasket();
                                for (BasketItem item : items) {
                                    G.getInstance().addToBasket(item.getId());
                                }
                            }
                        });
                    }

                } else {
                    if(bookDetail.getDigitalPrice() != 0) {
                        if (cartIface != null) cartIface.AddBookToCart(bookDetail.getId());
                        else
                            model.addToBasket(bookDetail.getId()).observe(activity, array -> {
                                // The response is taken as the whole basket: G's basket is cleared
                                // and refilled from each element's id field, and an element that
                                // is not an object or has no id is logged and skipped.
                                if (array != null) {
                                    G.getInstance().clearBasket();
                                    for (int i1 = 0; i1 < array.length(); i1++) {
                                        try {
                                            JSONObject object = array.getJSONObject(i1);
                                            G.getInstance().addToBasket(object.getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    }else{
                        // Free books bypass the basket: G.reload is set and the activity's
                        // buyFreeBooks claims the book by id.
                        G.reload=true;
                        activity.buyFreeBooks(bookDetail.getId());
                    }
                }
            }
        });

        share.setOnClickListener(v -> {
            ShareUtil.ShareBookImage(activity, false, bookDetail);
        });

        // Opens a local copy found under either id; without one it downloads instead.
        read.setOnClickListener(v -> {
            if (!UiUtils.canOpenBook(context, bookDetail.getRealID()) && !UiUtils.canOpenBook(context, bookDetail.getId())) {
                // The sample suffix is added only when the book has a sample and is not owned, so
                // an owner always fetches the full file. download later checks this suffix to
                // decide whether to add a library row for the sample.
                String url = String.format("https://webapi.bookstore.example/v1/documents/%s/download" + (bookDetail.isHasSample() && !bookDetail.isBought() ? "/sample" : ""), bookDetail.getId());
                download(activity, bookDetail, url);
            } else {
                ExecutorService service = Executors.newSingleThreadExecutor();
                service.submit(() -> {
                    ServerBookData bookData = Database.getInstance(context).DaoAccess().getBookInfo(bookDetail.getId());
                    if (bookData != null) {
                        bookData.setLastTimeRead((int) (System.currentTimeMillis() / 1000));
                        Database.getInstance(context).DaoAccess().updateBookData(bookData);
                        ActivityManager.startBookReader(activity, bookData.getId(), 0, bookDetail.getIsPdf() == 1);
                    }
                });
                service.shutdown();
            }
        });

        // Owned: buy is hidden and read shows the study label. Not owned: both show, but read is
        // hidden when there is no sample, and its label is the sample label until a local copy
        // exists, then study.
        if (bookDetail.isBought()) {
            buy.setVisibility(GONE);
            sampleName.setText(getResources().getString(R.string.study));
            read.setVisibility(VISIBLE);
        } else {
            read.setVisibility(VISIBLE);
            buy.setVisibility(VISIBLE);
            if (bookDetail.isHasSample()) {
                if (!UiUtils.canOpenBook(context, bookDetail.getRealID()) && !UiUtils.canOpenBook(context, bookDetail.getId())) {
                    sampleName.setText(getResources().getString(R.string.book_menu_sample_btn));
                } else {
                    sampleName.setText(getResources().getString(R.string.study));
                }
            } else {
                read.setVisibility(GONE);
            }
        }

        pageNumber.setText(context.getResources().getString(R.string.page_number) + " " + UiUtils.convertNumbers(context, bookDetail.getPage() + ""));
        lang.setText(context.getResources().getString(R.string.language) + " " + UiUtils.convertNumbers(context, bookDetail.getLanguage().getTitle()));
        // Size is read as kilobytes: below 1000 it shows as is, otherwise divided by 1000.0, so
        // 2500 shows as 2.5 MB and exactly 1000 as 1.0 MB.
        if (bookDetail.getSize() < 1000) {
            size.setText(context.getResources().getString(R.string.size) + " " + UiUtils.convertNumbers(context, bookDetail.getSize() + " ") + getResources().getString(R.string.KB));
        } else {
            size.setText(context.getResources().getString(R.string.size) + " " + UiUtils.convertNumbers(context, (bookDetail.getSize() / 1000.0) + "") + " " + getResources().getString(R.string.MB));
        }

        publishYear.setText(context.getResources().getString(R.string.year) + " " + UiUtils.convertNumbers(context, bookDetail.getPublishDate()));

        // Html.fromHtml with a flags argument exists only from API 24 (N); older devices use the
        // one-argument form. A null or empty description clears the text.
        if (bookDetail.getDescription() != null && bookDetail.getDescription().length() > 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                aboutText.setText(Html.fromHtml(bookDetail.getDescription(), Html.FROM_HTML_MODE_COMPACT));
            } else aboutText.setText(Html.fromHtml(bookDetail.getDescription()));
        else aboutText.setText("");

        // The about tab renders the description again, this time collapsing double newlines to one
        // and turning each newline into <br>: "a\n\nb" becomes "a<br>b", two lines instead of one
        // line merged by HTML whitespace rules. The chosen tab turns grey and the other white.
        about.setOnClickListener(v -> {
            if (bookDetail.getDescription() != null && bookDetail.getDescription().length() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    aboutText.setText(Html.fromHtml(bookDetail.getDescription().replaceAll("\n\n", "\n").replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT));
                } else
                    aboutText.setText(Html.fromHtml(bookDetail.getDescription().replaceAll("\n\n", "\n").replaceAll("\n", "<br>")));
            } else aboutText.setText("");
            about.setBackgroundColor(Color.parseColor("#f2f2f2"));
            fehrest.setBackgroundColor(Color.parseColor("#ffffff"));
        });

        // The fehrest tab turns every newline into <br> without collapsing pairs, so "a\n\nb"
        // becomes "a<br><br>b" and keeps its blank line.
        fehrest.setOnClickListener(v -> {
            if (bookDetail.getContents() != null && bookDetail.getContents().length() > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    aboutText.setText(Html.fromHtml(bookDetail.getContents().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT));
                } else
                    aboutText.setText(Html.fromHtml(bookDetail.getContents().replaceAll("\n", "<br>")));
            } else aboutText.setText("");
            fehrest.setBackgroundColor(Color.parseColor("#f2f2f2"));
            about.setBackgroundColor(Color.parseColor("#ffffff"));
        });

        // Switches between 5 and 100 max lines. Any count other than exactly 5 is treated as
        // expanded, so the next tap sets 5.
        showMoreDetail.setOnClickListener(v -> {
            if (aboutText.getMaxLines() == 5) {
                aboutText.setMaxLines(100);
                showMoreDetail.setText(getResources().getString(R.string.less_detail));
            } else {
                aboutText.setMaxLines(5);
                showMoreDetail.setText(getResources().getString(R.string.extra_detail));
            }
        });

        // Reads the favourite state on service. The icon change goes to the UI thread while fBook
        // is set on the worker, so a changeFav queued later on the same executor sees the loaded
        // value.
        service.submit(() -> {
            if (Database.getInstance(activity).DaoAccess().isBookInFav(bookDetail.getId()) == 1) {
                activity.runOnUiThread(() -> favImg.setImageResource(R.drawable.ic_star_y));
                fBook = Database.getInstance(activity).DaoAccess().getFavBook(bookDetail.getId());
            } else {
                activity.runOnUiThread(() -> favImg.setImageResource(R.drawable.ic_star_w));
                fBook = null;
            }
        });

        // Each tap queues one changeFav, so fast repeated taps run in turn, each against the fBook
        // left by the run before.
        fav.setOnClickListener(v -> service.submit(() -> changeFav(activity, bookDetail)));

        sendComment.setTypeface(UiUtils.getTypeface(context));
        sendComment.setOnClickListener(v -> {
            // A rating below 1, including an untouched 0, is raised to 1 both on screen and in the
            // request.
            float ratings = ratingBar.getRating();
            if (ratings < 1) {
                ratingBar.setRating(1);
                ratings = 1;
            }
            String comment = commentText.getText().toString();
            // An empty comment shows a snackbar and sends nothing; the rating has already been
            // raised by then.
            if (comment.length() < 1) {
                activity.showSnackBar(activity.getString(R.string.comment_empty));
                return;
            }
            sendComment.startAnimation();
            ExecutorService service = Executors.newSingleThreadExecutor();
            float finalRatings = ratings;
            // The request runs on a one-off executor and posts its result into this LiveData,
            // which delivers it on the main thread to the observer below while the activity is
            // active. A Boolean means success and clears the text, a String is shown as the
            // server's message, and anything else shows a generic failure.
            MutableLiveData<Object> liveData = new MutableLiveData<>();
            service.submit(() -> liveData.postValue(WebService.getInstance(activity).sendComment(bookDetail.getId(), finalRatings, comment)));
            service.shutdown();
            liveData.observe(activity, object -> {
                sendComment.revertAnimation();
                if (object instanceof Boolean) {
                    activity.showToast(activity.getString(R.string.comment_send));
                    commentText.setText("");
                } else if (object instanceof String) {
                    activity.showToast((String) object);
                } else activity.showToast(activity.getString(R.string.unsuccess));

            });
        });

    }

    // Runs on the background executor; UI updates go through runOnUiThread.
    private void changeFav(Activity activity, BookDetail bookDetail) {
        // Adding: builds a FavBook holding the book as JSON with status 1, then calls the server.
        // A ResultModel with a true status is stored locally as synced and the star turns yellow;
        // a false status or any other result sets fBook back to null and shows a toast, so the
        // next tap tries to add again.
        if (fBook == null) {
            fBook = new FavBook();
            fBook.setID(bookDetail.getId());
            fBook.setBookDetail(new Gson().toJson(bookDetail));
            fBook.setStatus(1);
            Object result = WebService.getInstance(context).addBookToFav(bookDetail.getId());
            if (result instanceof ResultModel) {
                try {
                    // The server id comes from the first element of the result's data array and is
                    // used later by deleteBookToFav. A JSONException is only logged, which leaves
                    // the server id unset.
                    fBook.setServerId(((JSONArray) ((ResultModel) result).getData()).getJSONObject(0).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (((ResultModel) result).isStatus()) {
                    fBook.setSynced(1);
                    Database.getInstance(activity).DaoAccess().insertFavBook(fBook);
                    activity.runOnUiThread(() -> favImg.setImageResource(R.drawable.ic_star_y));
                } else {
                    fBook.setSynced(0);
                    fBook = null;
                    activity.runOnUiThread(() -> Toast.makeText(activity, "لطفا وارد حساب کاربری خود شوید", Toast.LENGTH_SHORT).show());
                }
            } else {
                fBook = null;
                activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show());
            }
        } else {
            // Removing: the server call uses the stored server id. On true the local row is
            // deleted, fBook cleared and the star turned white; on false nothing changes, so fBook
            // and the yellow star stay.
            Object webResult = WebService.getInstance(context).deleteBookToFav(fBook.getServerId());
            if ((Boolean) webResult) {
                if (webResult instanceof Boolean) {
                    Database.getInstance(activity).DaoAccess().deleteFavBook(bookDetail.getId());
                } else {
                    FavBook book = Database.getInstance(activity).DaoAccess().getFavBook(bookDetail.getId());
                    book.setStatus(0);
                    book.setSynced(0);
                    Database.getInstance(activity).DaoAccess().updateFavBook(book);
                }
                fBook = null;
                activity.runOnUiThread(() -> favImg.setImageResource(R.drawable.ic_star_w));
            }
        }
    }

    public View getPinView() {
        return pinView;
    }

    public void checkLoginState() {

    }

    /**
     * Without storage permission it only requests WRITE_EXTERNAL_STORAGE, so the user must tap
     * again once it is granted. With permission it makes sure the folder exists and does nothing
     * while downloadId is still queued. The file is named by book id with a pdf or txt extension
     * chosen by getIsPdf.
     */
    public void download(Activity activity, BookDetail book, String source) {
        if (UiUtils.checkPermission(activity)) {
            G.createFolder(activity);
            if (!DownloadUtil.inDownloadQueue(downloadId)) {
                try {
                    // read stays disabled and the bar spins until the listener or the catch below
                    // turns them back.
                    read.setEnabled(false);
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setIndeterminate(true);
                    downloadId = DownloadUtil.downloadFile(activity, source, book.getId() + "." + (book.getIsPdf() == 1 ? "pdf" : "txt"), progressBar, new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The file is recorded under getRealID; the open checks in
                            // setBookDetail look under both getRealID and getId.
                            DownloadUtil.insertBookToDB(activity, book.getId() + "." + (book.getIsPdf() == 1 ? "pdf" : "txt"), book.getRealID(), null);
                            sampleName.setText(context.getResources().getString(R.string.study));
                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(GONE);
                            read.setEnabled(true);
                            // Only sample downloads, whose source ends in "sample", also get a
                            // library row from createSampleDBBook on service; a full download's
                            // source does not end that way.
                            if (source.endsWith("sample"))
                                service.submit(() -> createSampleDBBook(book));
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            progressBar.setVisibility(GONE);
                            progressBar.setIndeterminate(false);
                            read.setEnabled(true);
                            // A 401 response posts a ReLogin event instead of showing the error
                            // toast.
                            if (error.getResponseCode() == 401) {
                                EventBus.getDefault().post(new ReLogin());
                            } else
                                Toast.makeText(activity, getResources().getString(R.string.download_error), Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // Any exception while queuing restores the controls and shows a queue error;
                    // downloadId keeps its earlier value.
                    progressBar.setVisibility(GONE);
                    progressBar.setIndeterminate(false);
                    read.setEnabled(true);
                    Toast.makeText(activity, getResources().getString(R.string.download_queue_error), Toast.LENGTH_SHORT).show();
                }


            }
        } else {
            UiUtils.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Runs on service after a sample download. Reuses the existing library row when one exists so
     * its other fields are kept, sets the book JSON, name, page count, producer and publisher with
     * an empty author, writes a progress row at page 1 and posts UpdateUi("lib") so listeners can
     * refresh the library.
     */
    private void createSampleDBBook(BookDetail book) {

        ArrayList<ServerBookData> databooks = new ArrayList<>();
        ServerBookData datas = new ServerBookData();
        datas.setId(book.getId());
        if (Database.getInstance(context).DaoAccess().isBookInLibExist(datas.getId()) == 1) {
            datas = Database.getInstance(context).DaoAccess().getBookInfo(datas.getId());
        }
        // Converts BookDetail to BookInLib by writing JSON and reading it back with the same Gson,
        // so only fields whose JSON names match carry over.
        BookInLib inLib = GsonBuilder.getInstance().fromJson(GsonBuilder.getInstance().toJson(book), BookInLib.class);
        inLib.setSample(1);
        datas.setData(GsonBuilder.getInstance().toJson(book));
        datas.setName(inLib.getName());
        datas.setPage(inLib.getPageNumber());
        datas.setAuthor("");
        datas.setProducer(inLib.getProducer().getTitle());
        datas.setPublisher(inLib.getPublisher().getTitle());
        databooks.add(datas);
        if (databooks.size() > 0)
            Database.getInstance(context).DaoAccess().insertBookDatas(databooks);

        // Progress row for the sample: page 1, state 1, marked uploaded, with a timestamp in
        // milliseconds, unlike the seconds stored by setLastTimeRead.
        MizTableItem miz = new MizTableItem();
        miz.bookID = inLib.getID();
        miz.Page = 1;
        miz.State = 1;
        miz.TimeStamp = System.currentTimeMillis();
        miz.Uploaded = 1;

        BookDatabase database = BookDatabase.getInstance(context);
        database.insertToMizTable(miz);
        EventBus.getDefault().post(new UpdateUi("lib"));
    }


}
