package com.elviro.Kawsar.model.view_model;

/**
 * A social network link of a publisher or producer; type names the network (telegram, twitter,
 * instagram, ...).
 */
public class SocialLink {
    private String type;
    private String link;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
