/*
 * Shows a dialog whose body is a web page loaded from a URL held in a string resource. A skip
 * button, the back key or a touch outside closes it.
 */
package com.elrivel.anniverz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elrivel.anniverz.R;

public class CustomDialogAdsTips extends Dialog implements View.OnClickListener {

	Button mBtnSkip;
	TextView mTitle;
	TextView mText;

	public CustomDialogAdsTips(Context context) {
		// The dialog_tips style combined with the transparent window background lets the layout's
		// own shape show instead of the default dialog frame.
		super(context, R.style.dialog_tips);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_adstips);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mTitle = (TextView) findViewById(R.id.tipstitle);
		mBtnSkip = (Button) findViewById(R.id.tipsbutton);
		
		WebView adsDisplay = (WebView) findViewById(R.id.adsTipsDisplay);
		// JavaScript is enabled before loadUrl, so scripts on the loaded page run.
		adsDisplay.getSettings().setJavaScriptEnabled(true);
		adsDisplay.loadUrl(context.getString(R.string.remote_path_adstips));
		
		mBtnSkip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSkip) {
			dismiss();
		}
	}
	
}
