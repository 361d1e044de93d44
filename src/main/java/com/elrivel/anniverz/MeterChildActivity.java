/*
 * Builds the love-meter screen inside a nested tab group. It reads the profile's names, picture
 * and point, sets the top-level header, rotates a meter needle to the point value and fills a
 * horizontal Gallery with the stored profile actions. The actions are copied into three static
 * parallel arrays that ActionAdapter reads by position, so the arrays are filled before the
 * adapter is attached. The prev and next buttons move the Gallery one item by sending it arrow key
 * events, and the selection listener greys them out at either end.
 */
package com.elrivel.anniverz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.database.ProfileActionModel;

import java.util.ArrayList;

/*
 * Child activity of MeterActivity.
 */
public class MeterChildActivity extends Activity {
	private Button mBtnlist;
	private Button mBtnadd;
	private TextView mCouplename;
	private Gallery mListrecent;
	private Button mBtnprev;
	private Button mBtnnext;

	private DatabaseHelper dh;
	private Cursor cursorProfile;
	private Cursor cursorProfileAction;
	/**
	 * Parallel arrays indexed by Gallery position; they are static so the static ActionAdapter can
	 * read them, and they are replaced on each onCreate that finds actions.
	 */
	private static String[] paMonths;
	private static String[] paDays;
	private static String[] paRemarks;
	private ArrayList<ProfileActionModel> ProfileActions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// An exception anywhere in setup is caught and dropped, leaving every listener after the
		// failing step unset.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.meter);
	
			final AnniverzApplication app = ((AnniverzApplication)this.getApplication());
	
			if(!app.isOnline()){
				Intent myIntentAnniverz = new Intent(MeterChildActivity.this, AnniverzActivity.class);
		        startActivity(myIntentAnniverz);
			}
			
			RunNameAnimation();
			
			mCouplename = (TextView) findViewById(R.id.couplename);
			mBtnlist = (Button) findViewById(R.id.buttonlist);
			mBtnadd = (Button) findViewById(R.id.buttonaction);
			mBtnprev = (Button) findViewById(R.id.buttonprev);
			mBtnnext = (Button) findViewById(R.id.buttonnext);
			mListrecent = (Gallery) findViewById(R.id.listrecent);
	
			// Init DB
			dh = new DatabaseHelper(MeterChildActivity.this);
			cursorProfile = dh.selectProfile();
			// Expects at least one profile row; with none, the getString calls throw and setup
			// stops in the catch.
			cursorProfile.moveToFirst();
			String mName = cursorProfile.getString(cursorProfile
					.getColumnIndex("name"));
			String mPartnername = cursorProfile.getString(cursorProfile
					.getColumnIndex("partnername"));
			// Ninetyninethingstodo
			if(app.getAppSubName().equals("ninetyninethingstodo")){
				mCouplename.setText(mName);
			}else{
				mCouplename.setText(mName + " & " + mPartnername);
			}
	
			String picturepath = cursorProfile.getString(cursorProfile
					.getColumnIndex("picture"));
			String title = getString(R.string.love_meter);
	
			// Header Picture
			AnniverzActivity MainActivity = (AnniverzActivity) getParent()
					.getParent();
			MainActivity.setHeader(title, picturepath);
			// Advertise
			if(!app.isPro()){
				MainActivity.showAdsTips();
			}
			
			// The point text is parsed and clamped to 0..100 before the needle angle is derived.
			int sProgresspoint = Integer.valueOf(cursorProfile.getString(cursorProfile
					.getColumnIndex("point")));
			if (sProgresspoint > 100)
				sProgresspoint = 100;
			if (sProgresspoint < 0)
				sProgresspoint = 0;
			// Maps 0..100 onto -90..90 degrees: 0 gives -90, 50 gives 0 and 75 gives 45.
			float degress = (sProgresspoint / 100.0f) * 180 - 90; // 90 - -90
			RunLovemeterCursorAnimation(degress);
	
