/*
 * Gson model for one basket entry, with JSON keys mapped by the annotations, plus nested publisher
 * and producer objects. BasketAdapter reads it to fill a row.
 */
package com.elviro.Kawsar.utils;

import com.google.gson.annotations.SerializedName;
import com.elviro.Kawsar.model.view_model.BookProducer;
import com.elviro.Kawsar.model.view_model.BookPublisher;

public class BasketItem {

    @SerializedName("title")
    private String Title;

    @SerializedName("id")
    private String id;

    @SerializedName("image")
    private String ImageURL;

    @SerializedName("unit")
    private String unit;

    @SerializedName("discount")
    private double DiscountPercent;

    /**
     * Mapped from "old_price" and shown by the adapter as lastPrice; 0.0 (also the default when
     * absent) hides that view.
     */
    @SerializedName("old_price")
    private double SumPriceLastDiscount;

    /**
     * Mapped from "digital_price" and shown as the main price.
     */
    @SerializedName("digital_price")
    private double SumPrice;

    /**
     * Must be present for the adapter, which reads its title without a null check; the same
     * applies to producer.
     */
    @SerializedName("publisher")
    private BookPublisher publisher;

    @SerializedName("producer")
    private BookProducer producer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public void setImageURL(String imageURL) {
        ImageURL = imageURL;
    }

    public double getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        DiscountPercent = discountPercent;
    }

    public double getSumPrice() {
        return SumPrice;
    }

    public void setSumPrice(double sumPrice) {
        SumPrice = sumPrice;
    }

    public double getSumPriceLastDiscount() {
        return SumPriceLastDiscount;
    }

    public void setSumPriceLastDiscount(double sumPriceLastDiscount) {
        SumPriceLastDiscount = sumPriceLastDiscount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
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
}
