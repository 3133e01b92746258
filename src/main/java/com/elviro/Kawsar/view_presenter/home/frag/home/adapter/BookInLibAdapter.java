/*
 * Shows server book records in a RecyclerView as a grid or a list, turning each record into a
 * library-book model the first time its position is bound and caching that model by position.
 * Tapping the cover opens the reader when a file for the book exists, after the last-read time is
 * saved to the database on a background thread; otherwise a download starts. Name, author and
 * publisher taps forward to the cover, and the menu forwards to a long-press, which posts the
 * holder on EventBus. Each holder switches between hidden, downloading and complete states, and it
 * gets the download callbacks together with the book each download was started for.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.adapter;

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
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.DownloadUtil;
import com.elviro.Kawsar.utils.UiUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class BookInLibAdapter extends RecyclerView.Adapter<BookInLibAdapter.gridView>{
	private ArrayList<ServerBookData> items;
	private int spanCount;
	/**
	 * Screen width in pixels, read once at construction; it is used only when resize is set.
	 */
	private int width;
	private ParentActivity activity;
	/**
	 * Indexed by adapter position, with null in slots not yet bound; once a slot is filled, its
	 * downloaded flag is not checked against storage again on later binds.
	 */
	private ArrayList<BookInLib> showItem = new ArrayList<>();
	private boolean resize = false;
	private boolean isGrid = true;

	public BookInLibAdapter(ParentActivity activity, int spanCount, ArrayList<ServerBookData> books, boolean isGrid) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.spanCount = spanCount;
		this.items = books;
		this.activity = activity;
		this.isGrid = isGrid;
	}

	/**
	 * Same as the first constructor but also sets resize; the shelf rows use it so each item gets
	 * a fixed width.
	 */
	public BookInLibAdapter(ParentActivity activity, int spanCount, ArrayList<ServerBookData> books, boolean isGrid, boolean resize) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.width = dm.widthPixels;
		this.spanCount = spanCount;
		this.items = books;
		this.activity = activity;
		this.resize = resize;
		this.isGrid = isGrid;
	}

	/**
	 * The layout choice is read in onCreateViewHolder and reported as the view type, so this
	 * rebind of every item recreates the holders with the new layout.
	 */
	public void changeView(boolean isGrid) {
		this.isGrid = isGrid;
		notifyItemRangeChanged(0, items.size());
	}

	@Override
	public gridView onCreateViewHolder(ViewGroup parent, int viewType) {
		return new gridView(LayoutInflater.from(parent.getContext()).inflate(isGrid ? R.layout.book_in_lib_item : R.layout.book_in_lib_item_list, parent, false));
	}

	@Override
	public int getItemViewType(int position) {
		// Grid and list get different types, so RecyclerView never reuses a holder inflated with
		// one layout for the other.
		return isGrid ? 0 : 1;
	}

	@Override
	public void onBindViewHolder(gridView holder, int position) {
		BookInLib book;
		if (position < showItem.size() && showItem.get(position) != null) {
			book = showItem.get(position);
		} else {
			ServerBookData item = items.get(position);
			book = item.convertToLibBook();
			// A book counts as downloaded if it can be opened under either its real ID or its ID.
			if (UiUtils.canOpenBook(activity, book.getRealID()) || UiUtils.canOpenBook(activity, book.getID())) {
				book.setDownloaded(true);
			} else {
				book.setDownloaded(false);
			}
			// Pads with nulls so that set() works when positions bind out of order, e.g. binding
			// position 5 with size 2 adds nulls at 2 to 5 and then sets 5.
			while (showItem.size() <= position) {
				showItem.add(null);
			}
			showItem.set(position, book);
		}
		if (resize) {
			// Integer division splits the screen evenly, e.g. 1080 / 3 = 360 px per item; a
			// spanCount of 0 throws ArithmeticException here.
			int wSize = width / spanCount;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wSize, FrameLayout.LayoutParams.WRAP_CONTENT);
			holder.itemView.setLayoutParams(layoutParams);
			holder.itemView.setPadding(10, 0, 10, 0);
		}

		UiUtils.loadImage(activity, holder.img, book.getImage());
		holder.setBook(book);
		holder.name.setText(UiUtils.convertNumbers(activity, book.getName()));
		holder.author.setText(UiUtils.convertNumbers(activity, book.getProducer().getTitle()));
		// publisher is null when the inflated layout has no list_publisher view.
		if (holder.publisher != null) {
			holder.publisher.setText(UiUtils.convertNumbers(activity, book.getPublisher().getTitle()));
		}
		if (book.isPDF()) {
			holder.pdf.setVisibility(View.VISIBLE);
		} else {
			holder.pdf.setVisibility(View.GONE);
		}
		BookInLib lib = book;
		holder.img.setOnClickListener(v -> {
			if (UiUtils.canOpenBook(activity, lib.getRealID()) || UiUtils.canOpenBook(activity, lib.getID())) {
				// A new single-thread executor per tap keeps the database update off the UI
				// thread; shutdown() still lets the submitted task run and then frees the thread.
				ExecutorService service = Executors.newSingleThreadExecutor();
				service.submit(() -> {
					ServerBookData serverBookData = items.get(position);
					// Last-read time is stored as Unix seconds cast to int.
					serverBookData.setLastTimeRead((int) (System.currentTimeMillis() / 1000));
					Database.getInstance(activity).DaoAccess().updateBookData(serverBookData);
					ActivityManager.startBookReader(activity, serverBookData.getId(), 0, lib.isPDF());
				});
				service.shutdown();
			} else {
				downloadBook(activity, holder, lib);
			}
		});
		holder.img.setOnLongClickListener(v -> {
			// Subscribers get the holder itself and can read the bound book through
			// getBookInLib().
			EventBus.getDefault().post(holder);
			return true;
		});
		holder.menu.setOnClickListener(v -> holder.img.performLongClick());
		holder.name.setOnClickListener(v -> holder.img.performClick());
		holder.author.setOnClickListener(v -> holder.img.performClick());
		if (holder.publisher != null) {
			holder.publisher.setOnClickListener(v -> holder.img.performClick());
		}
		if (book.isDownloaded()) {
			book.setDownloaded(true);
			holder.showComplete();
		} else {
			book.setDownloaded(false);
			// A book that is not downloaded shows progress if its download ID is still queued, so
			// a rebound holder reflects a download in flight.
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

	public ArrayList<ServerBookData> getItems() {
		return items;
	}

	/**
	 * Starts a download only with storage permission; otherwise it requests permission and the
	 * user has to tap again. A visible progress bar means this holder already has a download
	 * running, so no second one is queued. The holder receives the download callbacks with the book.
	 */
	public static void downloadBook(ParentActivity activity, gridView holder, BookInLib book) {
		if (UiUtils.checkPermission(activity)) {
			G.createFolder(activity);
			// A visible progress bar means this holder already has a running download, so the tap
			// is ignored.
			if (holder.progressBar.getVisibility() != View.VISIBLE) {
				try {
					// The returned download ID is kept on the book so inDownloadQueue and
					// downloadComplete can look it up later.
					book.setDownloadID(DownloadUtil.downloadFile(
							activity,
							book.getDownloadLink(),
							book.getID() + "." + (book.isPDF() ? "pdf" : "txt"),
							null, new OnDownloadListener() {
								@Override
								public void onDownloadComplete() {
									holder.onDownloadComplete(book);
								}

								@Override
								public void onError(com.downloader.Error error) {
									holder.onError(error);
								}
							}));
					holder.showDownloading();
					activity.showSnackBar(activity.getString(R.string.download_start));
				} catch (Exception e) {
					activity.showSnackBar(activity.getString(R.string.download_queue_error));
				}
			}
		} else {
			UiUtils.getPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
		}
	}

	/**
	 * View holder; each download's callbacks act on the book that download was started for.
	 */
	public class gridView extends RecyclerView.ViewHolder implements OnDownloadListener {
		protected BookImageViewEx img;
		TextViewEx name;
		TextViewEx author;
		TextViewEx publisher;
		TextViewEx sample;
		ImageViewEx pdf;

		ProgressBar progressBar;
		ImageViewEx menu;
		ImageViewEx dlComplete;
		/**
		 * The book this holder is currently bound to; download callbacks compare against it.
		 */
		BookInLib bookInLib;

		gridView(View v) {
			super(v);
			name = v.findViewById(R.id.list_title);
			author = v.findViewById(R.id.list_author);
			publisher = v.findViewById(R.id.list_publisher);
			sample = v.findViewById(R.id.text_on_image);
			pdf = v.findViewById(R.id.pdf_icon);
			img = v.findViewById(R.id.list_pic);
			menu = v.findViewById(R.id.book_menu);
			dlComplete = v.findViewById(R.id.download_img);
			progressBar = v.findViewById(R.id.ppp1);
		}

		public void setBook(BookInLib book) {
			this.bookInLib = book;
		}

		public BookInLib getBookInLib() {
			return bookInLib;
		}

		void showDownloading() {
			progressBar.setVisibility(View.VISIBLE);
			dlComplete.setVisibility(View.GONE);
			if (isGrid) {
				// Below Android M the white colour is applied as a tint list, and from M on as a
				// colour filter on the indeterminate drawable; list layout keeps the default
				// colour.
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
			// Through the listener interface there is no book argument, so the currently bound
			// book is used.
			onDownloadComplete(bookInLib);
		}

		// Each download hands on the book it was started for.
		void onDownloadComplete(BookInLib book) {
			if (DownloadUtil.downloadComplete(book.getDownloadID())) {
				// The storing step reports progress off the UI thread, so the view change is
				// posted to the UI thread, and the book is marked downloaded only once
				// currentBytes equals totalBytes.
				DownloadUtil.insertBookToDB(activity, book.getID() + "." + (book.isPDF() ? "pdf" : "txt"), book.getRealID(), progress ->
						activity.runOnUiThread(() -> {
							if (progress.currentBytes == progress.totalBytes) {
								book.setDownloaded(true);
								// If the holder has been rebound to another book, its views are
								// left alone; the cached book still gets its flag, so its next
								// bind shows it as complete.
								if (bookInLib == book) {
									dlComplete.setVisibility(View.VISIBLE);
									progressBar.setVisibility(View.GONE);
								}
							}
						}));
			}
		}

		@Override
		public void onError(com.downloader.Error error) {
			progressBar.setVisibility(View.GONE);
			dlComplete.setVisibility(View.GONE);
			// Errors that are neither connection nor server errors clear the indicators without
			// any message.
			if (error.isConnectionError()) {
				activity.showSnackBar(activity.getResources().getString(R.string.connection_error));
			} else if (error.isServerError()) {
				activity.showSnackBar(activity.getResources().getString(R.string.server_error));
			}
		}
	}
}
