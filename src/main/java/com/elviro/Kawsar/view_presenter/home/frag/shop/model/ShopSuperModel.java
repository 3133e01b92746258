package com.elviro.Kawsar.view_presenter.home.frag.shop.model;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * One row of the shop: its title, colour, image, "more" link, type and items (ImageItem,
 * BookInShop or SquareInSearch, by type). A colour of 0 means the row has none.
 */
public class ShopSuperModel {
    private String title;
    private int color;
    private String image = "";
    private ShopRowType type;
    private String link;
    private ArrayList<Object> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    /**
     * Takes "#RRGGBB" (or "#AARRGGBB"); empty or unreadable text gives 0.
     */
    public void setColor(String color) {
        try {
            this.color = Color.parseColor(color);
        } catch (Exception e) {
            this.color = 0;
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ShopRowType getType() {
        return type;
    }

    public void setType(ShopRowType type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }
}
