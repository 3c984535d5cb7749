package com.rennelix.androidapp;

/**
 * One item of the app's lists: a title, banner, cast member, language or episode, as the
 * activities fill it and the adapters show it.
 */
public class MovieAdapter {

    String image;
    String id;
    String name;
    String link;
    String available;

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAvailable(String available) {
        this.available = available;
    }
}
