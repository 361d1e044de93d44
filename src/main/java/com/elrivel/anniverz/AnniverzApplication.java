package com.elrivel.anniverz;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AnniverzApplication extends Application{
	/**
	 * The tips flag lives in the Application, so all activities share it for the life of the
	 * process.
	 */
	private boolean tips = true;
	
	public boolean isTips(){
		return this.tips;
	}

	public void setIsTips(boolean tips){
		this.tips = tips;
	}

	/** Detect internet connection */
	public boolean isOnline() {
		ConnectivityManager cm = 
			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A connection that is still being set up also counts as online.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			    return true;
			}
			return false;
	}
	
	/** Check is online and return to main page */
	public void checkIsOnline(Context context){
		try{
			// Goes back to the main activity only once the device is online again. Offline, this
			// does nothing.
			if(isOnline()){ //check is online			           
	            final Intent intent = new Intent(context.getApplicationContext(), AnniverzActivity.class);
	            // The Application context has no task of its own, so NEW_TASK is required here.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // the application has no task of its own
	            startActivity(intent);
			}
		}catch(Exception e){}
	}
	
	/** Check is pro version */
	public boolean isPro(){
		// Pro is decided only by the app_type string resource.
		if(getString(R.string.app_type).equals("pro")){
			return true;
		}else{
			return false;
		}
	}
	
	/** Get the app sub-name */
	public String getAppSubName(){
        return getString(R.string.app_subname);
	}
	
	/** Get the font1 path */
	public String getFont1Path(){
        return getString(R.string.font1_path);
	}
	
	/** Get the font2 path */
	public String getFont2Path(){
        return getString(R.string.font2_path);
	}
}
