/*
 * Shows the profile's actions as a list with a check button per row, and lets the user mark a due
 * action as done, which raises the profile point by 5 up to 100. onCreate reads the profile and
 * action rows through DatabaseHelper and copies each action's fields into parallel static arrays
 * indexed by list position. The nested adapter draws rows from those arrays. Each row stores its
 * position in the list_id text view, which btnCheckHandler reads back to find the array index
 * before writing the new point and status to both the database and the arrays. The header title
 * and picture are set on the grandparent AnniverzActivity.
 */
package com.elrivel.anniverz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.database.ProfileActionModel;
import com.elrivel.anniverz.widget.CustomToast;

import java.util.ArrayList;

public class ActionListActivity extends Activity {
	private Cursor cursorProfile;
	private Cursor cursorProfileAction;
	private DatabaseHelper dh;
	private ArrayList<ProfileActionModel> ProfileActions;
	private MyTools myTools;
	
	/**
	 * Parallel arrays where one index means the same action in each; they are static so the static
	 * ActionAdapter can read them, and every instance of this activity shares them.
	 */
	private static String[] paIds;
	private static String[] paActionIds;
	private static String[] paEventDates;
	private static String[] paMonths;
	private static String[] paDays;
	private static String[] paRemarks;
	private static String[] paStatus;
	private ListView mListaction;
	private Button mBtnAdd;
	
