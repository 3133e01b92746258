/*
 * Lists shelves, one row each: a title, then a horizontal strip of that shelf's books shown by a
 * BookInLibAdapter in grid mode with resize on. A built-in shelf's title comes from the string
 * resource named by the shelf, and a user shelf shows its stored name. A shelf with no books gets
 * no inner adapter.
 */
package com.elviro.Kawsar.view_presenter.home.frag.home.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.ShelveListItem;

import java.util.ArrayList;
import java.util.List;

public class ShelveLibAdapter extends RecyclerView.Adapter<ShelveLibAdapter.Shelves>{
	private List<ShelveListItem> items;
	private int spanCount;
	private ParentActivity activity;

	public ShelveLibAdapter(ParentActivity activity, int spanCount, List<ShelveListItem> books) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		items = books;
		this.spanCount = spanCount;
		this.activity = activity;
	}

	public List<ShelveListItem> getItems() {
		return items;
	}

	@Override
	public Shelves onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Shelves(LayoutInflater.from(activity).inflate(R.layout.shelve_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(Shelves holder, int position) {
		ShelveListItem item = items.get(position);
		// Built-in shelves store a string resource name; user shelves store the display name itself
		int id = 0;
		if (!item.getShelves().isByUser()) {
			// getIdentifier returns 0 when no string resource has that name, so the stored name is
			// shown as is.
			id = activity.getResources().getIdentifier(item.getShelves().getName(), "string", activity.getPackageName());
		}
		if (id > 0) {
			holder.shelveName.setText(activity.getString(id));
		} else {
			holder.shelveName.setText(item.getShelves().getName());
		}

		if (item.getServerBookData().size() > 0) {
			// reverseLayout is true when the language is not right-to-left.
			LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, !UiUtils.isRTLLang(activity));
			holder.list.setLayoutManager(layoutManager);
			holder.list.setHasFixedSize(true);
			// A new adapter is made on every bind, so its per-position cache starts empty each
			// time; the cast needs the shelf's book list to be an ArrayList, or a
			// ClassCastException is thrown.
			BookInLibAdapter adapter = new BookInLibAdapter(activity, spanCount, (ArrayList<ServerBookData>) item.getServerBookData(), true, true);
			holder.list.setAdapter(adapter);
		} else {
			// Clearing the adapter stops a reused row from still showing the previous shelf's
			// books.
			holder.list.setAdapter(null);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class Shelves extends RecyclerView.ViewHolder {
		TextViewEx shelveName;
		RecyclerView list;

		Shelves(View v) {
			super(v);
			shelveName = v.findViewById(R.id.name);
			list = v.findViewById(R.id.list);
		}
	}
}
