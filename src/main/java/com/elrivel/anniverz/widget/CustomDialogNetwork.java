/*
 * Shows a network message that the user cannot dismiss except through its two buttons. Refresh
 * finishes the calling activity and starts SplashActivity again. Close finishes the activity and
 * then ends the process.
 */
package com.elrivel.anniverz.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrivel.anniverz.R;
import com.elrivel.anniverz.SplashActivity;

public class CustomDialogNetwork extends Dialog {

	Button mBtnRefresh;
	Button mBtnClose;
	TextView mNetworkText;
	Activity mContext;

	public CustomDialogNetwork(Activity context, String text) {
		super(context);
		// Kept as an Activity so the button handlers can call finish() on it.
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_network);
		// With both cancel paths off, back and touching outside do nothing, so one of the buttons
		// must be chosen.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		mNetworkText = (TextView) findViewById(R.id.dialognetworktext);
		mBtnRefresh = (Button) findViewById(R.id.dialognetworkrefresh);
		mBtnClose = (Button) findViewById(R.id.dialognetworkclose);
		
		mNetworkText.setText(text);
		
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.finish();
				 
				//refresh
				Intent intent = new Intent(getContext(), SplashActivity.class);
		        getContext().startActivity(intent);
			}
		});
		
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.finish();
				// Ends the whole process, not just this activity.
				System.exit(0);
			}
		});
	}

}
