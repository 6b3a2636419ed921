/*
 * Holds one non-gift-card reward as plain data: identifier, title, image, several price and amount
 * values kept as strings, and a discount flag. The constructor sets all nine fields by position,
 * and each field has a getter and setter that read or replace it with no parsing or validation.
 */
package com.jalsafen.rewardsredemption.utility;

public class OtherRewardTypesModel {
    private String uuid="";
    private String title ="";
    private String featured_image="";
    /**
     * Price, value and amount fields are kept as raw text exactly as given, so any numeric use
     * needs the caller to parse them and handle empty or non-numeric strings.
     */
    private String reward_price ="";
    private String reward_value ="";
    private String wallet_price = "";
    private String bitcoin_amount = "";
    private String bitcoin_points = "";
    /**
     * The only non-string field; it defaults to false, but the constructor always overwrites it.
     */
    private boolean discount_flag = false;

    /**
     * Eight of the nine parameters are strings in the same order as the fields above, so swapping
     * two arguments compiles cleanly but stores values in the wrong fields.
     */
    public OtherRewardTypesModel(String _uuid, String _title, String _featured_image,
    String _reward_price,String _reward_value,String _wallet_price,String _bitcoin_amount,String _bitcoin_points,boolean _discount_flag) {
        this.uuid   = _uuid;
        this.title  = _title;
        this.featured_image = _featured_image;
        this.reward_price   = _reward_price;
        this.reward_value   = _reward_value;
        this.wallet_price   = _wallet_price;
        this.bitcoin_amount = _bitcoin_amount;
        this.bitcoin_points = _bitcoin_points;
        this.discount_flag  = _discount_flag;
    }
    public String getUUID() {
        return this.uuid;
    }

    public void setUUID(String _param) {
        this.uuid = _param;
    }

    public String getTITLE() {
        return this.title;
    }

    public void setTITLE(String _param) {
        this.title = _param;
    }

    public String getIMAGE() {
        return this.featured_image;
    }

    public void setIMAGE(String _param) {
        this.featured_image = _param;
    }

    public String getREWARDPRICE() {
        return this.reward_price;
    }

    public void setREWARDPRICE(String _param) {
        this.reward_price = _param;
    }

    public String getREWARDVALUE() {
        return this.reward_value;
    }

    public void setREWARDVALUE(String _param) {
        this.reward_value = _param;
    }

    public String getWALLETPRICE() {
        return this.wallet_price;
    }

    public void setWALLETPRICE(String _param) {
        this.wallet_price  = _param;
    }

    public String getBTAMOUNT() {
        return this.bitcoin_amount;
    }

    public void setBTAMOUNT(String _param) {
        this.bitcoin_amount  = _param;
    }

    public String getBTPOINTS() {
        return this.bitcoin_points;
    }

    public void setBTPOINTS(String _param) {
        this.bitcoin_points  = _param;
    }

    /**
     * Read with getDISCOUNT, but written with setBDISCOUNT, so the getter and setter names do not
     * match.
     */
    public boolean getDISCOUNT() {
        return this.discount_flag;
    }

    public void setBDISCOUNT(boolean _param) {
        this.discount_flag  = _param;
    }
}
