/*
 * Shows the user's reading history as RecyclerView rows, each with a cover, title, a PDF marker,
 * the last-read page number and a progress bar of that page against the book's page count. The
 * first time a position is bound, its BookWithLastReadPage is converted to a BookInLib and flagged
 * as downloaded if a file exists under its real ID or its ID. That book is then cached in showItem
 * at the same index. Tapping the cover, title or publisher opens the reader at the last-read page
 * when the file exists, and otherwise starts a download whose callbacks update that row's holder.
 * A long press posts the holder on EventBus.
 */
package com.elviro.Kawsar.view_presenter.home.frag.studyHistory.adapter;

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
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.BookImageViewEx;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.DownloadUtil;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.studyHistory.model.BookWithLastReadPage;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class StudyHistoryAdapter extends RecyclerView.Adapter<StudyHistoryAdapter.gridView> {
    /**
     * Only used when resize is set, as a divisor of the screen width: 1080 px with spanCount 3
     * gives rows 360 px wide.
     */
    private int spanCount;
    private ArrayList<BookWithLastReadPage> items;
    private ParentActivity activity;
    /**
     * Per-position cache of converted books, filled lazily by onBindViewHolder. Null slots are
     * positions not bound yet, so the downloaded check runs once per position.
     */
    private ArrayList<BookInLib> showItem = new ArrayList<>();
    /**
     * When true, every bound row is forced to width / spanCount with 10 px side padding.
     */
    private boolean resize = false;
    /**
     * Read only by showDownloading, which tints the progress bar white in grid mode.
     */
    private boolean isGrid = true;
    /**
     * Screen width in pixels, read once when the adapter is built.
     */
    private int width;

    /**
     * Leaves resize false, so rows keep the width given by their layout.
     */
    public StudyHistoryAdapter(ParentActivity activity, int spanCount, ArrayList<BookWithLastReadPage> items, boolean isGrid) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        this.spanCount = spanCount;
        this.items = items;
        this.activity = activity;
        this.isGrid = isGrid;
    }

    public StudyHistoryAdapter(ParentActivity activity, int spanCount, ArrayList<BookWithLastReadPage> items, boolean isGrid, boolean resize) {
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
     * Rebinds every position from 0 to items.size() - 1, so rows pick up the new mode on their
     * next bind.
     */
    public void changeView(boolean isGrid) {
        this.isGrid = isGrid;
        notifyItemRangeChanged(0, items.size());
    }

    @NonNull
    @Override
    public gridView onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type is ignored, so every row uses the same layout.
        return new gridView(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.grid_history_read_book_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull gridView holder, int position) {
        BookInLib book;
        // The index check comes first because showItem can be shorter than items. A cached book
        // keeps the downloaded flag it got earlier.
        if (position < showItem.size() && showItem.get(position) != null) book = showItem.get(position);
        else {
            book = items.get(position).getBookData().convertToLibBook();
            //check for books in real id
            if (UiUtils.canOpenBook(activity, book.getRealID())) {
                book.setDownloaded(true);
            } else if (UiUtils.canOpenBook(activity, book.getID())) {
                book.setDownloaded(true);
            } else book.setDownloaded(false);

            // Pads the cache up to this position, then stores the book at its own index.
            while (showItem.size() <= position)
                showItem.add(null);
            showItem.set(position, book);
        }

        if (resize) {
            // Integer division, so 1080 / 4 gives 270 and any remainder pixels are dropped.
            int wSize = width / spanCount;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    wSize, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setPadding(10, 0, 10, 0);
        }

        UiUtils.loadImage(activity, holder.img, book.getImage());
        holder.setBook(book);

        holder.name.setText(UiUtils.convertNumbers(activity, book.getName()));
        // The page number is turned into a string and passed through convertNumbers before
        // display.
        holder.bookmarkNumber.setText(UiUtils.convertNumbers(activity, items.get(position).getLastReadPage() + ""));

        holder.pdfIcon.setVisibility(book.isPDF() ? View.VISIBLE : View.GONE);

        // book is assigned in two branches and so cannot be captured by the lambdas below; this
        // single-assignment copy can.
        BookInLib lib = book;

        // Both open branches pass lib.getID() and the last-read page of the position captured at
        // bind time. Each runs on a one-off single-thread executor, and shutdown() still lets the
        // submitted task run. With no file, a download starts instead.
        holder.img.setOnClickListener(view -> {
            if (UiUtils.canOpenBook(activity, lib.getRealID())) {
                ExecutorService tmp = Executors.newSingleThreadExecutor();
                tmp.submit(() -> {
                    ActivityManager.startBookReader(activity, lib.getID(), items.get(position).getLastReadPage(), lib.isPDF());
                });
                tmp.shutdown();
            } else if (UiUtils.canOpenBook(activity, lib.getID())) {
                ExecutorService tmp = Executors.newSingleThreadExecutor();
                tmp.submit(() -> {
                    ActivityManager.startBookReader(activity, lib.getID(), items.get(position).getLastReadPage(), lib.isPDF());
                });
                tmp.shutdown();
            } else downloadBook(activity, holder, lib);
        });

        // Subscribers receive the holder and can read the bound book through getBookInLib.
        // Returning true consumes the press.
        holder.img.setOnLongClickListener(v -> {
            EventBus.getDefault().post(holder);
            return true;
        });

        // Title and publisher taps reuse the cover's click handling.
        holder.name.setOnClickListener(view -> holder.img.performClick());

        // findViewById returns null when the layout has no list_publisher view.
        if (holder.publisher != null)
            holder.publisher.setOnClickListener(view -> holder.img.performClick());

        // A downloaded book shows the check mark. Otherwise the row shows the downloading state
        // only while the book's download ID is still queued.
        if (book.isDownloaded()) {
            book.setDownloaded(true);
            holder.showComplete();
        } else {
            book.setDownloaded(false);
            if (DownloadUtil.inDownloadQueue(book.getDownloadID())) {
                holder.showDownloading();
            } else {
                holder.hideDownloading();
            }
        }
        // The bar is shown on every bind: with 200 pages and last page 50, it is a quarter full.
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setMax(book.getPageNumber());
        holder.progressBar.setProgress(items.get(position).getLastReadPage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<BookWithLastReadPage> getItems() {
        return items;
    }

    /**
     * Without storage permission, this only requests WRITE_EXTERNAL_STORAGE, so the user must tap
     * again afterwards. A book already in the queue is skipped, which stops duplicate downloads.
     */
    private void downloadBook(ParentActivity activity, gridView holder, BookInLib book) {
        if (UiUtils.checkPermission(activity)) {
            G.createFolder(activity);
            if (!DownloadUtil.inDownloadQueue(book.getDownloadID())) {
                if (holder.progressBar.getVisibility() != View.VISIBLE)
                    holder.progressBar.setVisibility(View.VISIBLE);
                try {
                    // The returned ID is stored on the book, so later binds see it as queued. The
                    // file is named by ID and type: ID 42 as a PDF becomes 42.pdf.
                    book.setDownloadID(
                            DownloadUtil.downloadFile(activity, book.getDownloadLink(),
                                    book.getID() + "." + (book.isPDF() ? "pdf" : "txt"), holder.progressBar, new OnDownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            // Passes the book captured for this download rather
                                            // than whatever the holder has bound by then.
                                            holder.onDownloadComplete(book);
                                        }

                                        @Override
                                        public void onError(com.downloader.Error error) {
                                            holder.onError(error);
                                        }
                                    }));
                    activity.showSnackBar(activity.getString(R.string.download_start));
                } catch (Exception e) {
                    // Any exception while enqueuing only shows an error snackbar, and the progress
                    // bar made visible above stays shown.
                    activity.showSnackBar(activity.getString(R.string.download_queue_error));
                }
            }
        } else
            UiUtils.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Each download's callbacks act on the book that download was started for.
     */
    public class gridView extends RecyclerView.ViewHolder implements OnDownloadListener {
        TextViewEx name;
        TextViewEx publisher;
        TextViewEx author;
        TextViewEx sample;
        TextViewEx bookmarkNumber;
        ProgressBar progressBar;
        protected BookImageViewEx img;
        ImageViewEx dlComplete;
        ImageViewEx pdfIcon;
        /**
         * The book last bound to this row, set by setBook. Used by the no-argument
         * onDownloadComplete and by EventBus subscribers.
         */
        BookInLib bookInLib;

        gridView(View v) {
            super(v);
            name = v.findViewById(R.id.list_title);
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
            return bookInLib;
        }

        void showDownloading() {
            dlComplete.setVisibility(View.GONE);
            if (isGrid) {
                // Below API 23 the tint list is set; from 23 on, the indeterminate drawable gets a
                // white SRC_IN colour filter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
                else
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE,
                            PorterDuff.Mode.SRC_IN);
            }

        }


        void hideDownloading() {
            dlComplete.setVisibility(View.GONE);
        }

        void showComplete() {
            dlComplete.setVisibility(View.VISIBLE);
        }


        @Override
        public void onDownloadComplete() {
            // Uses whichever book is bound to the row at completion time.
            onDownloadComplete(bookInLib);
        }

        // Each download hands on the book it was started for.
        void onDownloadComplete(BookInLib done) {
            // Registers the saved file, named by ID and type as in downloadBook, under the book's
            // real ID. The view changes happen only once the reported bytes equal the total. They
            // run on the UI thread because the progress callback may come from another thread.
            DownloadUtil.insertBookToDB(activity, done.getID() + "." + (done.isPDF() ? "pdf" : "txt"),
                    done.getRealID(), progress -> {
                        activity.runOnUiThread(() -> {
                            if (progress.currentBytes == progress.totalBytes) {
                                dlComplete.setVisibility(View.VISIBLE);
                                done.setDownloaded(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    });
        }

        @Override
        public void onError(com.downloader.Error error) {
            progressBar.setVisibility(View.GONE);
            dlComplete.setVisibility(View.GONE);
            // Only connection and server errors show a message; any other error just clears the
            // row's indicators.
            if (error.isConnectionError()) {
                activity.showSnackBar(activity.getResources().getString(R.string.connection_error));
            } else if (error.isServerError()) {
                activity.showSnackBar(activity.getResources().getString(R.string.server_error));
            }
        }
    }
}
