/*
 * Fills a bottom-sheet menu for one library book and runs the action the user picks. setBookItem
 * takes the BookInLib from one of two adapter holder types and shows its name, producer title and
 * image. It then builds the menu entries on a single-thread executor from database and file
 * checks, and posts them through a MutableLiveData. An observer on the activity inflates one row
 * per entry. A row click dispatches on the entry's string resource id to open details, change
 * favourites, download or delete files, or pick a shelf. Background work runs on the same
 * executor, then the optional UniversalIface is called and the sheet is dismissed.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.UpdateUi;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.DialogClass;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.utils.UniversalIface;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;
import com.elviro.Kawsar.view_presenter.home.frag.home.adapter.BookInLibAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter.MyLibListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class HomeBookMenuView extends FrameLayout {
    LinearLayout menuList;
    Context context;
    TextViewEx name;
    TextViewEx detail;
    ImageViewEx img;
    /**
     * Single-thread executor shared by menu building and the click actions, so these background
     * tasks run one at a time in the order they were submitted.
     */
    ExecutorService service;
    public HomeBookMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The executor is created here because the other two constructors chain into this one, so
        // every instance gets one.
        service = Executors.newSingleThreadExecutor();
        this.context=context;
        initView();
    }

    public HomeBookMenuView(@NonNull Context context) {
        this(context,null);
        this.context=context;
    }

    public HomeBookMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
        this.context=context;
    }

    public void initView(){
        inflate(context,R.layout.home_book_menu,this);
        menuList=findViewById(R.id.menus);
        name = findViewById(R.id.book_name);
        detail = findViewById(R.id.book_detail);
        img = findViewById(R.id.book_img);
    }


    /**
     * BookInLibAdapterView must be a BookInLibAdapter.gridView or a MyLibListAdapter.LastLib. Any
     * other object returns before a view is touched, which leaves the previous content in place.
     * universalIface may be null; every callback checks for that.
     */
    public void setBookItem(ParentActivity activity, BottomSheetDialog bottomSheetDialog, Object BookInLibAdapterView, UniversalIface universalIface){
        BookInLib bookInLib;
        // Carries the finished entry list from the executor thread to the main thread through
        // postValue.
        MutableLiveData<ArrayList<internalClass>> liveData = new MutableLiveData<>();
        if(BookInLibAdapterView instanceof BookInLibAdapter.gridView) {
            BookInLibAdapter.gridView bookInLibHolder = (BookInLibAdapter.gridView) BookInLibAdapterView;
            bookInLib = bookInLibHolder.getBookInLib();
        }
        else if(BookInLibAdapterView instanceof MyLibListAdapter.LastLib) {
            MyLibListAdapter.LastLib bookInLibHolder = (MyLibListAdapter.LastLib) BookInLibAdapterView;
            bookInLib = bookInLibHolder.getBookInLib();
        }

        else
            return;

        name.setText(UiUtils.convertNumbers(context,bookInLib.getName().trim()));
        detail.setText(UiUtils.convertNumbers(context,bookInLib.getProducer().getTitle().trim()));

        String publisherId = bookInLib.getPublisher().getID();
        // Tapping the producer line opens the publisher's page, built from the publisher ID, and
        // passes the book name along.
        detail.setOnClickListener(v -> {
            ActivityManager.startActivity(activity,"https://webapi.bookstore.example/v1/publishers/"+publisherId, bookInLib.getName());
        });
        UiUtils.loadImage(activity,img, bookInLib.getImage());


        // Build the menu entries off the main thread, then hand them to the UI through the live data
        service.submit(() -> {
            ArrayList<internalClass> textMapToImage= new ArrayList<>();

            // Example: a favourite that has no library row and is not on disk yields buy, remove
            // fav, shelve, download, about. After the reversal below, the rows read about,
            // download, shelve, remove fav, buy.
            if(Database.getInstance(activity).DaoAccess().isBookInFav(bookInLib.getID())==1)
            {
                // The buy entry is added only for a favourite whose library-existence check
                // returns 0.
                if(Database.getInstance(activity).DaoAccess().isBookInLibExist(bookInLib.getID())==0) {
                    textMapToImage.add(new internalClass(R.string.book_menu_buy, R.drawable.ic_add_to_buy));
                }
                textMapToImage.add(new internalClass(R.string.book_menu_remove_fav, R.drawable.ic_fav_remove));
            }
            else
            {
                // Non-favourites get the add entry, which reuses the removal icon.
                textMapToImage.add(new internalClass(R.string.book_menu_add_fav, R.drawable.ic_fav_remove));
            }

            textMapToImage.add(new internalClass(R.string.book_menu_shelve, R.drawable.ic_shelve));
            // The file can be stored under either ID, so a match under one of them is enough to
            // offer removal instead of download.
            if(UiUtils.canOpenBook(context,bookInLib.getID())||UiUtils.canOpenBook(context,bookInLib.getRealID()))
            {
                textMapToImage.add(new internalClass(R.string.book_menu_remove_download, R.drawable.ic_remove_book));
            }
            else {
                textMapToImage.add(new internalClass(R.string.book_menu_download, R.drawable.ic_download_cloud));
            }
            textMapToImage.add(new internalClass(R.string.book_menu_about_book, R.drawable.ic_book_about));
            // Reversing puts the entries added last at the top of the menu.
            Collections.reverse(textMapToImage);
            liveData.postValue(textMapToImage);
        });

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The observer only appends rows, so rows left from an earlier book are removed first.
        menuList.removeAllViews();
        // The observer runs on the main thread, and only while the activity's lifecycle is active.
        liveData.observe(activity,textMapToImage->{
            for (internalClass object : textMapToImage) {
                View view = mInflater.inflate(R.layout.home_book_menu_item, null);
                TextViewEx textViewEx=view.findViewById(R.id.text);
                textViewEx.setTextSize(15);
                textViewEx.setText( getContext().getResources().getString(object.key).trim());
                ImageViewEx img = view.findViewById(R.id.img);
                img.setImageResource(object.value);

                view.setOnClickListener(v -> {
                    // The executor is recreated if it is missing or shut down, so the background
                    // cases below always have somewhere to run.
                    if (service == null || service.isShutdown())
                        service = Executors.newSingleThreadExecutor();
                    // The entry's string resource id is the action key, so each id maps to exactly
                    // one case.
                    switch (object.key) {

                        // "buy" opens the detail sheet, where the book is bought.
                        case R.string.book_menu_buy:
                        case R.string.book_menu_about_book:
                            // A HomeActivity is passed as its own CartIface. Any other activity
                            // gets a callback whose methods do nothing, so cart requests from that
                            // detail view have no effect.
                            if(activity instanceof HomeActivity) {
                                Log.e("BookMenu"," home activity menu");
                                activity.getBookDetail(bookInLib.getID(), ((HomeActivity) activity));

                            }
                            else{
                                Log.e("BookMenu"," home activity menu");
                                activity.getBookDetail(bookInLib.getID(), new CartIface() {
                                    @Override
                                    public void AddBookToCart(String bookID) {

                                    }

                                    @Override
                                    public void RemoveBookFromCart(String bookID) {

                                    }

                                    @Override
                                    public void showBasket() {

                                    }

                                    @Override
                                    public void getBasket() {

                                    }
                                });
                            }
                            break;

                        case R.string.book_menu_add_fav:
                            // The favourite row holds the book serialized to JSON by Gson, with
                            // status 1. It is prepared before the server is asked.
                            FavBook favBook = new FavBook();
                            favBook.setID(bookInLib.getID());
                            favBook.setBookDetail(new Gson().toJson(bookInLib));
                            favBook.setStatus(1);
                            service.submit(() -> {

                                Object o = WebService.getInstance(context).addBookToFav(bookInLib.getID());

                                // Only a ResultModel response stores the row; any other result
                                // skips the insert but still refreshes the UI. The server id comes
                                // from the first object of the data array. If that read throws
                                // JSONException, the row is stored without the id. synced is 1
                                // only when the result status is true.
                                if (o instanceof ResultModel) {
                                    try {
                                        favBook.setServerId(((JSONArray) ((ResultModel)o).getData()).getJSONObject(0).getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    favBook.setSynced(((ResultModel) o).isStatus() ? 1 : 0);
                                    Database.getInstance(activity).DaoAccess().insertFavBook(favBook);
                                }
                                if (universalIface != null) {
                                    universalIface.changeUI();
                                }
                            });
                            break;

                        // Files are removed under both IDs. Unbought books also lose their
                        // database row, and a "lib" refresh is posted through EventBus (which My
                        // library leaves to the UI callback). Bought books stay in the library.
                        case R.string.book_menu_remove_download:
                            // Both IDs are deleted because the availability check accepts a file
                            // under either one.
                            UiUtils.deleteBook(activity,bookInLib.getRealID());
                            UiUtils.deleteBook(activity,bookInLib.getID());
                            if(!bookInLib.isBought()) {
                                service.submit(() -> {
                                    Database.getInstance(activity).DaoAccess().deleteBookData(bookInLib.getID());
                                    EventBus.getDefault().post(new UpdateUi("lib"));
                                    if (universalIface != null) {
                                        universalIface.changeUI();
                                    }
                                });
                            }else {
                                if (universalIface != null) {
                                    universalIface.changeUI();
                                }
                            }
                            break;

                        case R.string.book_menu_download:
                            // Only bought books are downloaded, through the static helper of the
                            // adapter the holder came from, with the holder passed along.
                            if(bookInLib.isBought()) {
                                if(BookInLibAdapterView instanceof BookInLibAdapter.gridView) {
                                    BookInLibAdapter.downloadBook(activity,(BookInLibAdapter.gridView) BookInLibAdapterView, bookInLib);
                                }
                                else if(BookInLibAdapterView instanceof MyLibListAdapter.LastLib) {
                                    MyLibListAdapter.downloadBook(activity,(MyLibListAdapter.LastLib) BookInLibAdapterView, bookInLib);
                                }
                            }
                            else {
                                // An unbought book cannot be downloaded. The user sees the error
                                // message, and the book's database row is removed on the executor,
                                // followed by the same "lib" refresh as removal.
                                activity.showSnackBar(getResources().getString(R.string.download_error));
                                service.submit(() -> {
                                    Database.getInstance(activity).DaoAccess().deleteBookData(bookInLib.getID());
                                    EventBus.getDefault().post(new UpdateUi("lib"));
                                    if (universalIface != null) {
                                        universalIface.changeUI();
                                    }
                                });
                            }
                            break;

                        // This entry is only offered for favourites, so a stored FavBook row is
                        // expected. The server's success deletes the row. A refusal keeps the row
                        // with status 0 and synced 0.
                        case R.string.book_menu_remove_fav:
                            service.submit(() -> {
                                FavBook fBook = Database.getInstance(context).DaoAccess().getFavBook(bookInLib.getID());

                                // The delete uses the server id saved when the favourite was
                                // added. Only a result equal to Boolean.TRUE counts as success.
                                Object webResult = WebService.getInstance(context).deleteBookToFav(fBook.getServerId());
                                if (Boolean.TRUE.equals(webResult)) {
                                    Database.getInstance(activity).DaoAccess().deleteFavBook(bookInLib.getID());
                                }
                                else {
                                    // The row is read again before it is marked unsynced, rather
                                    // than reusing fBook.
                                    FavBook book = Database.getInstance(activity).DaoAccess().getFavBook(bookInLib.getID());
                                    book.setStatus(0);
                                    book.setSynced(0);
                                    Database.getInstance(activity).DaoAccess().updateFavBook(book);
                                }

                                if (universalIface != null) {
                                    universalIface.changeUI();
                                }
                            });
                            break;
                        case R.string.book_menu_shelve:
                            // Shelf choice is left to the dialog, keyed by the book ID.
                            DialogClass.showShelvesDialog(activity, bookInLib.getID());
                            break;
                    }
                    // Every action dismisses the sheet right after it starts. Work already
                    // submitted to the executor goes on after the sheet closes.
                    if (bottomSheetDialog != null)
                        bottomSheetDialog.dismiss();
                });
                menuList.addView(view);

            }
        });
    }
    /**
     * Pairs a string resource id (key) with a drawable resource id (value) for one menu row. The
     * key also selects the click action.
     */
    class internalClass{
        public int key;
        public int value;
        public internalClass(int k,int v){
            key=k;
            value=v;
        }
    }
}
