/*
 * Helper for an anniversary app. The constructor loads milestone month counts and their names from
 * array resources into a map. The milestone lookups each copy that map into a TreeMap, fill
 * parallel key and value arrays in ascending month order, and search them with an elapsed month
 * count. The remaining methods are standalone helpers for date spans, countdown text, image
 * shrinking with EXIF rotation, MD5 hex, and email and date checks.
 */
package com.elrivel.anniverz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class MyTools
{	
	 Context context;
	 /**
	  * Keyed by month count, valued by milestone name; a repeated month in the resource overwrites
	  * the earlier name.
	  */
	 private Map<Integer, String> milestones = new HashMap<Integer, String>();
	  private String name = null;
	  private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			  "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
		); 
	 public MyTools(Context c) { 
		 this.context = c;	
		 createMilestone(c);
	 }
	 
	  /**
	   * Pairs the two arrays by index, so the month array must be at least as long as the name
	   * array.
	   */
	  private void createMilestone(Context c) {	
		  int[] anniversary_month_Array = c.getResources().getIntArray(R.array.anniversary_month);
		  String[] anniversary_name_Array = c.getResources().getStringArray(R.array.anniversary_name);
		  for(int i=0;i<anniversary_name_Array.length;i++){
			  milestones.put(anniversary_month_Array[i], anniversary_name_Array[i]);
		  }		    		  
	  }  
	  
	  /**
	   * Single digits gain a leading zero, so 7 gives "07" and 12 stays "12".
	   */
	  public String pad(long c) {
		    return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	  }
	  
	   /**
	    * Timestamp.valueOf throws IllegalArgumentException unless the text is in yyyy-mm-dd
	    * hh:mm:ss form, the form getCurrentDateTime builds.
	    */
	   public Timestamp strtotime(String d)
		    { 
				return Timestamp.valueOf(d);
		    }
	   /**
	    * Returns the milestone reached at this month count. With keys 1, 12, 24 named A, B, C:
	    * month 5 is below 12 and gives A, month 12 matches exactly and gives B, and month 30 is
	    * past the last key and gives C.
	    */
	   public String getCurrentAnniversary(int month) { 
		    // Sort HashMap by its keys.
		    int i = 0;
			String s = null;
			Map<Integer, String> sortedmilestones = new TreeMap<Integer, String>(
		        milestones);
		    
		    Integer[] keys = new Integer[sortedmilestones.size()];
		    String[] values = new String[sortedmilestones.size()];
		    
		    for (Map.Entry<Integer, String> mapEntry : sortedmilestones.entrySet()) {
		      Integer key = mapEntry.getKey();
		      String value = mapEntry.getValue();

		      keys[i] = key;
		      values[i] = value;
		      i++;
		    }
		    if(month <= 0){
		    	s = values[0];
		    } else if (month <= keys[(keys.length-1)]) { 
			      for (i = 0; i < keys.length; i++) {
			        if (month < keys[i]) {
			          return values[i - 1];
			        } else if (month <= keys[i]) {
			          return values[i];
			        } 		
			      }
			      return name;
		     } else {
		    	  s = values[(keys.length-1)];
		     }		    
			return s;
	  }
	   /**
	    * Returns the milestone after the one reached. With keys 1, 12, 24 named A, B, C: month 5
	    * gives B, month 12 gives C, and 24 or more stays at C. Months of zero or less give the
	    * second name, so at least two milestones are needed.
	    */
	   public String getNextAnniversary(long month) { 
		    // Sort HashMap by its keys.
		    int i = 0;
		    String s = null;
			Map<Integer, String> sortedmilestones = new TreeMap<Integer, String>(
		        milestones);		    
		    Integer[] keys = new Integer[sortedmilestones.size()];
		    String[] values = new String[sortedmilestones.size()];
		    
		    for (Map.Entry<Integer, String> mapEntry : sortedmilestones.entrySet()) {
		      Integer key = mapEntry.getKey();
		      String value = mapEntry.getValue();

		      keys[i] = key;
		      values[i] = value;
		      i++;
		    }

		    if(month <= 0){
		    	s = values[1];
		    } else if (month < keys[(keys.length-1)]) { 
			      for (i = 0; i < keys.length; i++) {
			        if (month < keys[i]) {
			          return values[i];
			        } else if (month <= keys[i]) {
			          return values[i+1];
			        } 		
			      }
			      return name;
		     } else {
		    	  s = values[(keys.length-1)];
		     }		    
			 return s;
	  } 
	   //convert value to key
	   public <T, E> T getKeyByValue(Map<T, E> map, E value) {
		    for (Map.Entry<T, E> entry : map.entrySet()) {
		        if (value.equals(entry.getValue())) {
		            return entry.getKey();
		        }
		    }
		    return null;
		}
	   /**
	    * Same search as getNextAnniversary, but returns the milestone's month key formatted by
	    * rounding. For month zero or less, the key set first is replaced when the following search
	    * finds a key.
	    */
	   public String getNextAnniversaryMonth(long month) { 
		    // Sort HashMap by its keys.
		    int i = 0;
		    String s = "";
			Map<Integer, String> sortedmilestones = new TreeMap<Integer, String>(
		        milestones);		    
		    Integer[] keys = new Integer[sortedmilestones.size()];
		    String[] values = new String[sortedmilestones.size()];
		    
		    for (Map.Entry<Integer, String> mapEntry : sortedmilestones.entrySet()) {
		      Integer key = mapEntry.getKey();
		      String value = mapEntry.getValue();

		      keys[i] = key;
		      values[i] = value;
		      i++;
		    }

		    if(month <= 0){
		    	s += keys[1];
		    }
		    if (month < keys[(keys.length-1)]) { 
			      for (i = 0; i < keys.length; i++) {
			        if (month < keys[i]) {
			        	 s = rounding(keys[i],month);
			        	 return s;
			        } else if (month <= keys[i]) {
			        	 s = rounding(keys[i+1],month);
					     return s;
			        } 		
			      }
			      return s;
		     }else {
		    	 s = rounding(keys[(keys.length-1)],month);
		     }		    
			 return s;
	  }
	   /**
	    * The unit is picked by the elapsed month, not by val. For example, val 18 with month 15
	    * gives "1.5 years", val 24 with month 20 gives "2.0", whose trailing "0" is cut to "2
	    * years", and val 24 with month 5 gives "24 months".
	    */
	   public String rounding(Integer val, float month){
		    String s;
				if(month >= 12){
		 		   String sVal = String.valueOf((float)val/12);
		 		   String sbVal = sVal.substring(sVal.length() - 1, sVal.length());
		 		   int comma = sVal.indexOf(".");
		 		   if(sbVal.equals("0")){
		 		    	s = sVal.substring(0, comma) +" years";		   				
		 		   } else {
		 				s = sVal +" years";
		 		   }	
		 	   } else {
		 		   s = val+" months";
		 	   } 
		 return s; 
	 }	   
	/**
	 * Steps one calendar day at a time, so a partial final day counts as a whole day and an end
	 * not after the start gives 0.
	 */
	public int daysBetween(Calendar startDate, Calendar endDate) {
		  Calendar date = (Calendar) startDate.clone();
		  int daysBetween = 0;
		  while (date.before(endDate)) {
		    date.add(Calendar.DAY_OF_MONTH, 1);
		    daysBetween++;
		  }
		  return daysBetween;
	}
	public long daysBeetweenTimestamp(Timestamp startDate, Timestamp endDate) {
	    Calendar sDate = Calendar.getInstance();
	    Calendar eDate = Calendar.getInstance();
	    sDate.setTime(startDate);
	    eDate.setTime(endDate);
	    // Integer division truncates toward zero, so 36 hours gives 1, and an end before the start
	    // gives a negative count.
	    long daysince = (eDate.getTimeInMillis() - sDate.getTimeInMillis()) / (24 * 60 * 60 * 1000L);
	    return daysince;
	}
	public int getNextAnniversaryDays(String name, int day, int months){
			// Auto-unboxing throws NullPointerException when name is not a milestone value.
			int month = getKeyByValue(milestones, name);
		    int currentmonth = month - months;
		    Calendar c = Calendar.getInstance();
			// Moves the calendar forward by the months left until the milestone. For example,
			// milestone 12 with 11 months elapsed and day 5 gives about 30 days, then 30 - 5 - 1 =
			// 24.
			c.add(Calendar.MONTH, currentmonth); // adds currentmonth months
			Calendar cn = Calendar.getInstance();
			int days = daysBetween(cn, c) - day;
		    return days-1;
	} 
	
	public String getNextAnniversaryDaysRange(String name, int day, int months, long hours, long minutes, long seconds){
        String s = "";
        int month = getKeyByValue(milestones, name);
        int currentmonth = month - months;

        // More than a year left is shown in whole years by integer division, so 30 months gives "2
        // years".
        if(currentmonth > 12){
        	s = (currentmonth / 12) + " years";
        } else {
		    int dagen = getNextAnniversaryDays(name, day, months);
			// Turns elapsed hours, minutes and seconds into amounts left. For example, hours 23,
			// minutes 59 and seconds 50 with no days left give uren 1 and minuten 1, so the first
			// branch shows "10 seconds".
			int uren = (int) (24 - hours);
			int minuten = (int) (60 - minutes);
			int seconden = (int) (60 - seconds);
			
			if (dagen <= 0 && uren <= 1 && minuten <= 1){
			 //show seconds
			 s = seconden + " seconds";	
			}else if(dagen <= 0 && uren <= 1 && minuten <= 60){
			 //show minuten
			 s = minuten + " minutes";					
			} else if (dagen < 1) {
			 //hours
			 s = uren + " hours";
			} else if(currentmonth <= 1 && dagen >= 1) { //more then 0 these are showing days left
			 // show days
			 s = dagen + " days";
		    } else {
			 //months
			 s = currentmonth + " months";
			}
        }
        return s;
	} 
	
	public void updatePicture(String picturepath, ImageView mPicture){
		//display image
		try {
			// Any failure while decoding or rotating is swallowed, leaving the view's previous
			// image in place.
			Bitmap photo = ShrinkBitmap(picturepath, 300, 300);				
			mPicture.setImageBitmap(photo);
			mPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} catch (Exception e) {
		}
	}

	public void alert(Context c,String text){
    	Toast.makeText(c,text, Toast.LENGTH_SHORT).show(); 
	} 
	public String[] convertToArrayString(List<String> arraylist){
    	List<String> list = new ArrayList<String>();
		 for (String strings : arraylist) {
			 // Copies each element in order, so the array matches the list order.
			 Collections.addAll(list, strings);
		 }
		 return list.toArray(new String[list.size()]);
    }
	
    public Timestamp getTimestamp(){
    	Calendar now = Calendar.getInstance();
		Timestamp nowdate = new Timestamp(now.getTimeInMillis());
		// Clearing the calendar after the Timestamp is built does not change the returned value.
		now.clear(); 
		return nowdate;
    }
	
	public String getCurrentDateTime(){
		Calendar ci = Calendar.getInstance(); //now
			// Calendar.MONTH is zero-based, hence the + 1. The result matches the pattern
			// isValidDate accepts.
			String datetime = ci.get(Calendar.YEAR)
			+ "-" + pad(ci.get(Calendar.MONTH) + 1) + "-"
			+ pad(ci.get(Calendar.DAY_OF_MONTH)) + " "
			+ pad(ci.get(Calendar.HOUR_OF_DAY)) + ":"
			+ pad(ci.get(Calendar.MINUTE)) + ":"
			+ pad(ci.get(Calendar.SECOND));					
			ci.clear();
			return datetime;		
	} 
	
	 public String md5(String s) {
	        String hash = "";
	        try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance("MD5");
	        // getBytes uses the platform default charset, so non-ASCII input can hash differently
	        // across devices.
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	         // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	        // Masking maps each byte to 0..255, and padding keeps two hex digits per byte, giving
	        // 32 characters.
	        String h = Integer.toHexString(0xFF & messageDigest[i]);
	        while (h.length() < 2)
	        h = "0" + h;
	        hexString.append(h);
	        }
	        return hexString.toString();
	        } catch (Exception e) {		        	
	        }
	        // Reached only when digest creation fails, returning an empty string.
	        return hash;
	    }	
	 
	 public Bitmap ShrinkBitmap(String file, int width, int height)
			  throws IOException {// filename,targetWidth,targetHeight.

			  BitmapFactory.Options options = new BitmapFactory.Options();
			  // The first decode reads only the image dimensions into options, without allocating
			  // pixels.
			  options.inJustDecodeBounds = true; // runs fast
			  BitmapFactory.decodeFile(file, options);// need a file, it checks image dimensions
			  Bitmap photo;
			  int heightRatio = (int) Math.ceil(options.outHeight
			    / (float) height);// image totalpixel by div desired Height
			  int widthRatio = (int) Math.ceil(options.outWidth
			    / (float) width);// image totalpixel by div desired Width
			  // The larger ceiling ratio is used, so both sides fit the target. For example,
			  // 1200x900 into 300x300 gives ratios 3 and 4, a sample size of 4, and about 300x225.
			  if (heightRatio > 1 || widthRatio > 1) { // resize
			   if (heightRatio > widthRatio) {
			    options.inSampleSize = heightRatio;// image totalpixel div
			                 // sampleSize when true this is important the quality of loading small
			   } else {
			    options.inSampleSize = widthRatio;
			   }
			  }
			  options.inJustDecodeBounds = false;
			  photo = BitmapFactory.decodeFile(file,options);

				//image rotation
			  ExifInterface exif = new ExifInterface(file);
	            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	            // images without orientation data are left unrotated
	            int rot= orientation != null ? Integer.parseInt(orientation) : 0;
	            int rotationInDegrees = 0;
	            // Orientation values other than the three rotations, such as flips or normal,
	            // leave the bitmap unrotated.
	            switch (rot) {

	                case ExifInterface.ORIENTATION_ROTATE_90:
	                rotationInDegrees = 90;
	                     break;

	                case ExifInterface.ORIENTATION_ROTATE_180:
	                rotationInDegrees = 180;
	                     break;

	                case ExifInterface.ORIENTATION_ROTATE_270:
	                rotationInDegrees = 270;
	                     break;

	                }

	                if (rotationInDegrees > 0) { // rotate
	                Matrix matrix = new Matrix();
	                matrix.postRotate(rotationInDegrees);
	                // Builds a rotated, filtered copy from the whole decoded bitmap.
	                photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
	                photo.getHeight(), matrix, true);
	            }		
			  return photo;
	}
	 
	    boolean checkEmailAddress(final String emailAddress) {
	        // The match requires 1 to 256 local-part characters, an @, a domain label, and at
	        // least one further dot-separated label.
	        return EMAIL_ADDRESS_PATTERN.matcher(emailAddress).matches();
	    }
	    
	    
	    //add custom fonts to view ID's
	    public void setCustomFont(Typeface tf, TextView... params) {
	    	for (TextView tv : params) {
	    		tv.setTypeface(tf);
	    	} 
	    }
	    public void setCustomFontBold(Typeface tf, TextView... params) {    	
	    	for (TextView tv : params) {
	    	    tv.setTypeface(tf, Typeface.BOLD);
	    	}    	
	    } 
	    
	    public boolean isValidDate(String inDate) {
	        boolean isvalid = false;
	        if (inDate == null)
	            return false;
	        //set the format to use as a validation.
	        //Minimum date in the format: yyyy-MM-dd HH:mm:ss :"2014-04-20 07:30:57"
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        // The trimmed input must have exactly the pattern's 19 characters before parsing is
	        // tried.
	        if (inDate.trim().length() != dateFormat.toPattern().length())
	        	return false;
	        //actual parsing validation.
	        dateFormat.setLenient(false);
	        // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 25.
	        try {
	            //parse the inDate parameter
	            dateFormat.parse(inDate.trim()); 
	            isvalid = true;
	        }
	        catch (ParseException pe) {
	        	isvalid = false;
	        }
	        return isvalid;
	    }
}
