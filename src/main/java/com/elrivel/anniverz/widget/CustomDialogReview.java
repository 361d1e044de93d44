/*
 * Shows a request to rate the app, and records the user's answer in the SharedPreferences editor
 * passed in. Rating opens the store page for the given package, then resets launch_count and sets
 * is_not_show. Declining always resets launch_count, and also sets is_not_show only when the
 * checkbox is ticked. When the editor is null, nothing is saved, and either button simply closes
 * the dialog.
 */
package com.elrivel.anniverz.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elrivel.anniverz.R;

public class CustomDialogReview extends Dialog {

	Button mBtnReview;
	Button mBtnUnreview;
	CheckBox mChkUnreview;
	TextView mTitle;
	TextView mText;
	Context mContext;
	String mAppPackage;
	private SharedPreferences.Editor mEditor;

	public CustomDialogReview(Context context, String appPackage, SharedPreferences.Editor editor) {
		super(context, R.style.dialog_tips);
		mAppPackage = appPackage;
		mContext = context;
		mEditor = editor;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_dialog_review);
		// With both cancel paths off, the prompt can be closed only through the two buttons.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mText = (TextView) findViewById(R.id.text_review);
		mBtnReview = (Button) findViewById(R.id.button_review);
		mBtnUnreview = (Button) findViewById(R.id.button_unreview);
		mChkUnreview = (CheckBox) findViewById(R.id.check_unreview);
		
		mText.setText(R.string.review_text);
		// A TextView scrolls its text only once a movement method is set, so long review text
		// stays readable.
		mText.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		mBtnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	try {
            		// The market scheme is handled by a store app when one is installed.
            		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAppPackage)));
            	} catch (ActivityNotFoundException e) {
            		// no store app on this phone: the prompt ends all the same
            	}
            	if (mEditor != null) {
        			mEditor.putLong("launch_count", 0);
        			mEditor.putBoolean("is_not_show", true);
        			// commit writes the preferences synchronously, before the dialog closes.
        			mEditor.commit();
                }
            	dismiss();
            }
        });
		
		mBtnUnreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// A ticked box behaves like the review path and stops future prompts. Otherwise
            	// only the counter restarts, so the prompt can appear again later.
            	if (mChkUnreview.isChecked()) {
            		if (mEditor != null) {
            			mEditor.putLong("launch_count", 0);
            			mEditor.putBoolean("is_not_show", true);
            			mEditor.commit();
                    }
            	}
            	else {
                    if (mEditor != null) {
                        mEditor.putLong("launch_count", 0);
                        mEditor.commit();
                    }
                }         	
            	dismiss();
            }
        });
	}

}
