package com.elviro.Kawsar.model;

/**
 * EventBus event asking the library screens to reload; type "lib" or "update ui".
 */
public class UpdateUi {
    private String type;

    public UpdateUi(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
