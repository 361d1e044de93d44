/*
 * Starts the background service, counts app launches in private preferences until an "is_not_show"
 * flag is set, then either shows a no-network dialog or runs a remote sync on a worker thread
 * before opening the main activity. The database helper is created here, shared with MyRemote, and
 * closed on the offline path and in onDestroy.
 */
package com.elrivel.anniverz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.widget.CustomDialogNetwork;

/**
 * splash activity class
 * 
 */
public class SplashActivity extends Activity {

	private DatabaseHelper dh;
	private MyRemote myRemote;
	private Thread splashTread;

	/**
	 * callback when the activity is starting
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			startService(new Intent(this, AnniverzService.class));
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);
			dh = new DatabaseHelper(this);
			myRemote = new MyRemote(this, dh);
			
			final SharedPreferences pref = getSharedPreferences("anniverzAppReview", MODE_PRIVATE); 
			boolean isNotShow = pref.getBoolean("is_not_show", false);
	        if(!isNotShow){
	           
	          SharedPreferences.Editor editor = pref.edit();
	          
	          // Each launch adds one, e.g. 4 becomes 5, but only while is_not_show is false;
	          // commit writes synchronously.
	          long launchCount = pref.getLong("launch_count", 0) + 1;
	          editor.putLong("launch_count", launchCount);
	          editor.commit();
	          
	        }
			
		} catch (Exception e) {
		}


		AnniverzApplication MyApp = ((AnniverzApplication) this.getApplication());
		MyApp.setIsTips(true);

		// When offline no thread starts, so this activity stays on the dialog and does not open
		// AnniverzActivity itself.
		if (!MyApp.isOnline()) {
			try {
				CustomDialogNetwork dialog = new CustomDialogNetwork(this,
						getString(R.string.no_internet_access));
				dialog.show();
				dh.close();
			} catch (Exception e) {
			}
		} else {

			splashTread = new Thread() {
				@Override
				public void run() {

					// Sync runs last visit, then actions, then tips; an exception skips the
					// remaining steps, yet finally still opens the main activity.
					try {
						myRemote.setLastVisit();
						myRemote.syncTableAction();
						myRemote.syncTableTips();
					} catch (Exception ex) {
						// ignore
					} finally {
						splashTread.interrupt();
						
						Intent intent = new Intent(SplashActivity.this,
								AnniverzActivity.class);
						startActivity(intent);
						// Finishing removes the splash from the back stack.
						SplashActivity.this.finish();
					}
				}
			};
			splashTread.start();

		}

	}
	
	@Override
	  protected void onDestroy() {
	    // close the database handler when the splash activity is destroyed
	    super.onDestroy();
	    dh.close();
	  }

}
