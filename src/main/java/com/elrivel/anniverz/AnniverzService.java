/*
 * A background service that, after a one-minute delay and then every minute, lowers the profile
 * point stored through DatabaseHelper, posts the new point with MyRemote.postData and shows a
 * notification. onCreate opens an action cursor that lives as long as the service and starts a
 * Timer whose task calls pointReduction with a notification id that begins at 774 and grows by one
 * per run. pointReduction works only while at least one action row exists and applies two rules: 5
 * points once a full week has passed since the regular reduction date, and 5 points per full week
 * since the first action's event date once a full week has passed since the action reduction date.
 * onDestroy cancels the timer and closes the cursors and helper.
 */
package com.elrivel.anniverz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.elrivel.anniverz.database.DatabaseHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnniverzService extends Service{
	private Cursor cursorProfileService;
	private Cursor cursorProfileServiceAction;
	private DatabaseHelper db;
	private NotificationManager mNM;
	private MyTools myTools;
	private MyRemote myRemote;
	private Timer timer;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs its timer.
		return null;
	}
	
	@Override
	public void onCreate(){
		try{			
			mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			myTools = new MyTools(this);
			db = new DatabaseHelper(this);
			myRemote = new MyRemote(this,db);
			// This action cursor is reused by every run and requeried at the start of each.
			cursorProfileServiceAction = db.selectProfileAction();
			
			/******************** Point Reduction Routine ********************/			
			int delay = 1000*60; // wait for 1 minute
	        int period = 1000*60; // repeat every minute
	        timer = new Timer();

	        // The task runs on the Timer's own thread, not the main thread.
	        timer.scheduleAtFixedRate( new TimerTask() {
	            // nid is kept by the task and increments after each run, so each weekly
	            // notification gets its own id and request code.
	            int nid = 774;        
	            public void run() {
	                pointReduction(nid);
	                nid++;
	            }
	        }, delay, period);	
		}catch(Exception e){		
		}	
	}
	
	@Override
	public void onDestroy(){
		timer.cancel();
		// cursorProfileService stays null until a run finds action rows.
		if(this.cursorProfileService != null){
			this.cursorProfileService.close();
		}
		this.cursorProfileServiceAction.close();
		db.close();
	}
	
	@Override
	public void onStart(Intent intent, int startid){
	}
	
	/** Display the notification in the notification bar*/
	public void displayNotification(int id, int requestcode, String ticker, String message) {
		// The caller passes requestcode to PendingIntent.getActivity; both callers use the
		// notification id for it.
		Notification notification = new Notification(R.drawable.icon, ticker, System.currentTimeMillis());

		// Start the SplashActivity 
		PendingIntent contentIntent = PendingIntent.getActivity(this, requestcode,
		        new Intent(this, SplashActivity.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, "Anniverz", message, contentIntent);
		        
		// FLAG_INSISTENT repeats the sound until the user responds, and FLAG_AUTO_CANCEL removes
		// the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL|Notification.FLAG_INSISTENT;
		
		mNM.notify(id, notification);
	}
	
	/** Reduce points */
	private void pointReduction(int nid) {
		cursorProfileServiceAction.requery(); // actions recorded since the last run count too
        if(cursorProfileServiceAction.getCount()>0){ //check if cursor is not empty;	          
        	// The profile row is reread on each run so the point and dates are current.
        	cursorProfileService = db.selectProfile();
        	cursorProfileService.moveToFirst();
        	
        	String point = cursorProfileService.getString(cursorProfileService.getColumnIndex("point"));
        	String token = cursorProfileService.getString(cursorProfileService.getColumnIndex("token"));
        	String reduceactiondate = cursorProfileService.getString(cursorProfileService.getColumnIndex("reduceactiondate"));
        	String reduceregulardate = cursorProfileService.getString(cursorProfileService.getColumnIndex("reduceregulardate"));
        	Calendar end = Calendar.getInstance();
        	Timestamp endDate = new Timestamp(end.getTimeInMillis());
        	
        	// Reduce points weekly after last regular reduce date
        	Timestamp datereduceregular = myTools.strtotime(reduceregulardate);
        	// Whole weeks by integer division: 13 days gives 1 and 6 days gives 0, so nothing
        	// happens before a full week.
        	long daysweekregular = myTools.daysBeetweenTimestamp(datereduceregular, endDate)/7;
        	Timestamp datereduceaction = myTools.strtotime(reduceactiondate);
        	long daysweekaction = myTools.daysBeetweenTimestamp(datereduceaction, endDate)/7;
        	if(daysweekregular>0){
        		// Only one 5-point step is taken, however many weeks have passed.
        		int pointtoreduce = 5; // weekly 5 points reduce
	    		int currentpoint = Integer.parseInt(point) - pointtoreduce;
	    		db.updatePoint(currentpoint, "", myTools.getCurrentDateTime());
	    		point = String.valueOf(currentpoint); // a reduction for no action starts from here
	    		
	    		// Auto backup to server
	    		List<NameValuePair> datas = new ArrayList<NameValuePair>(2);
		        datas.add(new BasicNameValuePair("type", "UPDATE_POINT"));
		        datas.add(new BasicNameValuePair("token", token));
		        datas.add(new BasicNameValuePair("point", String.valueOf(currentpoint)));
		        myRemote.postData(datas);
	    		
		        // Display the notification
	        	displayNotification(nid, nid, 
	        			getString(R.string.notification_weekly_title),
	        			getString(R.string.notification_weekly_message));
        	}
        	
        	// Reduce points if no action
        	if(daysweekaction>0){
        		cursorProfileServiceAction.moveToFirst(); // get the first event
        		// Weeks for the amount are counted from this event date; reduceactiondate only
        		// decides whether this rule runs.
        		String lasteventdate = cursorProfileServiceAction.getString(cursorProfileServiceAction.getColumnIndex("eventdate"));  
		     	Timestamp startDate = myTools.strtotime(lasteventdate);
		     	long daysweek = myTools.daysBeetweenTimestamp(startDate, endDate)/7;
		     	if(daysweek>0){
		     		// Example: 3 full weeks since the event date gives 15; a point of 50 already
		     		// lowered to 45 by the weekly rule in the same run ends at 30.
		     		int pointtoreduce = (int) (5*daysweek); // 5 points per week
		     		int currentpoint = Integer.parseInt(point) - pointtoreduce;
		     		db.updatePoint(currentpoint, myTools.getCurrentDateTime(), "");
		     		
		     		// Auto backup to server
		     		List<NameValuePair> datas = new ArrayList<NameValuePair>(2);
			        datas.add(new BasicNameValuePair("type", "UPDATE_POINT"));
			        datas.add(new BasicNameValuePair("token", token));
			        datas.add(new BasicNameValuePair("point", String.valueOf(currentpoint)));
			        myRemote.postData(datas);
		     		
			        // Display the notification
		        	displayNotification(nid+100, nid+100, 
		        			getString(R.string.notification_noaction_title),
		        			getString(R.string.notification_noaction_message));
		     	}
        	}
        	
        	// The profile cursor is closed after each run, while the action cursor stays open for
        	// the next requery.
        	cursorProfileService.close();
        }
	}
}
