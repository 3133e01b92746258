/*
 * Shows the books that carry notes, each with cover, name, author, publisher and note count. Each
 * book is converted once to a BookInLib and cached per position. Tapping a cover or its texts
 * opens the book's highlights through NoteBookClick when its file can be opened, and otherwise
 * starts a download. The holder doubles as the download listener and switches between spinner,
 * check mark and nothing. The bound BookInLib is kept on the holder so late callbacks only touch
 * views that still show that book.
 */
package com.elviro.Kawsar.view_presenter.home.frag.note.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.elviro.Kawsar.view_presenter.home.frag.note.iFace.NoteBookClick;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.gridView> {

    /**
     * Cache indexed by adapter position. It may hold null gaps for positions not yet bound.
     */
    private ArrayList<BookInLib> showItem = new ArrayList<>();
    private ArrayList<NoteBookItemWithCount> items;
    private ParentActivity activity;
    /**
     * width is the display width in pixels, read once at construction and used only when resize is
     * set.
     */
    private int width, spanCount;
    /**
     * Only the second constructor can turn this on.
     */
    private boolean resize = false;
    /**
     * Only changes the spinner tint in showDownloading.
     */
    private boolean isGrid = true;
    /**
     * Set only by the first constructor.
     */
    private NoteBookClick noteBookClick;

    public NoteAdapter(ParentActivity activity, int spanCount, ArrayList<NoteBookItemWithCount> books, boolean grid, NoteBookClick noteBookClick) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        this.spanCount = spanCount;
        items = books;
        this.activity = activity;
        isGrid = grid;
        this.noteBookClick = noteBookClick;
    }

    /**
     * Variant that can resize items to grid cells and takes no click listener.
     */
    public NoteAdapter(ParentActivity activity, int spanCount, ArrayList<NoteBookItemWithCount> books, boolean grid, boolean resize) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        this.spanCount = spanCount;
        items = books;
        this.activity = activity;
        this.resize = resize;
        isGrid = grid;

    }

    /**
     * Rebinds every row so downloading spinners are redrawn with the new tint rule.
     */
    public void changeView(boolean isGrid) {
        this.isGrid = isGrid;
        notifyItemRangeChanged(0, items.size());
    }

    @Override
    public gridView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new gridView(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.book_in_note_item_list, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final gridView holder, int position) {
        BookInLib book;
        // showItem caches the converted BookInLib per position, so the download flag and download
        // ID set on it survive rebinds. Each book is stored at its own position's index.
        if (position < showItem.size() && showItem.get(position) != null)
            book = showItem.get(position);
        else {

            // A book counts as downloaded when a file can be opened under either its real ID or
            // its ID.
            book = items.get(position).getBookData().convertToLibBook();
            if (UiUtils.canOpenBook(activity, book.getRealID()) || UiUtils.canOpenBook(activity, book.getID()))
                book.setDownloaded(true);
            else
                book.setDownloaded(false);
            // Pads with nulls so set() works when a later position binds first. With size 2 and
            // position 5, four nulls fill indices 2 to 5, then index 5 gets the book.
            while (showItem.size() <= position)
                showItem.add(null);
            showItem.set(position, book);
        }
        // Each item takes an equal share of the screen width, for example 1080 px / 2 = 540 px.
        if (resize) {
            int wSize = width / spanCount;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wSize, FrameLayout.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setPadding(10, 0, 10, 0);
        }
        UiUtils.loadImage(activity, holder.img, book.getImage());
        holder.setBook(book);

        holder.name.setText("   " + UiUtils.convertNumbers(activity, book.getName()));
        holder.author.setText("   " + UiUtils.convertNumbers(activity, book.getProducer().getTitle()));
        // The count comes from the source item, not the cache, so it reflects the current list.
        holder.bookmarkNumber.setText(UiUtils.convertNumbers(activity, "" + items.get(position).getCount()));
        holder.pdfIcon.setVisibility(book.isPDF() ? View.VISIBLE : View.GONE);
        if (holder.publisher != null)
            holder.publisher.setText("   " + book.getPublisher().getTitle());
        // book is assigned on two branches and is not effectively final, so the lambdas capture
        // this copy.
        BookInLib lib = book;
        holder.img.setOnClickListener(view -> {
            // Checked again at tap time, so a book whose download finished after binding opens
            // instead of downloading again.
            if (UiUtils.canOpenBook(activity, lib.getRealID()) || UiUtils.canOpenBook(activity, lib.getID())) {
                noteBookClick.onBookClick(lib);
            } else
                downloadBook(activity, holder, lib);
        });

        holder.img.setOnLongClickListener(view -> {
            // A long press posts the holder itself on the default EventBus, and getBookInLib gives
            // the bound book.
            EventBus.getDefault().post(holder);
            return true;
        });
        // Name, author and publisher forward taps to the cover, so they share its open-or-download
        // logic.
        holder.name.setOnClickListener(view -> holder.img.performClick());
        holder.author.setOnClickListener(view -> holder.img.performClick());
        if (holder.publisher != null)
            holder.publisher.setOnClickListener(view -> holder.img.performClick());
        // Status shown: check mark when downloaded, spinner while the download ID is still queued,
        // nothing otherwise.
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
        holder.sample.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<NoteBookItemWithCount> getItems() {
        return items;
    }

    /**
     * Holder for one book row. It also acts as the download listener, and bookInLib records which
     * book it currently shows.
     */
    public class gridView extends RecyclerView.ViewHolder implements OnDownloadListener {
        TextViewEx name, author, publisher, sample, bookmarkNumber;
        protected BookImageViewEx img;
        ImageViewEx dlComplete;
        ImageViewEx pdfIcon;
        ProgressBar progressBar;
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
            bookInLib = book;
        }

        public BookInLib getBookInLib() {
            return bookInLib;
        }

        /**
         * In grid mode the spinner is tinted white, with a tint list below Android M and a color
         * filter on the drawable from M up.
         */
        void showDownloading() {
            progressBar.setVisibility(View.VISIBLE);
            dlComplete.setVisibility(View.GONE);
            if (isGrid) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
                } else {
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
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

        @Override
        public void onDownloadComplete() {
            onDownloadComplete(bookInLib);
        }

        /**
         * Registers the finished file, named ID plus .pdf or .txt, through DownloadUtil. The
         * progress callback runs on the UI thread, and only when current and total bytes match is
         * the book marked downloaded. Views change only if this holder still shows that same book,
         * since a recycled holder may be showing another.
         */
        private void onDownloadComplete(BookInLib book) {
            DownloadUtil.insertBookToDB(activity, book.getID() + "." + (book.isPDF() ? "pdf" : "txt"), book.getRealID(), progress -> activity.runOnUiThread(() -> {
                if (progress.currentBytes == progress.totalBytes) {
                    book.setDownloaded(true);
                    if (bookInLib == book) {
                        dlComplete.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }));

        }

        /**
         * Both indicators are hidden. A snackbar appears for connection and server errors, and
         * other error kinds show nothing.
         */
        @Override
        public void onError(com.downloader.Error error) {
            progressBar.setVisibility(View.GONE);
            dlComplete.setVisibility(View.GONE);
            if (error.isConnectionError())
                activity.showSnackBar(activity.getResources().getString(R.string.connection_error));
            else if (error.isServerError())
                activity.showSnackBar(activity.getResources().getString(R.string.server_error));
        }
    }

    /**
     * Without permission it only requests WRITE_EXTERNAL_STORAGE, and nothing downloads on that
     * tap. A book already in the queue is skipped, so repeated taps do not queue it twice.
     */
    private void downloadBook(ParentActivity activity, gridView holder, BookInLib book) {
        if (UiUtils.checkPermission(activity)) {
            G.createFolder(activity);
            if (!DownloadUtil.inDownloadQueue(book.getDownloadID())) {
                if (holder.progressBar.getVisibility() != View.VISIBLE) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                try {
                    // The returned ID is stored on the book so later binds can ask the queue for
                    // its state. The listener passes the captured book, not the holder's current
                    // one, so the right book is registered even if the holder has been rebound.
                    book.setDownloadID(DownloadUtil.downloadFile(activity, book.getDownloadLink(), book.getID() + "." + (book.isPDF() ? "pdf" : "txt"), holder.progressBar, new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            holder.onDownloadComplete(book);
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            holder.onError(error);
                        }
                    }));
                    activity.showSnackBar(activity.getString(R.string.download_start));
                } catch (Exception ex) {
                    // If queueing throws, the spinner shown above is hidden again and a queue
                    // error is reported.
                    holder.progressBar.setVisibility(View.GONE);
                    activity.showSnackBar(activity.getString(R.string.download_queue_error));
                }
            }
        } else {
            UiUtils.getPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
