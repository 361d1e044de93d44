/*
 * Holds one logged user action read from the database and derives display fields from its date.
 * The constructor stores the raw strings, then computes Day and Month by parsing Eventdate, which
 * must use the yyyy-MM-dd form.
 */
package com.elrivel.anniverz.database;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProfileActionModel {
	public String Id;
	public String Eventdate;
	public String Remark;
	public String Status;
	public String ActionId;
	public String Day;
	public String Month;

	public ProfileActionModel(String id, String eventdate, String remark, String status,
			String action_id) {
		this.Id = id;
		this.Eventdate = eventdate;
		this.Remark = remark;
		this.Status = status;
		this.ActionId = action_id;
		// These two calls need Eventdate to be assigned first, which is why they come last.
		this.Day = getDay();
		this.Month = getMonth();
	}
	
	/**
	 * Parses Eventdate and reformats it as a two-digit day of month. A date ending in -07 gives
	 * "07".
	 */
	public String getDay() { 
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 

	    Date dateObj = null; 
	    try {
			dateObj = df.parse(Eventdate);
		} catch (ParseException e) {
			e.printStackTrace();
		} 

	    SimpleDateFormat ndf = new SimpleDateFormat("dd"); 

	    return ndf.format(dateObj);
	}
	
	/**
	 * Parses Eventdate again and returns the short month name in the default locale. A month part
	 * of 03 gives "Mar" in English.
	 */
	public String getMonth() { 
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); 

	    Date dateObj = null; 
	    try {
			dateObj = df.parse(Eventdate);
		} catch (ParseException e) {
			e.printStackTrace();
		} 

	    SimpleDateFormat ndf = new SimpleDateFormat("MMM"); 

	    return ndf.format(dateObj);
	}
}
