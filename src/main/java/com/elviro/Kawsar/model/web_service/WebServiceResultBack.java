/*
 * Callback pair that receives either a task's result or its exception.
 */
package com.elviro.Kawsar.model.web_service;

public interface WebServiceResultBack<T> {
    void onResponse(T t);

    void onError(Exception e);
}
