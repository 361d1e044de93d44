/*
 * Shows a tip text in a scrollable dialog that closes on its skip button, the back key or a touch
 * outside.
 */
package com.elrivel.anniverz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrivel.anniverz.R;

public class CustomDialogTips extends Dialog implements View.OnClickListener {

	Button mBtnSkip;
	TextView mTitle;
	TextView mText;

	public CustomDialogTips(Context context, String text) {
		super(context, R.style.dialog_tips);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_tips);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		// The transparent window background removes the default frame, so only the layout's own
		// background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mTitle = (TextView) findViewById(R.id.tipstitle);
		mText = (TextView) findViewById(R.id.tipstext);
		mBtnSkip = (Button) findViewById(R.id.tipsbutton);
		
		mText.setText(text);
		// A movement method is required for the TextView to scroll text longer than its height.
		mText.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mBtnSkip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the skip button closes the dialog here.
		if (v == mBtnSkip) {
			dismiss();
		}
	}
	
}
