/*
 * Describes a book listed for sale, read by Gson from JSON with price, unit, discount and author
 * fields. It also carries local download state and a reading-direction flag, which default to not
 * downloaded and left-to-right. getPrice turns the stored Double into display text,
 * getDiscountColor substitutes a default for short values, and getBookAuthors creates its list on
 * first use.
 */
package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;
import com.elviro.Kawsar.utils.UiUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class BookInShop {
    @SerializedName("id")
    private String ID;
    @SerializedName("title")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("producer")
    private BookProducer producer;
    @SerializedName("publisher")
    private BookPublisher publisher;
    @SerializedName("is_pdf")
    private int isPDF;
    /**
     * Boxed Double, so it stays null when the key is absent; getPrice calls toString on it and so
     * needs a value to have been set.
     */
    @SerializedName("digital_price")
    private Double price;
    @SerializedName("unit")
    private String priceUnit;
    @SerializedName("discount")
    private double discount;
    @SerializedName("discount_color")
    private String discountColor;
    @SerializedName("authors")
    private JSONObject authors;
    /**
     * No annotation, so Gson reads this only under its field name; it is normally filled through
     * setBookAuthors or the list from getBookAuthors.
     */
    private ArrayList<BookAuthor> bookAuthors;

    private int downloadID;
    boolean rtl = false;
    private boolean isDownloaded = false;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public BookPublisher getPublisher() {
        return publisher;
    }

    public void setPublisher(BookPublisher publisher) {
        this.publisher = publisher;
    }

    public BookProducer getProducer() {
        return producer;
    }

    public void setProducer(BookProducer producer) {
        this.producer = producer;

    }

    public boolean isPDF() {
        return isPDF == 1;
    }

    public void setPDF(int PDF) {
        isPDF = PDF;
    }

    public int getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(int downloadID) {
        this.downloadID = downloadID;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isRtl() {
        return rtl;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public String getPrice() {
        // Passes the Double's text through UiUtils.NumberToEn before parsing it back, then formats
        // it with at most two decimals, rounding up: 12.341 becomes "12.35" and 15.0 becomes "15".
        String bookPrice = UiUtils.NumberToEn(price.toString());
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.CEILING);
        String p = df.format(Double.parseDouble(bookPrice));
        // Removes a trailing ".0" if the formatted text has one, so whole prices show without a
        // fraction.
        if (p.endsWith(".0")) {
            p = p.substring(0, p.length() - 2);
        }
        return p;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getDiscountColor() {
        // Same fallback as BookDetail: a null value or one under six characters is replaced by a
        // fixed default and stored.
        if (discountColor == null || discountColor.length() < 6) {
            discountColor = "#D32874";
        }
        return discountColor;
    }

    public void setDiscountColor(String discountColor) {
        this.discountColor = discountColor;
    }

    public ArrayList<BookAuthor> getBookAuthors() {
        // Created and stored on the first call, so items added through the returned list are kept.
        if (bookAuthors == null) {
            bookAuthors = new ArrayList<>();
        }
        return bookAuthors;
    }

    public void setBookAuthors(ArrayList<BookAuthor> bookAuthors) {
        this.bookAuthors = bookAuthors;
    }

    public JSONObject getAuthors() {
        return authors;
    }

    public void setAuthors(JSONObject authors) {
        this.authors = authors;
    }

}
