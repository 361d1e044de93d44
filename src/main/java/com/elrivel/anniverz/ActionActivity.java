/*
 * Hosts the action tab's stack of child screens, opening ActionListActivity first, and turns a
 * back press into finishing the current child instead of leaving the group.
 */
package com.elrivel.anniverz;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class ActionActivity extends TabGroupActivity {
	public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			String intentid = "ActionListActivity";
			final Intent intent = new Intent(this,ActionListActivity.class);
			startChildActivity(intentid, intent);
			
		}catch(Exception e){						
		}	
	}
		
	/** Capture back button for sub-view in this activitygroup */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back is consumed on key down so default handling cannot close the group; onKeyUp does
		// the work.
		return (keyCode == KeyEvent.KEYCODE_BACK) || super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			getCurrentActivity().finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