			cursorProfileAction = dh.selectProfileAction();
			// The Gallery gets an adapter only when the action query has rows; otherwise both
			// arrow buttons are shown disabled.
			if (cursorProfileAction.getCount() > 0) {
				ProfileActions = dh.selectProfileActionList();
	
				paMonths = new String[ProfileActions.size()];
				paDays = new String[ProfileActions.size()];
				paRemarks = new String[ProfileActions.size()];
				if (ProfileActions.size() > 0) {
					for (int i = 0; i < ProfileActions.size(); i++) {
						paMonths[i] = ProfileActions.get(i).Month;
						paDays[i] = ProfileActions.get(i).Day;
						paRemarks[i] = ProfileActions.get(i).Remark;
					}
				}
	
				mListrecent
						.setAdapter(new ActionAdapter(MeterChildActivity.this));
				mListrecent.setAnimationDuration(500);
			} else {
				mBtnprev.setBackgroundResource(R.drawable.btn_actie_prev_disabled);
				mBtnnext.setBackgroundResource(R.drawable.btn_actie_next_disabled);
			}
	
			mBtnlist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Goes to the outer AnniverzActivity, not the enclosing tab group.
					switchTabInActivity(2);
				}
			});
	
			mBtnadd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The add screen is pushed as a child of the enclosing TabGroupActivity, so it
					// opens inside this tab.
					Intent intent = new Intent(MeterChildActivity.this,
							ActionAddActivity.class);
					((TabGroupActivity) getParent()).startChildActivity(
							"ActionAddActivity", intent);
				}
			});
	
			mBtnnext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A DPAD_RIGHT key moves the Gallery selection one item forward, which also
					// fires the selection listener below.
					mListrecent.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
			});
	
			mBtnprev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListrecent.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				}
			});
	
			// Position 0 disables prev and the last position disables next; a single-item list
			// shows both disabled.
			mListrecent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					if (position == 0) {
						mBtnprev.setBackgroundResource(R.drawable.btn_actie_prev_disabled);
					} else {
						mBtnprev.setBackgroundResource(R.drawable.btn_actie_prev);
					}
	
					if (position >= parent.getCount() - 1) {
						mBtnnext.setBackgroundResource(R.drawable.btn_actie_next_disabled);
					} else {
						mBtnnext.setBackgroundResource(R.drawable.btn_actie_next);
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
	
				}
			});
		}catch(Exception ex){
	    }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cursorProfile.close();
		if (cursorProfileAction != null) cursorProfileAction.close(); // not queried when onCreate failed
		dh.close();
	}

	/**
	 * Switches the main activity to the tab at the given index
	 */
	public void switchTabInActivity(int indexTabToSwitchTo) {
		AnniverzActivity ParentActivity = (AnniverzActivity) getParent()
				.getParent();
		ParentActivity.switchTab(indexTabToSwitchTo);
	}

	/**
	 * RunLovemeterCursorAnimation
	 */
	private void RunLovemeterCursorAnimation(float degress) {
		ImageView imageView = (ImageView) findViewById(R.id.lovemeter_cursor);
		RotateAnimation rotate;
		rotate = new RotateAnimation(-90, degress,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.8f);
		rotate.setDuration(5000);
		rotate.setStartOffset(2000);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new AccelerateDecelerateInterpolator());
		imageView.startAnimation(rotate);
	}

	/**
	 * RunNameAnimation
	 */
	private void RunNameAnimation() {
		// load the animation
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.name_animation);

		TextView nameValue = (TextView) findViewById(R.id.couplename);

		// start the animation
		nameValue.startAnimation(animation);
	}

	/**
	 * Serves rows from the static arrays; item and id are both just the position, and the count
	 * follows paRemarks.
	 */
	private static class ActionAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ActionAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return paRemarks.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated once and reused: the ViewHolder stored in the tag keeps the three
		 * TextViews, so recycled views skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_row_recent, null);
				holder = new ViewHolder();
				holder.mListmonth = (TextView) convertView
						.findViewById(R.id.list_month);
				holder.mListday = (TextView) convertView
						.findViewById(R.id.list_day);
				holder.mListremark = (TextView) convertView
						.findViewById(R.id.list_remark);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mListmonth.setText(paMonths[position]);
			holder.mListday.setText(paDays[position]);
			holder.mListremark.setText(paRemarks[position]);

			return convertView;
		}

		static class ViewHolder {
			TextView mListmonth;
			TextView mListday;
			TextView mListremark;
		}
	}
}
