/*
 * Lets the user record an action with a date and time: either an entry from the stored action list
 * or, for the write-your-own entry, their own text. The spinner and Actions share positions, so a
 * selected position indexes straight into Actions. mYear to mMinute hold the chosen moment, and
 * both pickers write into them. updateCalendar then rewrites the two text fields, and submit reads
 * those fields, not the numbers. The picker dialogs open through showDialog, which calls
 * onCreateDialog with one of the two ids. The DatabaseHelper opened in onCreate is closed in
 * onDestroy.
 */
package com.elrivel.anniverz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.elrivel.anniverz.database.ActionModel;
import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Calendar;

/*
 * Child activity of ActionActivity and MeterActivity: adds an action.
 */
public class ActionAddActivity extends Activity {

    /**
     * Ids passed to showDialog and matched in onCreateDialog; they only need to differ from each
     * other.
     */
    private static final int TIME_DIALOG_ID = 1339;
    private static final int DATE_DIALOG_ID = 1340;

    private Spinner mRemark;
    private EditText mRemarktext;
    private EditText mEventdate;
    private EditText mEventtime;
    private Button mBtnSubmit;
    private Button mBtnCancel;

    /**
     * Same order as the spinner titles, so a spinner position is an index into this list; an entry
     * whose Id is "0" means the user writes the remark.
     */
    private ArrayList<ActionModel> Actions;

    /**
     * mMonth is zero-based like Calendar.MONTH; updateCalendar adds one when it writes the date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    private MyTools myTools;
    private DatabaseHelper dh;

    /**
     * Stores the picked date and rewrites the date field right away, so submit sees the choice.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateCalendar();
        }
    };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        	mHour = hourOfDay;
        	mMinute = minute;
            updateCalendar();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.actionadd);

			// myTools must exist before updateCalendar runs below, because updateCalendar pads
			// every number through it.
			myTools = new MyTools(this);
			dh = new DatabaseHelper(this);

			mRemark = (Spinner) findViewById(R.id.remark);
			mRemarktext = (EditText) findViewById(R.id.remarktext);
			mEventdate = (EditText) findViewById(R.id.eventdate);
			mEventtime = (EditText) findViewById(R.id.eventtime);
			mBtnSubmit = (Button) findViewById(R.id.buttonsubmitaction);
			mBtnCancel = (Button) findViewById(R.id.buttoncancelaction);

			// "Choose action...", "Write an action..." and the synced actions
			Actions = dh.selectActionList();
			// Titles are added in list order, which keeps spinner positions aligned with Actions.
			ArrayList<String> titles = new ArrayList<String>();
			for (ActionModel action : Actions) {
				titles.add(action.Title);
			}
			mRemark.setAdapter(new ArrayAdapter<String>(this, R.layout.list_row_spinner, titles));

			// The form starts at the current date and time until a picker changes it.
			Calendar c = Calendar.getInstance();
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
	        mHour = c.get(Calendar.HOUR_OF_DAY);
	        mMinute = c.get(Calendar.MINUTE);
			updateCalendar();

			// Show the remark field for "Write an action..."
			mRemark.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Shows the free-text field only while the write-your-own entry (Id "0") is
					// selected; any other choice hides it and frees its space.
					mRemarktext.setVisibility("0".equals(Actions.get(position).Id) ? View.VISIBLE : View.GONE);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

			mBtnSubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					final int position = mRemark.getSelectedItemPosition();
					String invalidMessage = null;
					String sRemark = "";
					// Position 0 is the "Choose action..." prompt, and -1 means nothing is
					// selected; both are refused with the empty-remark message.
					if (position <= 0) {
						invalidMessage = getString(R.string.empty_action_remark);
					} else if ("0".equals(Actions.get(position).Id)) {
						// The text is trimmed, so input that is only spaces counts as empty and is
						// refused.
						sRemark = mRemarktext.getText().toString().trim();
						if (sRemark.length() == 0) {
							invalidMessage = getString(R.string.empty_action_remark_text);
						}
					} else {
						// A catalogue action stores its own title as the remark.
						sRemark = Actions.get(position).Title;
					}

					if (invalidMessage == null) {
						// The date and time fields are joined and seconds added, giving the form
						// yyyy-MM-dd HH:mm:ss; the fields hold whatever updateCalendar last wrote.
						final String sEventdatetime = mEventdate.getText().toString() + " " + mEventtime.getText().toString() + ":00";
						// The selected action's Id is stored with the remark; for written text it
						// is "0".
						dh.insertProfileAction(sEventdatetime, sRemark, "I", Actions.get(position).Id);
						ActionAddActivity.this.finish();
					} else {
			            // The error dialog is built on the hosting parent activity rather than on
			            // this child.
			            CustomDialog dialog = new CustomDialog(ActionAddActivity.this.getParent(),
            					"Ooops!!", invalidMessage);
                		dialog.show();
					}
				}
			});
			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					ActionAddActivity.this.finish();
				}
			});
			mEventdate.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	        		showDialog(DATE_DIALOG_ID);
				}
			});
			mEventtime.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	        		showDialog(TIME_DIALOG_ID);
				}
			});
    	} catch (Exception ex) { }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Closes the helper opened in onCreate.
		dh.close();
    }

    private void updateCalendar() {
		// Adds one to the zero-based month, so a picked month 4 is written as month 5, after
		// myTools.pad.
		mEventdate.setText(new StringBuilder().append(mYear).append("-")
				.append(myTools.pad(mMonth + 1)).append("-").append(myTools.pad(mDay)).append(""));
		mEventtime.setText(new StringBuilder().append(myTools.pad(mHour)).append(":")
				.append(myTools.pad(mMinute)).append(""));
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once and then reused by showDialog, so the start values
        // passed here apply only the first time; later the picker keeps its own last state. Any
        // other id gives null.
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        case TIME_DIALOG_ID:
            // The false argument asks for a 12-hour picker, not a 24-hour one.
            return new TimePickerDialog(this,
					        mTimeSetListener,
					        mHour, mMinute, false);
        }
        return null;
    }
}
