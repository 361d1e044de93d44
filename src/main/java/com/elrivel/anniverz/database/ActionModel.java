/*
 * Holds one row of the global action table as strings: its id, title, buzz text and point value.
 */
package com.elrivel.anniverz.database;

public class ActionModel {
	public String Id;
	public String Title;
	public String Buzz;
	public String Point;
	
	public ActionModel(String id, String title, String buzz, String point) {
		this.Id = id;
		this.Title = title;
		this.Buzz = buzz;
		this.Point = point;
	}
}
