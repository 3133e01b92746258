package com.elviro.Kawsar.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the app (Gson is thread-safe).
 */
public class GsonBuilder {
    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }
}
