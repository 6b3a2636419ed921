/*
 * Holds one trailer's seven strings, all set once by the constructor; nothing here changes them
 * afterwards.
 */
package com.obdavel.perktv.tab.models;

import java.io.Serializable;

/**
 * One movie or app trailer. Serializable because whole lists travel as an Intent extra.
 */
public class MovieTrailersModel implements Serializable {

    /**
     * description and tags are stored and serialized with the object, but no getter here returns
     * them.
     */
    private String id, url, thumbnail, title, description, tags, url_low;

    /**
     * The argument order differs from PopularVideosSubModel's: url comes before thumbnail, and
     * url_low comes last.
     */
    public MovieTrailersModel(String id, String url, String thumbnail, String title, String description, String tags, String url_low) {
        this.id = id;
        this.url = url;
        this.thumbnail = thumbnail;
        this.title = title;
        this.description = description;
        this.tags = tags;
        this.url_low = url_low;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_low() {
        return url_low;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }
}
