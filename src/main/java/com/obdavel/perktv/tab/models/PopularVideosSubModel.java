/*
 * Holds one popular video's six strings, set once by the constructor, with a getter for each.
 */
package com.obdavel.perktv.tab.models;

import java.io.Serializable;

/**
 * One video of a popular playlist.
 */
public class PopularVideosSubModel implements Serializable {

    private String id, title, url, url_low, thumbnail, tags;

    /**
     * The order is id, title, url, url_low, then thumbnail and tags, which is not the order
     * MovieTrailersModel uses.
     */
    public PopularVideosSubModel(String id, String title, String url, String url_low, String thumbnail, String tags) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.url_low = url_low;
        this.thumbnail = thumbnail;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns url_low, the lower-rate address that is used in place of url when bandwidth is
     * limited.
     */
    public String getLowUrl() {
        return url_low;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTags() {
        return tags;
    }
}
