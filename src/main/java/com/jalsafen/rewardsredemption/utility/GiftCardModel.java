/*
 * Holds one gift card entry as plain data: five strings describing a parent record (identifier,
 * type, title, image file name, description) plus a JSONArray of child entries. The constructor
 * sets every field at once, and each field has a matching getter and setter that read or replace
 * it directly, with no checks or copying.
 */
package com.jalsafen.rewardsredemption.utility;

import org.json.JSONArray;

public class GiftCardModel {
    private String p_uuid   = "";
    private String p_type   = "";
    private String p_title  = "";
    private String p_image_filename = "";
    private String p_description    = "";
    /**
     * Starts as null and stays null if the constructor is given null, so callers of getParentCHILD
     * must allow for a missing array.
     */
    private JSONArray children_array = null;
    
    /**
     * Assigns all six fields from the arguments, so the empty-string defaults above never survive
     * construction; a null argument is stored as null.
     */
    public GiftCardModel(String _puuid, String _ptype, String _ptitle, String _pimgfilename, String _pdescription, JSONArray _children){
        this.p_uuid     = _puuid;
        this.p_type     = _ptype;
        this.p_title    = _ptitle;
        this.p_image_filename   = _pimgfilename;
        this.p_description      = _pdescription;
        this.children_array     = _children;
    }
    
    public String getParentUUID(){
        return this.p_uuid;
    }
    
    public void setParentUUID(String _param){
        this.p_uuid = _param;
    }
    
    public String getParentTYPE(){
        return this.p_type;
    }
    
    public void setParentTYPE(String _param){
        this.p_type = _param;
    }
    
    public String getParentTITLE(){
        return this.p_title;
    }
    
    public void setParentTITLE(String _param){
        this.p_title = _param;
    }
    
    public String getParentIMAGE(){
        return this.p_image_filename;
    }
    
    public void setParentIMAGE(String _param){
        this.p_image_filename = _param;
    }
    
    public String getParentDESC(){
        return this.p_description;
    }
    
    public void setParentDESC(String _param){
        this.p_description = _param;
    }
    
    /**
     * Returns the stored reference itself, so changes made to the returned JSONArray are seen by
     * every other holder of this model.
     */
    public JSONArray getParentCHILD(){
        return this.children_array;
    }
    
    public void setParentCHILD(JSONArray _param){
        this.children_array = _param;
    }
}
