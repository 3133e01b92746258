/*
 * Holds the full detail of one book as read by Gson from JSON. Nested publisher, producer, type
 * and language objects map to their own classes, while authors, translators, comments and tags
 * stay as org.json objects. The category and author lists carry no annotation, so Gson matches
 * them only by field name and they are otherwise set through setters. Most getters return fields
 * as stored; the list getters, getRealID and getDiscountColor derive or substitute values.
 */
package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookDetail {

    /**
     * Gson reads each annotated field from the JSON key given in its annotation. A key missing
     * from the input leaves the field at its Java default: null for objects, 0 for numbers and
     * false for booleans.
     */
    @SerializedName("image")
    private String image;
  @SerializedName("id")
    private String id;
    @SerializedName("web_id")
    private String web_id;
    @SerializedName("title")
    private String title;
    /**
     * The cover price is kept as text exactly as received, while the digital price below is a
     * number, so comparing the two needs a conversion first.
     */
    @SerializedName("cover_price")
    private String coverPrice;
    @SerializedName("digital_price")
    private double digitalPrice;
    @SerializedName("unit")
    private String unit;


    @SerializedName("description")
    private String description;
    @SerializedName("contents")
    private String contents;
    @SerializedName("summary")
    private String summary;
    @SerializedName("printed_edition")
    private String printedEdition;
    @SerializedName("publish_date")
    private String publishDate;
    @SerializedName("digital_publish_date")
    private String digitalPublishDate;
    @SerializedName("publish_date_fa")
    private String publishDateFa;
    @SerializedName("page")
    private int page;

    @SerializedName("size")
    private double size;
    /**
     * Kept as a raw int, so callers do their own test; BookInLib and BookInShop instead expose it
     * through isPDF, which compares it with 1.
     */
    @SerializedName("is_pdf")
    private int isPdf;

    @SerializedName("rate_count")
    private int rateCount;
    @SerializedName("rate")
    private double rate;
    @SerializedName("isbn")
    private String isbn;
    @SerializedName("is_bought")
    private boolean isBought;
    @SerializedName("has_sample")
    private boolean hasSample;

    /**
     * Nested JSON objects map to their own classes; when the key is absent, the matching getter
     * returns null.
     */
    @SerializedName("publisher")
    private BookPublisher publisher;
    @SerializedName("producer")
    private BookProducer producer;
    @SerializedName("type")
    private BookType type;
    @SerializedName("language")
    private BookLang language;
    @SerializedName("translate_language")
    private TranslateLang translateLanguage;
    /**
     * These four keep raw org.json objects rather than typed lists, and their getters hand back
     * the stored reference itself.
     */
    @SerializedName("authors")
    private JSONObject authors;
    @SerializedName("translaters")
    private JSONObject translaters;
    @SerializedName("comments")
    private JSONObject comments;
    @SerializedName("tags")
    private JSONObject tags;

    @SerializedName("discount")
    private double discount;
    @SerializedName("discount_color")
    private String discountColor;

    /**
     * Both lists start null until a setter assigns them or Gson finds a key with the same field
     * name.
     */
    private ArrayList<BookCat> bookCats;
    private ArrayList<BookAuthor> bookAuthors;

    public ArrayList<BookCat> getBookCats() {
        // A null list yields a fresh empty list that is not stored, so items added to that
        // returned list are lost; call setBookCats to keep a list.
        return bookCats == null ? new ArrayList<>() : bookCats;
    }

    public void setBookCats(ArrayList<BookCat> bookCats) {
        this.bookCats = bookCats;
    }


    public ArrayList<BookAuthor> getBookAuthors() {
        // Unlike getBookCats, a missing list is created and stored on the first call, so later
        // additions through the returned list persist.
        if (bookAuthors == null) {
            bookAuthors = new ArrayList<>();
        }
        return bookAuthors;
    }

    public void setBookAuthors(ArrayList<BookAuthor> bookAuthors) {
        this.bookAuthors = bookAuthors;
    }



    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWeb_id() {
        return web_id;
    }

    /**
     * Returns the text before the first hyphen of web_id, e.g. "482-some-title" gives "482"; with
     * no hyphen, the whole value comes back. split takes a regex, but a lone hyphen matches
     * literally.
     */
    public String getRealID() {
        return web_id.split("-")[0];
    }

    public void setWeb_id(String web_id) {
        this.web_id = web_id;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getCoverPrice() {
        return coverPrice;
    }

    public void setCoverPrice(String coverPrice) {
        this.coverPrice = coverPrice;
    }

    public double getDigitalPrice() {
        return digitalPrice;
    }

    public void setDigitalPrice(double digitalPrice) {
        this.digitalPrice = digitalPrice;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPrintedEdition() {
        return printedEdition;
    }

    public void setPrintedEdition(String printedEdition) {
        this.printedEdition = printedEdition;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getDigitalPublishDate() {
        return digitalPublishDate;
    }

    public void setDigitalPublishDate(String digitalPublishDate) {
        this.digitalPublishDate = digitalPublishDate;
    }

    public String getPublishDateFa() {
        return publishDateFa;
    }

    public void setPublishDateFa(String publishDateFa) {
        this.publishDateFa = publishDateFa;
    }


    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getIsPdf() {
        return isPdf;
    }

    public void setIsPdf(int isPdf) {
        this.isPdf = isPdf;
    }


    public int getRateCount() {
        return rateCount;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public boolean isBought() {
        return isBought;
    }

    public void setBought(boolean bought) {
        isBought = bought;
    }

    public boolean isHasSample() {
        return hasSample;
    }

    public void setHasSample(boolean hasSample) {
        this.hasSample = hasSample;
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

    public BookType getType() {
        return type;
    }

    public void setType(BookType type) {
        this.type = type;
    }

    public BookLang getLanguage() {
        return language;
    }

    public void setLanguage(BookLang language) {
        this.language = language;
    }

    public TranslateLang getTranslateLanguage() {
        return translateLanguage;
    }

    public void setTranslateLanguage(TranslateLang translateLanguage) {
        this.translateLanguage = translateLanguage;
    }

    public JSONObject getAuthors() {
        return authors;
    }

    public void setAuthors(JSONObject authors) {
        this.authors = authors;
    }

    public JSONObject getTranslaters() {
        return translaters;
    }

    public void setTranslaters(JSONObject translaters) {
        this.translaters = translaters;
    }

    public JSONObject getComments() {
        return comments;
    }

    public void setComments(JSONObject comments) {
        this.comments = comments;
    }

    public JSONObject getTags() {
        return tags;
    }

    public void setTags(JSONObject tags) {
        this.tags = tags;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getDiscountColor() {
        // Null, empty, or any value shorter than six characters is replaced by a fixed default,
        // which is also written back to the field, so later calls return it too. For example
        // "#FFF" (4 chars) is replaced, while "#FF0000" is kept.
        if (discountColor == null || discountColor.length() < 6) {
         discountColor = "#D32874";
        }
        return discountColor;
    }

    public void setDiscountColor(String discountColor) {
        this.discountColor = discountColor;
    }


}
