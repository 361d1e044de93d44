/*
 * Shows a plain dialog with a title, a message and one button that closes it.
 */
package com.elrivel.anniverz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elrivel.anniverz.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

	Button mBtnOk;
	TextView mTitle;
	TextView mText;

	/**
	 * The no-title feature is requested before setContentView because window features must be set
	 * before content is added.
	 */
	public CustomDialog(Context context, String title, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog);
		mTitle = (TextView) findViewById(R.id.dialogtitle);
		mText = (TextView) findViewById(R.id.dialogtext);
		mBtnOk = (Button) findViewById(R.id.dialogbutton);
		
		mTitle.setText(title);
		mText.setText(text);
		
		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog listens only to its own button, but this check keeps other views from closing
		// it.
		if (v == mBtnOk) {
			dismiss();
		}
	}
	
}
