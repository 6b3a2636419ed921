/*
 * Holds one sweepstakes prize as plain data: identifier, type, title, image, price, description,
 * featured marker, currency type, entry counts, time remaining and end time. The constructor sets
 * all twelve fields by position, and each has a getter and setter that read or replace it
 * directly. Numbers and times are kept as text exactly as supplied, with no parsing or checks.
 */
package com.jalsafen.rewardsredemption.utility;

public class WinPrizesModel {
	
	/**
	 * Each field defaults to an empty string, but the constructor overwrites all of them, so the
	 * defaults only matter if a null is not passed.
	 */
	private String sweepsId 		= ""; 
	private String sweepsType 		= "";
	private String sweepsTitle 		= "";
	private String sweepsImage 		= "";
	/**
	 * Price is text, not a number; any arithmetic or comparison needs the caller to parse it and
	 * handle empty values.
	 */
	private String sweepsPrice 		= "";
	private String sweepsDesc 		= "";
	private String sweepsfeatured 		= "";
	private String sweepscurrency_type 	= "";
	/**
	 * Total entries and entries remaining are separate strings that are never checked against each
	 * other, so remaining can exceed the total if the source data does.
	 */
	private String sweepsnumberofentries 		= "";
	private String sweepsentriesremaining 	= "";
	/**
	 * Time remaining and end time are stored independently, so neither is derived from the other
	 * and they can disagree.
	 */
	private String sweepstimeremaining  	    = "";
    private String sweepsendtime 			= "";

	/**
	 * All twelve parameters are strings, so the compiler cannot catch arguments given out of
	 * order; the order must match the field order listed above.
	 */
	public WinPrizesModel(String _id, String _type, String _title, String _image, String _price, String _desc,String _featured,String _currency_type,String _number_of_entries,String _entries_remaining, String _time_remaining, String _endtime) {
		this.sweepsId 			= _id;
		this.sweepsType 		= _type;
		this.sweepsTitle 		= _title;
		this.sweepsImage 		= _image;
		this.sweepsPrice 		= _price;
		this.sweepsDesc 		= _desc;
		this.sweepsfeatured 	= _featured;
		this.sweepscurrency_type 	= _currency_type;
		this.sweepsnumberofentries	= _number_of_entries;
		this.sweepsentriesremaining = _entries_remaining;
		this.sweepstimeremaining    = _time_remaining;
	    this.sweepsendtime 		    = _endtime;
	}
	
	public String getSweepsId(){
		return this.sweepsId;
	}
	
	public void setSweepsId(String _param){
		this.sweepsId = _param;
	}
	
	public String getSweepsType(){
		return this.sweepsType;
	}
	
	public void setSweepsType(String _param){
		this.sweepsType = _param;
	}
	
	public String getSweepsTitle(){
		return this.sweepsTitle;
	}
	
	public void setSweepsTitle(String _param){
		this.sweepsTitle = _param;
	}
	
	public String getSweepsImage(){
		return this.sweepsImage;
	}
	
	public void setSweepsImage(String _param){
		this.sweepsImage = _param;
	}
	
	public String getSweepsPrice(){
		return this.sweepsPrice;
	}
	
	public void setSweepsPrice(String _param){
		this.sweepsPrice = _param;
	}
	
	public String getSweepsDesc(){
		return this.sweepsDesc;
	}
	
	public void setSweepsDesc(String _param){
		this.sweepsDesc = _param;
	}
	
	public String getSweepsFeatured(){
		return this.sweepsfeatured;
	}
	
	public void setSweepsFeatured(String _param){
		this.sweepsfeatured = _param;
	}
	
	public String getSweepsCurrencyType(){
		return this.sweepscurrency_type;
	}
	
	public void setSweepsCurrencyType(String _param){
		this.sweepscurrency_type = _param;
	}
	
	/**
	 * The getter and setter names differ from the field name: NoOfEntry reads and writes
	 * sweepsnumberofentries.
	 */
	public String getSweepsNoOfEntry(){
		return this.sweepsnumberofentries;
	}
	
	public void setSweepsNoOfEntry(String _param){
		this.sweepsnumberofentries = _param;
	}
	
	/**
	 * NoOfEntryRemain maps to sweepsentriesremaining.
	 */
	public String getSweepsNoOfEntryRemain(){
		return this.sweepsentriesremaining;
	}
	
	public void setSweepsNoOfEntryRemain(String _param){
		this.sweepsentriesremaining = _param;
	}
	
	/**
	 * TimeRemain maps to sweepstimeremaining; it holds whatever text was supplied, in whatever
	 * format.
	 */
	public String getSweepsTimeRemain(){
		return this.sweepstimeremaining;
	}
	
	public void setSweepsTimeRemain(String _param){
		this.sweepstimeremaining = _param;
	}
	
	/**
	 * Returns the end-time text unchanged; nothing here converts it into a date.
	 */
	public String getSweepsEndtime(){
		return this.sweepsendtime;
	}
	
	public void setSweepsEndtime(String _param){
		this.sweepsendtime = _param;
	}
}
