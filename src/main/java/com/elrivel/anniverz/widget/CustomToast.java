/*
 * Shows a short message in a dialog and closes it after a given number of milliseconds. The timer
 * starts in the constructor, so the delay counts from construction rather than from show().
 */
package com.elrivel.anniverz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elrivel.anniverz.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomToast extends Dialog {

	TextView mText;

	public CustomToast(Context context, String text, final Integer duration) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_toast);
		mText = (TextView) findViewById(R.id.toasttext);
		mText.setText(text);
		
		// Timer runs its task on its own background thread, not on the UI thread.
		final Timer t = new Timer();
	    t.schedule(new TimerTask() {
	        @Override
	        public void run() {
	            dismiss(); // when the task runs, close the dialog
	            t.cancel(); // also stop the timer thread
	        }
	    }, duration); // delay in milliseconds
	}
	
}
