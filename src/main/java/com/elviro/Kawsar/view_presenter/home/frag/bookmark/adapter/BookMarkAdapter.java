/*
 * Shows bookmarked books in a RecyclerView, each row with cover, name, producer, publisher,
 * bookmark count and a download state, and starts downloads for books not yet on the device. On
 * first bind, onBindViewHolder converts each FavBookItemWithCount into a BookInLib and caches it
 * in showItem by position, so later binds reuse the same object with its downloaded flag and
 * download ID. Tapping the cover passes an openable book to the BookMarkBookClick callback, or
 * else calls downloadBook. The listener downloadBook registers routes completion and errors back
 * to the holder together with the book that download was for. The holder changes its views only
 * while it is still bound to that same book.
 */
package com.elviro.Kawsar.view_presenter.home.frag.bookmark.adapter;

import android.Manifest;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.BookImageViewEx;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.utils.DownloadUtil;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.iFace.BookMarkBookClick;
import com.elviro.Kawsar.view_presenter.home.frag.bookmark.model.FavBookItemWithCount;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BookMarkAdapter extends RecyclerView.Adapter<BookMarkAdapter.gridView> {
    private ParentActivity activity;
    /**
     * Caller's list, kept without copying; its size is the item count and getItems hands back this
     * same list.
     */
    private ArrayList<FavBookItemWithCount> items;
    /**
     * Converted books indexed by adapter position; slots stay null until that position is first
     * bound.
     */
    private ArrayList<BookInLib> showItem = new ArrayList<>();
    /**
     * width is the screen width in pixels, read once at construction; it is combined with
     * spanCount only when resize is true.
     */
    private int spanCount, width;
    /**
     * Only the second constructor can turn this on.
     */
    private boolean resize = false;
    private boolean isGrid = true;
    /**
     * Stays null when the second constructor is used, so tapping an already available book then
     * does nothing.
     */
    private BookMarkBookClick bookMarkBookClick;

    /**
     * With a click callback; resize keeps its default of false.
     */
    public BookMarkAdapter(ParentActivity activity, int spanCount, ArrayList<FavBookItemWithCount> items, boolean isGrid, BookMarkBookClick bookMarkBookClick) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        this.spanCount = spanCount;
        this.items = items;
        this.activity = activity;
        this.isGrid = isGrid;
        this.bookMarkBookClick = bookMarkBookClick;
    }

    public BookMarkAdapter(ParentActivity activity, int spanCount, ArrayList<FavBookItemWithCount> items, boolean isGrid, boolean resize) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        this.spanCount = spanCount;
        this.items = items;
        this.activity = activity;
        this.resize = resize;
        this.isGrid = isGrid;
    }

    /**
     * Only isGrid changes, and it affects nothing but the spinner tint in showDownloading; every
     * row is rebound so the new mode shows.
     */
    public void changeView(boolean is) {
        isGrid = is;
        notifyItemRangeChanged(0, items.size());
    }

    @Override
    public gridView onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        return new gridView(mInflater.inflate(R.layout.book_in_book_mark_item_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(gridView view, int position) {
        final BookInLib book, lib;

        // Reuse the cached object so the downloaded flag and download ID set earlier survive
        // rebinding.
        if (position < showItem.size() && showItem.get(position) != null) {
            book = showItem.get(position);
        } else {
            book = items.get(position).getBookData().convertToLibBook();
            // A book counts as downloaded if a file can be opened under either its real ID or its
            // ID.
            if (UiUtils.canOpenBook(activity, book.getRealID()) || UiUtils.canOpenBook(activity, book.getID())) {
                book.setDownloaded(true);
            } else {
                book.setDownloaded(false);
            }
            // Pads the cache with nulls so set() has a slot: binding position 3 with a cache of
            // size 1 adds nulls at 1, 2 and 3, then fills slot 3.
            while (showItem.size() <= position) {
                showItem.add(null);
            }
            showItem.set(position, book);
        }

        if (resize) {
            // Integer division into equal columns, for example width 1080 and spanCount 3 give 360
            // pixels per cell.
            int wSize = (width / spanCount);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wSize, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.itemView.setLayoutParams(layoutParams);
            view.itemView.setPadding(10, 0, 10, 0);
        }

        UiUtils.loadImage(activity, view.img, book.getImage());
        // The holder must know its current book before any download callback compares against it.
        view.setBook(book);
        view.name.setText("   " + UiUtils.convertNumbers(activity, book.getName()));
        view.author.setText("   " + UiUtils.convertNumbers(activity, book.getProducer().getTitle()));
        view.bookmarkNumber.setText(UiUtils.convertNumbers(activity, "" + items.get(position).getCount()));
        view.pdfIcon.setVisibility(book.isPDF() ? View.VISIBLE : View.GONE);

        if (view.publisher != null) {
            view.publisher.setText("   " + book.getPublisher().getTitle());
        }
        lib = book;
        view.img.setOnClickListener(v -> {
            // Checked again at tap time, since the file may have arrived after this row was bound.
            if (UiUtils.canOpenBook(activity, lib.getRealID()) || UiUtils.canOpenBook(activity, lib.getID())) {
                if (bookMarkBookClick != null) {
                    bookMarkBookClick.onBookClick(lib);
                }
            } else {
                downloadBook(activity, view, lib);
            }
        });
        view.img.setOnLongClickListener(v -> {
            // Posts the holder itself, so a subscriber can read the book through getBookInLib.
            org.greenrobot.eventbus.EventBus.getDefault().post(view);
            return true;
        });
        // Taps on the text fields behave like a tap on the cover.
        view.name.setOnClickListener(v -> view.img.performClick());
        view.author.setOnClickListener(v -> view.img.performClick());

        if (view.publisher != null)
            view.publisher.setOnClickListener(v -> view.img.performClick());

        // The row state follows the cached flag; a book not yet downloaded shows the spinner only
        // if its stored download ID is still in the queue.
        if (book.isDownloaded()) {
            book.setDownloaded(true);
            view.showComplete();
        } else {
            book.setDownloaded(false);
            if (DownloadUtil.inDownloadQueue(book.getDownloadID())) {
                view.showDownloading();
            } else {
                view.hideDownloading();
            }
        }

        // The sample label is hidden on every bind.
        view.sample.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The holder handles download callbacks for the book each download was started for, and
     * updates its views only while still bound to that book.
     */
    public class gridView extends RecyclerView.ViewHolder implements OnDownloadListener {
        TextViewEx name;
        TextViewEx author;
        TextViewEx publisher;
        TextViewEx sample;
        TextViewEx bookmarkNumber;
        protected BookImageViewEx img;
        ImageViewEx dlComplete, pdfIcon;
        ProgressBar progressBar;
        /**
         * Book currently bound to this holder; callbacks compare against it by reference to detect
         * recycling.
         */
        BookInLib bookInLib;

        gridView(View v) {
            super(v);
            name = v.findViewById(R.id.list_title);
            author = v.findViewById(R.id.list_author);
            publisher = v.findViewById(R.id.list_publisher);
            sample = v.findViewById(R.id.text_on_image);
            bookmarkNumber = v.findViewById(R.id.bookmark_number);
            img = v.findViewById(R.id.list_pic);
            dlComplete = v.findViewById(R.id.download_img);
            pdfIcon = v.findViewById(R.id.pdf_icon);
            progressBar = v.findViewById(R.id.ppp1);
        }

        public void setBook(BookInLib book) {
            this.bookInLib = book;
        }

        public BookInLib getBookInLib() {
            return this.bookInLib;
        }

        /**
         * In grid mode the spinner is tinted white, through a tint list below API 23 and through a
         * multiply color filter from API 23 on.
         */
        void showDownloading() {
            progressBar.setVisibility(View.VISIBLE);
            dlComplete.setVisibility(View.GONE);
            if (isGrid) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
                } else {
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                }
            }
        }

        void hideDownloading() {
            progressBar.setVisibility(View.GONE);
            dlComplete.setVisibility(View.GONE);
        }

        void showComplete() {
            progressBar.setVisibility(View.GONE);
            dlComplete.setVisibility(View.VISIBLE);
        }

        /**
         * Uses whatever book is bound now; downloadBook's listener calls the two-argument form
         * instead so the right book is recorded.
         */
        @Override
        public void onDownloadComplete() {
            onDownloadComplete(bookInLib);
        }

        /**
         * The file name is built the same way as in downloadBook, ID plus ".pdf" or ".txt". The
         * book is marked downloaded only once the reported bytes reach the total. Views change
         * only if this holder still shows that book.
         */
        void onDownloadComplete(BookInLib book) {
            DownloadUtil.insertBookToDB(activity, book.getID() + "." + (book.isPDF() ? "pdf" : "txt")
                    , book.getRealID(), progress -> activity.runOnUiThread(() -> {
                        if (progress.currentBytes == progress.totalBytes) {
                            book.setDownloaded(true);
                            if (bookInLib == book) {
                                dlComplete.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }));
        }

        @Override
        public void onError(com.downloader.Error error) {
            onError(bookInLib, error);
        }

        /**
         * The view reset depends on the holder still being bound to the book, but the snackbar is
         * shown either way. An error that is neither a connection nor a server error shows no
         * message.
         */
        void onError(BookInLib book, com.downloader.Error error) {
            if (bookInLib == book) {
                progressBar.setVisibility(View.GONE);
                dlComplete.setVisibility(View.GONE);
            }
            if (error.isConnectionError()) {
                activity.showSnackBar(activity.getResources().getString(R.string.connection_error));
            } else if (error.isServerError()) {
                activity.showSnackBar(activity.getResources().getString(R.string.server_error));
            }
        }
    }

    public ArrayList<FavBookItemWithCount> getItems() {
        return items;
    }

    /**
     * Without storage permission it only requests WRITE_EXTERNAL_STORAGE and starts nothing, so
     * the user must tap again after granting. A book already in the queue is skipped. Any
     * exception while queuing shows the queue error instead of the start message.
     */
    private void downloadBook(ParentActivity activity, BookMarkAdapter.gridView holder, BookInLib book) {
        if (UiUtils.checkPermission(activity)) {
            G.createFolder(activity);
            if (!DownloadUtil.inDownloadQueue(book.getDownloadID())) {
                try {
                    // Captures this holder and this book, so callbacks still reach the right book
                    // after the holder is recycled.
                    OnDownloadListener listener = new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            holder.onDownloadComplete(book);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            holder.onError(book, error);
                        }
                    };
                    int downloadID = DownloadUtil.downloadFile(activity, book.getDownloadLink(), book.getID() + "." + (book.isPDF() ? "pdf" : "txt"), holder.progressBar, listener);
                    // Stored so later binds can ask DownloadUtil whether this book is still
                    // queued.
                    book.setDownloadID(downloadID);
                    activity.showSnackBar(activity.getString(R.string.download_start));
                } catch (Exception e) {
                    activity.showSnackBar(activity.getString(R.string.download_queue_error));
                }
            }
        } else {
            UiUtils.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
