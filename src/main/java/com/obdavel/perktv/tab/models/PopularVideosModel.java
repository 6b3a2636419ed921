/*
 * Holds one playlist record as five plain strings, filled either by the five-argument constructor
 * or by the empty constructor plus setters; being Serializable, instances can pass through Java
 * object serialization.
 */
package com.obdavel.perktv.tab.models;

import java.io.Serializable;

public class PopularVideosModel implements Serializable {

   /**
    * All five fields start as null when the empty constructor is used, so getters return null
    * until the matching setter runs.
    */
   private String id, playlist_name, partner_name, video_count, first_video_thumb;

    public PopularVideosModel() {

    }

    public PopularVideosModel(String id, String playlist_name, String partner_name, String video_count, String first_video_thumb) {
        this.id = id;
        this.playlist_name = playlist_name;
        this.partner_name = partner_name;
        this.video_count = video_count;
        this.first_video_thumb = first_video_thumb;
    }

    public String getId() {
        return this.id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getplaylist_name() {
        return playlist_name;
    }

    public void setplaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public String getpartner_name() {
        return partner_name;
    }

    public void setpartner_name(String partner_name) {
        this.partner_name = partner_name;
    }

    /**
     * The count is kept as text, so callers must parse it themselves before doing arithmetic.
     */
    public String getvideo_count() {
        return video_count;
    }

    public void setvideo_count(String video_count) {
        this.video_count = video_count;
    }

    public String getfirst_video_thumb() {
        return first_video_thumb;
    }

    public void setfirst_video_thumb(String first_video_thumb) {
        this.first_video_thumb = first_video_thumb;
    }
}
