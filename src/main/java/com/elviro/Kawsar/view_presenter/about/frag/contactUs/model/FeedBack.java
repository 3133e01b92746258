/*
 * Holds one support message as plain fields with a getter and setter for each. Every field starts
 * as null, and each setter stores its argument unchanged without any check, so a detail that is
 * never set stays null.
 */
package com.elviro.Kawsar.view_presenter.about.frag.contactUs.model;

/**
 * A message for the support team with the sender's details, the chosen problem and connection
 * types and the device.
 */
public class FeedBack {
    private String author;
    private String email;
    private String phone;
    private String message;
    /**
     * The problem and connection types are held as strings, not as the spinner items they were
     * chosen from.
     */
    private String problemType;
    private String conncetionType;
    /**
     * The OS type and device name describe the device that sends the message, not anything the
     * sender types.
     */
    private String osType;
    private String deviceName;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getProblemType() {
        return problemType;
    }

    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }

    public String getConncetionType() {
        return conncetionType;
    }

    public void setConncetionType(String conncetionType) {
        this.conncetionType = conncetionType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