	public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.actionlist);
			
			AnniverzApplication app = (AnniverzApplication) getApplication();			
			// When offline this starts AnniverzActivity, but the rest of onCreate still runs.
			if(!app.isOnline()){ //check is online			           
	            Intent intent = new Intent(this, AnniverzActivity.class);
	            startActivity(intent);
			}
			
			myTools = new MyTools(this);
			mListaction = (ListView) this.findViewById(R.id.listaction);
			mBtnAdd = (Button) this.findViewById(R.id.buttonaddaction); //Button add action			
			dh = new DatabaseHelper(this);
			
			// Set title and picture
			cursorProfile = dh.selectProfile();
			// Only the first profile row is used; cursorProfile stays open because btnCheckHandler
			// reads the point from it later.
			cursorProfile.moveToFirst();
			String picturepath = cursorProfile.getString(cursorProfile.getColumnIndex("picture"));
			final String title = getString(R.string.action);			
			// This screen runs inside ActionActivity, which runs inside a tab of AnniverzActivity,
			// so the main activity is two parents up.
			final AnniverzActivity MainActivity = (AnniverzActivity)this.getParent().getParent();
			MainActivity.setHeader(title, picturepath);
			
			// Show tips if not pro version
			if(!app.isPro()){
				MainActivity.showAdsTips();
			}			
			
			// Populate the ProfileActions with action list
			cursorProfileAction = dh.selectProfileAction();			
			// With no action rows, neither the arrays nor the adapter are set here.
			if(cursorProfileAction.getCount()>0){
				ProfileActions = dh.selectProfileActionList();
				paIds = new String[ProfileActions.size()];
				paActionIds = new String[ProfileActions.size()];
				paEventDates = new String[ProfileActions.size()];
				paMonths = new String[ProfileActions.size()];
				paDays = new String[ProfileActions.size()];
				paRemarks = new String[ProfileActions.size()];
				paStatus = new String[ProfileActions.size()];			

				if(ProfileActions.size()>0){
					// getView and btnCheckHandler both rely on index i pointing at the same
					// ProfileActionModel in every array.
					for(int i = 0; i < ProfileActions.size(); i++){
						paIds[i] = ProfileActions.get(i).Id;
						paActionIds[i] = ProfileActions.get(i).ActionId;
						paEventDates[i] = ProfileActions.get(i).Eventdate;
						paMonths[i] = ProfileActions.get(i).Month;
						paDays[i] = ProfileActions.get(i).Day;
						paRemarks[i] = ProfileActions.get(i).Remark;
						paStatus[i] = ProfileActions.get(i).Status;
					}
				}			

				mListaction.setAdapter(new ActionAdapter(this));
			}
			
			// The add screen is pushed as a child of the enclosing TabGroupActivity rather than
			// started as a separate activity.
			mBtnAdd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					final Intent intent = new Intent(ActionListActivity.this, ActionAddActivity.class);
					( (TabGroupActivity) ActionListActivity.this.getParent()).startChildActivity("ActionAddActivity", intent);
				}				
			});
			
		}catch(Exception e){						
		}	
	}
	
	/** Bind data to the list */
	private static class ActionAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public ActionAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows paRemarks, which has one entry per action.
			return paRemarks.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/** ViewHolder for fast scrolling */
		static class ViewHolder{
			TextView mListmonth;
			TextView mListday;
			TextView mListremark;
			Button mListBtnCheck;
			TextView mListId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; a recycled row carries
			// its ViewHolder in its tag, so the findViewById lookups run once per row view.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_row, null);
				holder = new ViewHolder();
				holder.mListmonth = (TextView) convertView.findViewById(R.id.list_month);
				holder.mListday = (TextView) convertView.findViewById(R.id.list_day);
				holder.mListremark = (TextView) convertView.findViewById(R.id.list_remark);
				holder.mListBtnCheck = (Button) convertView.findViewById(R.id.list_btn_check);
				holder.mListId = (TextView) convertView.findViewById(R.id.list_id);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			holder.mListmonth.setText(paMonths[position]);
			holder.mListday.setText(paDays[position]);
			holder.mListremark.setText(paRemarks[position]);
			// The position goes into list_id so btnCheckHandler can map a clicked button back to
			// its array index; the third row, for example, gets "2".
			holder.mListId.setText(String.valueOf(position));
			
			// Change the style by status
			if(paStatus[position].equals("A")){
				holder.mListBtnCheck.setBackgroundResource(R.drawable.btn_check_selector);
			}else{
				holder.mListBtnCheck.setBackgroundResource(R.drawable.btn_uncheck_selector);
			}
			
			return convertView;
		}		
	}
	
	/** Handle event when user check the action */
	public void btnCheckHandler(View v){
		try{			
			// Find the current position of row
			View ParentView = (View)v.getParent();
			TextView sId = (TextView) ParentView.findViewById(R.id.list_id);
			String sIndex = sId.getText().toString();
			int index = Integer.parseInt(sIndex);			
			
			// Only status "I" is handled; checked actions and any other status do nothing.
			if(paStatus[index].equals("I")){
				// Do not allow checking before current date
				long tEventdatetime = myTools.strtotime(paEventDates[index]).getTime();
				long now = myTools.getTimestamp().getTime();
				// An action can be checked once its event time is at or before now; a later one
				// shows a toast instead.
				if(tEventdatetime<=now){				
					// Get last point and date
					String lastPoint = cursorProfile.getString(cursorProfile.getColumnIndex("point"));
					String nowdate = myTools.getCurrentDateTime();
					
					// Update the point, 5 points per checked action, at most 100
					float currentPoint = Integer.parseInt(lastPoint) + 5;
					// Example: a stored point of 98 becomes 103 and is capped to 100, while 40
					// becomes 45.
					if(currentPoint>100)currentPoint = 100;
					v.setBackgroundResource(R.drawable.btn_check_selector);
					v.refreshDrawableState();
					// Same argument layout as the no-action reduction in AnniverzService: the
					// current time in the second slot and an empty third one.
					dh.updatePoint(currentPoint, nowdate, "");
					// The requery makes a later check in this screen add to the point just written
					// rather than to the stale value.
					cursorProfile.requery(); cursorProfile.moveToFirst();
					
					// Update the status
					dh.updateProfileActionStatus(Integer.parseInt(paIds[index]), "A");
					// Setting the array too keeps the row drawn as checked and stops the same
					// action from being checked twice without a reload.
					paStatus[index] = "A";
					
					// Success update the point
					CustomToast toast = new CustomToast(this.getParent(),
								getString(R.string.successfully_action_checked, "5"),
								3000);
					toast.show();
				}else{
					CustomToast toast = new CustomToast(this.getParent(),
								getString(R.string.action_check_future_dates),
								3000);
					toast.show();
				}				
			}			
		}catch (Exception e){		
		}		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// cursorProfile is closed only here because btnCheckHandler reads it for as long as the
		// screen lives.
		cursorProfile.close();
		if (cursorProfileAction != null) cursorProfileAction.close(); // not queried when onCreate failed
		dh.close();
	}
}
