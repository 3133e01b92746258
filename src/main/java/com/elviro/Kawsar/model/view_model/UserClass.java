/*
 * Plain holder for the user's text fields, with no logic. Gson maps each JSON key to its field,
 * and the setters let other code fill or correct an instance by hand. Every field is a String, so
 * values that look numeric stay as text.
 */
package com.elviro.Kawsar.model.view_model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, filled by Gson from the login "user" object and from the profile, or by
 * hand. job, city, degree and gender are objects in that JSON and are read separately.
 */
public class UserClass {
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    /**
     * Credit arrives as text, so any arithmetic needs the caller to parse it first.
     */
    @SerializedName("credit")
    private String credit;
    @SerializedName("phone")
    private String phone;
    @SerializedName("email")
    private String email;
    /**
     * The key is snake case, so this annotation ties it to the camel-case field.
     */
    @SerializedName("code_meli")
    private String codeMeli;
    @SerializedName("field")
    private String field;
    @SerializedName("username")
    private String userName;
    @SerializedName("unit")
    private String unit;
    /**
     * This class has no setter for birthday, so only Gson writes it; an instance built by hand
     * keeps it null.
     */
    @SerializedName("birthday")
    private String birthday;

    /**
     * Explicit no-arg constructor: both Gson and manual code start from an instance whose fields
     * are all null.
     */
    public UserClass() {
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

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCodeMeli() {
        return codeMeli;
    }

    public void setCodeMeli(String codeMeli) {
        this.codeMeli = codeMeli;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBirthday() {
        return birthday;
    }
}
