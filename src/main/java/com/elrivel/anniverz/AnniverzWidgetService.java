/*
 * Renders a home-screen widget showing the first stored profile's name, a percentage meter and a
 * time span split into years, months, days, hours, minutes and seconds. For the
 * ninetyninethingstodo variant the span counts down to a fixed date; otherwise it counts up from
 * the event date. onCreate builds the tap intent and a full-height meter bitmap, and opens the
 * main activity when the application reports it is offline. Each onStart reads the profile,
 * rebuilds the RemoteViews and pushes them to the widget id given in the intent extras. prevPoint
 * and prevPicture persist between starts, so the meter and photo bitmaps are rebuilt in onStart
 * only when their stored values change.
 */
package com.elrivel.anniverz;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.elrivel.anniverz.database.DatabaseHelper;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;

public class AnniverzWidgetService  extends Service{

	public static final String UPDATE = "update";
	private DatabaseHelper db;
	private Cursor cursorProfileWidget;
	private MyTools myTools;
	private PendingIntent pendingIntent;
	private Intent intentapp;
	private Bitmap bitmapIndicator;
	private Bitmap bitmapPicture = null;
	/**
	 * Set by the last photo decode; when the picture path is unchanged it keeps its earlier value,
	 * so a failed decode keeps the photo unapplied until the path changes.
	 */
	private boolean isPictureNotError;
	private AnniverzApplication app;
	/**
	 * Full pixel height of the meter drawable; a point value of 100 maps to exactly this height.
	 */
	private int currentHeight; 
	private int prevPoint = Integer.MIN_VALUE; // no point shown yet
    /**
     * Starts empty, and a missing picture is also mapped to "" in onStart, so a profile without a
     * photo never triggers a decode on the first start.
     */
    private String prevPicture = "";
	
    @Override
	public void onCreate() {
		
		myTools = new MyTools(this);
		intentapp = new Intent(getApplicationContext(), SplashActivity.class); 
		// Built once and reused on every onStart; tapping the widget's main frame opens the splash
		// screen through it.
		pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentapp, 0);
			
