package com.elviro.Kawsar.model.web_service;

/**
 * One server answer as WebService.sendRequest builds it: status, message, data, the raw "meta"
 * text and the next page link. meta and nextPage are "" when the answer has none.
 */
public class ResultModel<T> {
    boolean status;
    String message;
    T data;
    String meta = "";
    String nextPage = "";

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getNextPage() {
        return nextPage;
    }

    public void setNextPage(String nextPage) {
        this.nextPage = nextPage;
    }
}
