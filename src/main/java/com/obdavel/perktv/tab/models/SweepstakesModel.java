/*
 * Holds one sweepstakes record as twelve strings, all set in one constructor call and then read or
 * replaced through a getter and setter per field. Nothing is parsed or validated, so numbers,
 * flags and times stay in whatever text form the caller supplied. Unlike PopularVideosModel it has
 * no empty constructor and is not Serializable.
 */
package com.obdavel.perktv.tab.models;

public class SweepstakesModel {

    /**
     * Each field starts as an empty string, but the constructor overwrites every one, so a null
     * argument leaves that field null rather than empty.
     */
    private String sweepsId = "";
    private String sweepsType = "";
    private String sweepsTitle = "";
    private String sweepsImage = "";
    private String sweepsPrice = "";
    private String sweepsDesc = "";
    private String sweepsfeatured = "";
    private String sweepscurrency_type = "";
    private String sweepsnumberofentries = "";
    private String sweepsentriesremaining = "";
    private String sweepstimeremaining = "";
    private String sweepsendtime = "";

    /**
     * Arguments are positional and all of type String, so swapping two of them still compiles;
     * their order matches the field declarations above.
     */
    public SweepstakesModel(String sweepsId, String sweepsType, String sweepsTitle, String sweepsImage, String sweepsPrice, String sweepsDesc, String sweepsfeatured, String sweepscurrency_type, String sweepsnumberofentries, String sweepsentriesremaining, String sweepstimeremaining, String sweepsendtime) {
        this.sweepsId = sweepsId;
        this.sweepsType = sweepsType;
        this.sweepsTitle = sweepsTitle;
        this.sweepsImage = sweepsImage;
        this.sweepsPrice = sweepsPrice;
        this.sweepsDesc = sweepsDesc;
        this.sweepsfeatured = sweepsfeatured;
        this.sweepscurrency_type = sweepscurrency_type;
        this.sweepsnumberofentries = sweepsnumberofentries;
        this.sweepsentriesremaining = sweepsentriesremaining;
        this.sweepstimeremaining = sweepstimeremaining;
        this.sweepsendtime = sweepsendtime;

    }

    public String getSweepsId() {
        return this.sweepsId;
    }

    public void setSweepsId(String sweepsId) {
        this.sweepsId = sweepsId;
    }

    public String getSweepsType() {
        return this.sweepsType;
    }

    public void setSweepsType(String sweepsType) {
        this.sweepsType = sweepsType;
    }

    public String getSweepsTitle() {
        return this.sweepsTitle;
    }

    public void setSweepsTitle(String sweepsTitle) {
        this.sweepsTitle = sweepsTitle;
    }

    public String getSweepsImage() {
        return this.sweepsImage;
    }

    public void setSweepsImage(String sweepsImage) {
        this.sweepsImage = sweepsImage;
    }

    public String getSweepsPrice() {
        return this.sweepsPrice;
    }

    public void setSweepsPrice(String sweepsPrice) {
        this.sweepsPrice = sweepsPrice;
    }

    public String getSweepsDesc() {
        return this.sweepsDesc;
    }

    public void setSweepsDesc(String sweepsDesc) {
        this.sweepsDesc = sweepsDesc;
    }

    /**
     * The getter and setter names use camel case while the fields keep their lower-case or
     * underscore spellings, for example setSweepsFeatured writes sweepsfeatured.
     */
    public String getSweepsFeatured() {
        return this.sweepsfeatured;
    }

    public void setSweepsFeatured(String sweepsfeatured) {
        this.sweepsfeatured = sweepsfeatured;
    }

    public String getSweepsCurrencyType() {
        return this.sweepscurrency_type;
    }

    public void setSweepsCurrencyType(String sweepscurrency_type) {
        this.sweepscurrency_type = sweepscurrency_type;
    }

    /**
     * Accessors named NoOfEntry map to sweepsnumberofentries and NoOfEntryRemain to
     * sweepsentriesremaining, so search by the field name when tracing these values.
     */
    public String getSweepsNoOfEntry() {
        return this.sweepsnumberofentries;
    }

    public void setSweepsNoOfEntry(String sweepsnumberofentries) {
        this.sweepsnumberofentries = sweepsnumberofentries;
    }

    public String getSweepsNoOfEntryRemain() {
        return this.sweepsentriesremaining;
    }

    public void setSweepsNoOfEntryRemain(String sweepsentriesremaining) {
        this.sweepsentriesremaining = sweepsentriesremaining;
    }

    /**
     * Remaining time and end time are stored separately with no link between them, so changing one
     * does not update the other.
     */
    public String getSweepsTimeRemain() {
        return this.sweepstimeremaining;
    }

    public void setSweepsTimeRemain(String sweepstimeremaining) {
        this.sweepstimeremaining = sweepstimeremaining;
    }

    public String getSweepsEndtime() {
        return this.sweepsendtime;
    }

    public void setSweepsEndtime(String sweepsendtime) {
        this.sweepsendtime = sweepsendtime;
    }

}
