/*
 * Describes a book entry read by Gson from JSON, combining server fields such as id, title,
 * publisher and language with local state such as download ID, sample value and downloaded status.
 * Several getters derive values: getDownloadLink builds a default address from the ID, isPDF and
 * isSample compare ints with 1, getRealID cuts webID at its first hyphen, and isRtl re-reads the
 * direction from the language object on each call.
 */
package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInLib {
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
    @SerializedName("is_bought")
    private boolean isBought;


    /**
     * These fields have no annotation, so Gson fills them only from keys of the same name.
     * Otherwise the initializers apply: not a sample, right-to-left, not downloaded.
     */
    private String downloadLink;
    private int downloadID;
    private int isSample = 0;
    private boolean rtl = true;
    private boolean isDownloaded = false;
    @SerializedName("page")
    private int pageNumber;
    @SerializedName("add_to_library_date")
    private int addToLibraryDate;
    /**
     * Declared as Object because the value may be a Gson map after parsing or an org.json object
     * when set directly; isRtl handles both.
     */
    @SerializedName("language")
    private Object lang;

    @SerializedName("web_id")
    private String webID;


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





    public String getDownloadLink() {
        // A null or empty link is replaced by an address built from ID and stored, so the first
        // call fixes the value even if ID changes later.
        if (downloadLink == null || downloadLink.length() < 1) {
            downloadLink = String.format("https://webapi.library.example/v1/documents/%s/download", ID);
        }
        return downloadLink;
    }

    public boolean isPDF() {
        return isPDF == 1;
    }

    public void setPDF(int PDF) {
        isPDF = PDF;
    }

    public boolean isSample() {
        return isSample == 1;
    }

    public void setSample(int sample) {
        isSample = sample;
    }

    public int getDownloadID() {
        return downloadID;
    }

    public void setDownloadID(int downloadID) {
        this.downloadID = downloadID;
    }

    public String getWebID() {
        return webID;
    }

    public void setWebID(String webID) {
        this.webID = webID;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }


    public String getRealID() {
        return webID.split(Pattern.quote("-"))[0];
    }

    public boolean isRtl() {
        // Gson turns a JSON object in an Object field into a LinkedTreeMap, so this is the branch
        // taken after parsing. The case-insensitive match makes "RTL" right-to-left and any other
        // direction left-to-right.
        if (this.lang instanceof LinkedTreeMap) {
            this.rtl = (((LinkedTreeMap) this.lang).get("direction").toString().equalsIgnoreCase("rtl"));
        } else if (this.lang instanceof JSONObject){
            try {
                this.rtl = ((JSONObject) this.lang).getString("direction").equalsIgnoreCase("rtl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rtl;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isBought() {
        return isBought;
    }

    public void setBought(boolean bought) {
        isBought = bought;
    }

    public Object getLang() {
        return lang;
    }

    public void setLang(Object lang) {
        this.lang = lang;
    }

    public int getAddToLibraryDate() {
        return addToLibraryDate;
    }

    public void setAddToLibraryDate(int addToLibraryDate) {
        this.addToLibraryDate = addToLibraryDate;
    }
}
