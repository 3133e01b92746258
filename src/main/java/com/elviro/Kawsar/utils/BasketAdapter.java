/*
 * Binds basket items to rows of a RecyclerView, showing title, publisher, producer, prices,
 * discount and cover image. Rows can be cleared or appended through the adapter, and it sends the
 * correct change notifications. Tapping a row's producer opens that producer's screen, and tapping
 * its remove view passes the item id to the ClickIFace callback.
 */
package com.elviro.Kawsar.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * May be null from the constructor; clear and addItems create a list, but getItemCount needs
     * one.
     */
    private ArrayList<BasketItem> items;
    private ParentActivity activity;
    private ClickIFace clickIFace;

    public BasketAdapter(ParentActivity activity, ArrayList<BasketItem> books, ClickIFace clickIFace) {
        this.items = books;
        this.activity = activity;
        this.clickIFace = clickIFace;
    }

    @NonNull
    @Override
    public gridView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new gridView(LayoutInflater.from(parent.getContext()).inflate(R.layout.li_basket, parent, false));
    }

    public void clear() {
        // Null-safe, so clear also works as an initializer.
        if( items == null )
            items = new ArrayList<>();
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<BasketItem> newItems)
    {
        if( newItems == null )
            newItems = new ArrayList<>();
        if( items == null )
            items = new ArrayList<>();
        items.addAll(newItems);
        // Inserted range starts at the old size: with 3 items and 2 added, the size becomes 5 and
        // positions 3 and 4 are announced.
        notifyItemRangeInserted(items.size() - newItems.size(),newItems.size());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final BasketItem test = items.get(position);
        // Groups thousands and prints no decimals; the fraction is rounded away.
        DecimalFormat formatter = new DecimalFormat("#,###");
        ((gridView) holder).title.setText(UiUtils.convertNumbers(activity, test.getTitle()));
        ((gridView) holder).publisher.setText(UiUtils.convertNumbers(activity, test.getPublisher().getTitle()));
        ((gridView) holder).producer.setText(UiUtils.convertNumbers(activity, test.getProducer().getTitle()));
        ((gridView) holder).price.setText(UiUtils.convertNumbers(activity, formatter.format(test.getSumPrice())) + " " + test.getUnit());
        ((gridView) holder).discount.setText(UiUtils.convertNumbers(activity, "٪" + test.getDiscountPercent()));
        ((gridView) holder).lastPrice.setText(UiUtils.convertNumbers(activity, formatter.format(test.getSumPriceLastDiscount())) + " " + test.getUnit());
        ((gridView) holder).producer.setOnClickListener(view -> {
            // The link contains "producers", so ActivityManager opens ProducerActivity for it.
            ActivityManager.startActivity(activity,
                    "https://webapi.books.example/v1/producers/" + test.getProducer().getID(),
                    test.getProducer().getTitle());
        });

        // Image loading is passed to UiUtils with the activity.
        UiUtils.loadImage(activity, ((gridView) holder).img, test.getImageURL());

        // Visibility is set in both branches because recycled holders keep the last item's state.
        // A zero discount or zero old price hides its view.
        if (test.getDiscountPercent() == 0)
            ((gridView) holder).discount.setVisibility(View.GONE);
        else
            ((gridView) holder).discount.setVisibility(View.VISIBLE);

        if (test.getSumPriceLastDiscount() == 0)
            ((gridView) holder).lastPrice.setVisibility(View.GONE);
        else
            ((gridView) holder).lastPrice.setVisibility(View.VISIBLE);

        ((gridView) holder).remove.setOnClickListener(view -> {
            // A null callback makes the remove view do nothing.
            if (clickIFace != null)
                clickIFace.click(test.getId());
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Caches the row's views once per inflation so binding avoids repeated lookups.
     */
    public class gridView extends RecyclerView.ViewHolder{

        View root;
        ImageView img;
        TextViewEx title, discount, price, producer, publisher,lastPrice,remove;
        gridView(View v){
            super(v);
            root = v;
            title = v.findViewById(R.id.title);
            lastPrice = v.findViewById(R.id.last_price);
            price = v.findViewById(R.id.price);
            discount = v.findViewById(R.id.discount);
            producer = v.findViewById(R.id.producer);
            publisher = v.findViewById(R.id.publisher);
            // The remove action is bound to the view with id buy.
            remove = v.findViewById(R.id.buy);
            img = v.findViewById(R.id.img);
        }
    }
}