		Bitmap bitmapSrc = BitmapFactory.decodeResource(getResources(), R.drawable.widget_lovemeter_indicator_red);
		currentHeight = bitmapSrc.getHeight();		
	    try {
			// Starts as a full meter; onStart replaces it as soon as a stored point differs from
			// prevPoint.
			bitmapIndicator = getBitmapIndicator(currentHeight);
		} catch (IOException e) {			
			e.printStackTrace();
		}
	  
	   
	    app = ((AnniverzApplication)getApplication());
	    if(!app.isOnline()){
	    	Intent intent = new Intent(this, AnniverzActivity.class);            
	    	// a service has no task of its own to start the activity in
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	    startActivity(intent);
	    }
	   
	    
	}    
    
    @Override
	public void onDestroy() {}
    
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}		


	@Override
	public void onStart(Intent intent, int startId) {

			
		try{
			db = new DatabaseHelper(this);
			cursorProfileWidget = db.selectProfile();
			
			// Throws when the intent carries no extras; the catch at the end then swallows it and
			// the widget is left as it was.
			int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			
			RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget_layout_4_1);
	
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());	
			
				
			// With no saved profile, the loader frame and a "no profile" message replace the
			// counters.
			if(cursorProfileWidget.getCount()> 0) {
					
					cursorProfileWidget.moveToFirst();
					
					
					remoteViews.setViewVisibility(R.id.widget_lovemeter_frameloader, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_lovemeter_framewidget, View.VISIBLE);
					
					String mName = cursorProfileWidget.getString(cursorProfileWidget.getColumnIndex("name"));
					String mPartnername = cursorProfileWidget.getString(cursorProfileWidget.getColumnIndex("partnername"));
					
					String mCouplename;
					
					if (app.getAppSubName().equals("ninetyninethingstodo") ) {
						mCouplename = mName.trim();
					} else {
						mCouplename = mName.trim()+" & "+mPartnername.trim();
					}
						
					String mEventdate = cursorProfileWidget.getString(cursorProfileWidget.getColumnIndex("eventdate"));
					String mPicture = cursorProfileWidget.getString(cursorProfileWidget.getColumnIndex("picture"));
					if (mPicture == null) mPicture = ""; // saved without a picture
					// The point column is read as text; a non-numeric value throws here and the
					// whole update is skipped by the outer catch.
					int currentPoint = Integer.parseInt(cursorProfileWidget.getString(cursorProfileWidget.getColumnIndex("point")));		
					
					String mPercentagePoint = "" + currentPoint + "%";
										
					// Scales percentage to pixels, e.g. 45 points on a 200 px drawable gives
					// round(45 * 2.0) = 90 px of meter.
					int intIndicator = Math.round( (currentPoint) * (currentHeight/100.0f) );
										
					if (prevPoint != currentPoint) {	
						
			 		    try {
							// at 0 points or fewer the meter is empty; it is full at 100
							bitmapIndicator = intIndicator > 0 ? getBitmapIndicator(Math.min(intIndicator, currentHeight)) : null;
						} catch (IOException e) {			
							e.printStackTrace();
						}
			 		    
			 		    
					}
					
					if (!prevPicture.equals(mPicture)) {
						 try {		
								
														
								// Decodes the photo sampled down to about 70 by 60 pixels; on an
								// IOException the old bitmapPicture stays but is not applied
								// below.
								bitmapPicture = ShrinkBitmap(mPicture, 70, 60);	 		    	
					    		isPictureNotError = true;
					    		
							} catch (IOException e) {									
								isPictureNotError = false;
								e.printStackTrace();
							}				 
					    
					}	
					
					// Stored only after both bitmaps are refreshed, so the next start can skip
					// unchanged work.
					prevPoint = currentPoint;
					prevPicture = mPicture;
			
					Timestamp mEventtimestamp;
								
					if (app.getAppSubName().equals("ninetyninethingstodo") ) {
						mEventtimestamp = myTools.strtotime("2012-12-21 00:00:00");
					} else {
						mEventtimestamp = myTools.strtotime(mEventdate);
					}
					
					Timestamp endDate;
					Timestamp startDate;
					
					// For the countdown variant start is now and end is the fixed date, so all
					// differences below stay positive until that date.
					if (app.getAppSubName().equals("ninetyninethingstodo") ) {
						endDate = mEventtimestamp;
						startDate = myTools.getTimestamp();
						
					} else {
						startDate = mEventtimestamp;
						endDate = myTools.getTimestamp();						
					}
						
					
					Calendar startCalendar = Calendar.getInstance(); 
					Calendar endCalendar = Calendar.getInstance(); 
					Calendar monthCalendar = Calendar.getInstance(); 
					startCalendar.setTime(startDate); 
					endCalendar.setTime(endDate);
					// monthCalendar is one month before the end date; its day of month and month
					// length are used when days must be borrowed.
					monthCalendar.setTime(endDate);
					monthCalendar.add(Calendar.MONTH, -1);

					// Whole seconds between the two instants; only the remainder modulo 60 is
					// used, as the seconds field.
					long diff = (endDate.getTime() - startDate.getTime())/1000;
					long years = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
					long months = endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
					long dayyears = endCalendar.get(Calendar.DAY_OF_YEAR) - startCalendar.get(Calendar.DAY_OF_YEAR);
					// E.g. start Jan 25 and end Mar 10: monthCalendar is Feb 10, so days = 10 - 25
					// = -15, fixed up further down.
					int days = monthCalendar.get(Calendar.DAY_OF_MONTH) - startCalendar.get(Calendar.DAY_OF_MONTH);
					
					long hours = endCalendar.get(Calendar.HOUR_OF_DAY) - startCalendar.get(Calendar.HOUR_OF_DAY);
					long minutes = endCalendar.get(Calendar.MINUTE) - startCalendar.get(Calendar.MINUTE);
					long seconds = diff % 60;
			
					// Borrows an hour when the minute field underflows, then a day when the hour
					// field does.
					if (minutes < 0) {
						hours--;
						minutes += 60;
					}
		 
					if (hours < 0) {
						days--;
						hours += 24;
					}
		
					// Sets up Dec 31 of the end year; a day-of-year of 366 means a leap year, and
					// dayyears then drops by one when the end lies after Feb 29 and years is
					// positive.
					Calendar leapYear = Calendar.getInstance();
					leapYear.set(endCalendar.get(Calendar.YEAR),Calendar.DECEMBER,31,23,59,59);
					int lastDayofYear = leapYear.get(Calendar.DAY_OF_YEAR);
					if(lastDayofYear == 366){
						leapYear.set(endCalendar.get(Calendar.YEAR),Calendar.FEBRUARY,29,23,59,59);
							if(endCalendar.after(leapYear) && (years>0) ){
								dayyears = dayyears - 1;
							}
					}
		
					
					// Borrows a month when days is negative. If months is zero or negative, it
					// adds 11 and takes a year, e.g. Jan 25 2012 to Jan 10 2013 gives 0 years 11
					// months. For Jan 25 to Mar 10, months goes from 2 to 1.
					if (months <= 0 && days < 0) {
							months+=11;
							years--;
					} else if (months > 0 && days < 0) {
							months--;
					}
					
					
					// A still-negative month count with no day borrow, e.g. start Nov 1 and end
					// Feb 5 giving -9, becomes 3 and takes one year.
					if (months < 0) {
						months = months+12;
						years--;
					}
									
					if (days < 0) {
						// Days are refilled from the length of the month before the end, e.g. -15
						// + 28 for a non-leap February gives 13, so Jan 25 to Mar 10 reads 1 month
						// 13 days.
						int daysInMonth = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						days += daysInMonth;
					}	

					
					 
					// The photo is set only when a path exists and its last decode succeeded;
					// otherwise whatever image the view already holds stays.
					if (! mPicture.equals("") && isPictureNotError) {
						remoteViews.setImageViewBitmap(R.id.widget_profile_picture, bitmapPicture);		 
					}		
	
					remoteViews.setTextViewText(R.id.widget_profile_name_text, mCouplename);
					
					// Holds null when the point is zero or below, since no crop is made then.
					remoteViews.setImageViewBitmap(R.id.widget_lovemeter_indicator, bitmapIndicator);					
								
					remoteViews.setTextViewText(R.id.widget_percentage, mPercentagePoint);
					remoteViews.setTextViewText(R.id.widget_counter_years_text, myTools.pad(years) );
					remoteViews.setTextViewText(R.id.widget_counter_months_text, myTools.pad(months) );
					remoteViews.setTextViewText(R.id.widget_counter_days_text, myTools.pad(days) );				
					remoteViews.setTextViewText(R.id.widget_counter_hours_text, myTools.pad(hours) );
					remoteViews.setTextViewText(R.id.widget_counter_minutes_seconds_text, ""+ 
																						  myTools.pad(minutes) + 
																						  " minutes" + " and \n"
																					 	  +myTools.pad(seconds) +" seconds");
					
	
		
			} else {
				
				remoteViews.setViewVisibility(R.id.widget_lovemeter_framewidget, View.GONE);
				remoteViews.setViewVisibility(R.id.widget_lovemeter_frameloader, View.VISIBLE);
				
				remoteViews.setTextViewText(R.id.widget_lovemeter_frameloadertitle, getString(R.string.widget_no_profile));
			}
			
			
			
			
			remoteViews.setOnClickPendingIntent(R.id.widget_lovemeter_mainframe, pendingIntent);
			// Replaces the whole widget with these views, so the tap intent must be set on every
			// update.
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			
			cursorProfileWidget.close();
			db.close();
			super.onStart(intent, startId);
		} catch (Exception e) {
			
		}
		
	}
	
    /**
     * Crops the top height rows of the meter drawable at full width; height must lie between 1 and
     * the drawable's height, which is why onStart clamps and skips non-positive values.
     */
    private Bitmap getBitmapIndicator(int height) throws IOException {
    	
    	Bitmap bitmapSource = BitmapFactory.decodeResource(getResources(), R.drawable.widget_lovemeter_indicator_red);
		int width = bitmapSource.getWidth();
		
		Bitmap bitmap = Bitmap.createBitmap(bitmapSource, 0, 0, width, height, null, true);
	    	   	    		    		     
	    return bitmap;
    }
    
    
	/**
	 * Two-pass decode: bounds first, then a sampled decode, then rotation from EXIF. E.g. a 1400
	 * by 1200 photo gives ratios ceil(1200/60) = 20 and ceil(1400/70) = 20, so it is sampled by
	 * 20.
	 */
	private Bitmap ShrinkBitmap(String file, int width, int height) throws IOException{

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
		int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

		// The larger ratio is chosen so both sides end up at or below the target; images already
		// small enough decode at full size.
		if (heightRatio > 1 || widthRatio > 1)
		{
			if (heightRatio > widthRatio)
			{
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);		
		
		ExifInterface exif = new ExifInterface(file);
		String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
		// images without an orientation tag are left unrotated
		int orientation_magnitude = orientation == null ? 0 : Integer.parseInt(orientation);
		float rotateImage = 0;
		
		switch (orientation_magnitude) 
		{
		   case ExifInterface.ORIENTATION_ROTATE_180: 
		    rotateImage = 180;
		    break;
		   case ExifInterface.ORIENTATION_ROTATE_270: 
		    rotateImage = 270;
		    break;
		   case ExifInterface.ORIENTATION_ROTATE_90: 
		    rotateImage = 90;
		    break;
		   default:
		    break;
		   }
		
		// Rebuilds the bitmap through a rotation matrix with filtering; images without a 90, 180
		// or 270 tag are returned as decoded.
		if (rotateImage > 0){
			Matrix matrix = new Matrix();
		    matrix.postRotate(rotateImage);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
		                               matrix, true);
		}
		return bitmap;
	}	    
    
	 
	    
   
	
}
