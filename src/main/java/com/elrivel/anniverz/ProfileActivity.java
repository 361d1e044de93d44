/*
 * Shows and saves the single user profile: email, names, an event date and time, and a picture.
 * onCreate fills the form from the stored profile row, or from a device account and the current
 * time when none exists. The save handler validates the fields and then either updates or inserts
 * the row. In both cases it posts the same fields to the server on a background task. Camera and
 * gallery results come back through onActivityResult into the static picture path, and the date
 * and time pickers write into the mYear to mMinute fields, which updateCalendar turns into the
 * form's text.
 */
package com.elrivel.anniverz;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.widget.CustomDialog;
import com.elrivel.anniverz.widget.CustomToast;
import com.elrivel.anniverz.widget.HomescreenWidget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileActivity extends Activity {

    /**
     * Request codes let onActivityResult tell a gallery pick from a camera capture; the two dialog
     * ids select which picker onCreateDialog builds.
     */
    private static final int REQUEST_PICTURE = 1337;
    private static final int REQUEST_CAMERA = 1338;
    private static final int TIME_DIALOG_ID = 1339;
    private static final int DATE_DIALOG_ID = 1340;

    private EditText mEmailaddress;
    private EditText mName;
    private EditText mPartnername;
    private EditText mEventdate;
    private EditText mEventtime;
    private ImageView mPicture;
    private Button mBtnPicture;
    private Button mBtnCamera;
    private Button mBtnSave;

    /**
     * Opened in onCreate and closed in onDestroy; the save handler reads its count and its token
     * column, so it must stay open while the screen is shown.
     */
    private Cursor cursorProfile;

    /**
     * Working date and time for the pickers; mMonth is zero-based like Calendar and DatePicker,
     * and updateCalendar adds one when showing it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    private MyTools myTools;
    private DatabaseHelper dh;
    private MyRemote myRemote;

    private Uri mTargeturi;
    /**
     * Both picker listeners store the chosen values and rewrite the two text fields, which are the
     * source the save handler reads.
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

    /**
     * Point value read from the stored profile, sent back unchanged on update.
     */
    private String mPoint;

    /**
     * Static, so the paths belong to the class rather than one instance and outlive a recreated
     * activity, for example after the camera app returns.
     */
    private static String PICTURE_PATH = "";
    private static String CAMERA_CAPTURE_PATH = "";

    /**
     * Runs the network post off the UI thread; nothing is returned or reported back to the screen.
     */
    private class AsyncHttpPost extends AsyncTask<Void, Void, Void> {
        private List<NameValuePair> mDatas = null;

        public AsyncHttpPost(List<NameValuePair> datas) { this.mDatas = datas; }

        @Override
        protected Void doInBackground( Void... params ) {
			myRemote.postData(mDatas);
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.profile);

			// Not online only launches the main activity; setup below still continues.
			final AnniverzApplication app = (AnniverzApplication)getApplication();

			if(!app.isOnline()) {
				Intent intent = new Intent(this, AnniverzActivity.class);
				startActivity(intent);
			}

			myTools = new MyTools(this);
			dh = new DatabaseHelper(this);
			myRemote = new MyRemote(this, dh);

			mEmailaddress = (EditText) findViewById(R.id.emailaddress);
			mName = (EditText) findViewById(R.id.name);
			mPartnername = (EditText) findViewById(R.id.partnername);
			mEventdate = (EditText) findViewById(R.id.eventdate);
			mEventtime = (EditText) findViewById(R.id.eventtime);
			mPicture = (ImageView) findViewById(R.id.picture);
			mBtnPicture = (Button) findViewById(R.id.buttonpicture);
			mBtnCamera = (Button) findViewById(R.id.buttoncamera);
			mBtnSave = (Button) findViewById(R.id.buttonsave);

			mTargeturi = null;


			// No row means first run: the email is prefilled from the first account of the
			// matching type, or set to null if none matches, and the picker fields start at the
			// current date and time.
			cursorProfile = dh.selectProfile();
			if(cursorProfile.getCount() <= 0) {
				 final AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
		         final Account[] accounts = manager.getAccounts();
		         String email = null;
		         for(Account account : accounts) {
		        	 if(account.type.equalsIgnoreCase("com.google")) {
		        		 email = account.name;
		        		 break;
		        	 }
		         }
		         mEmailaddress.setText(email);
		         Calendar c = Calendar.getInstance();
			        mYear = c.get(Calendar.YEAR);
			        mMonth = c.get(Calendar.MONTH);
			        mDay = c.get(Calendar.DAY_OF_MONTH);
			        mHour = c.get(Calendar.HOUR_OF_DAY);
			        mMinute = c.get(Calendar.MINUTE);
			} else {
				cursorProfile.moveToFirst();
				mEmailaddress.setText(cursorProfile.getString(cursorProfile.getColumnIndex("emailaddress")));
				mName.setText(cursorProfile.getString(cursorProfile.getColumnIndex("name")));
				mPartnername.setText(cursorProfile.getString(cursorProfile.getColumnIndex("partnername")));
				// The stored value is cut by fixed positions, so it must look like "yyyy-MM-dd
				// HH:mm...". For "2010-06-15 18:30:00" this gives year 2010, month 6 - 1 = 5, day
				// 15, hour 18 and minute 30.
				mYear = Integer.parseInt(cursorProfile.getString(cursorProfile.getColumnIndex("eventdate")).substring(0, 4));
				mMonth = Integer.parseInt(cursorProfile.getString(cursorProfile.getColumnIndex("eventdate")).substring(5, 7)) - 1;
				mDay = Integer.parseInt(cursorProfile.getString(cursorProfile.getColumnIndex("eventdate")).substring(8, 10));
				mHour = Integer.parseInt(cursorProfile.getString(cursorProfile.getColumnIndex("eventdate")).substring(11, 13));
				mMinute = Integer.parseInt(cursorProfile.getString(cursorProfile.getColumnIndex("eventdate")).substring(14, 16));
				PICTURE_PATH = cursorProfile.getString(cursorProfile.getColumnIndex("picture"));
				mPoint = cursorProfile.getString(cursorProfile.getColumnIndex("point"));

				final String title = this.getString(R.string.profile);
				// The activity is hosted inside AnniverzActivity, so the parent is cast to it to
				// update the shared header and show ads for non-pro users.
				AnniverzActivity MainActivity = (AnniverzActivity) this.getParent();
				MainActivity.setHeader(title, PICTURE_PATH);

				if(!app.isPro()) {
					MainActivity.showAdsTips();
	   			}

				// A capture file on disk takes precedence over the stored picture, so a photo
				// taken before the activity was recreated is shown instead of the old path.
				if(CAMERA_CAPTURE_PATH != "" && new File(CAMERA_CAPTURE_PATH).exists()) { // the camera wrote it
					PICTURE_PATH = CAMERA_CAPTURE_PATH;
				}
			}

			// Runs in both branches; on first run PICTURE_PATH keeps whatever the static field
			// already holds.
			myTools.updatePicture(PICTURE_PATH, mPicture);
			updateCalendar();

			mBtnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					final String sEmailaddress = mEmailaddress.getText().toString().trim();
					final String sName = mName.getText().toString().trim();
					final String sPartnername = mPartnername.getText().toString().trim();
					// Date and time text are joined with seconds added. With "2010-06-15" and
					// "18:30" this gives "2010-06-15 18:30:00". One app variant always saves a
					// fixed date instead.
					final String sEventdatetime = app.getAppSubName().equals("ninetyninethingstodo")
													? "2012-12-21 00:00:00"
													: mEventdate.getText().toString() + " " + mEventtime.getText().toString() + ":00";
					final String sPicture = PICTURE_PATH;

					// Every failed check appends its message on a new line, so one dialog lists
					// all problems; email reports either empty or invalid, never both.
					Boolean valid = true;
					String invalidMessage = "";
					if (sEmailaddress != null && sEmailaddress.length() == 0) {
						invalidMessage += ProfileActivity.this
								.getString(R.string.empty_profile_emailaddress) + "\n";
						valid = false;
					} else if (!myTools.checkEmailAddress(sEmailaddress)) {
						invalidMessage += ProfileActivity.this
								.getString(R.string.invalid_profile_emailaddress) + "\n";
						valid = false;
					}
					if (sName != null && sName.length() == 0) {
						invalidMessage += ProfileActivity.this
								.getString(R.string.empty_profile_name) + "\n";
						valid = false;
					}
					if (sPartnername != null && sPartnername.length() == 0 && !app.getAppSubName().equals("ninetyninethingstodo")) {
						invalidMessage += ProfileActivity.this
								.getString(R.string.empty_profile_partnername) + "\n";
						valid = false;
					}
					// A date that parses but lies after now is rejected, except for the one
					// variant that uses the fixed date.
					long now = myTools.getTimestamp().getTime();
					if (!myTools.isValidDate(sEventdatetime)) {
						invalidMessage += ProfileActivity.this
								.getString(R.string.invalid_date) + "\n";
						valid = false;
					} else if (myTools.strtotime(sEventdatetime).getTime() > now && !app.getAppSubName().equals("ninetyninethingstodo")) {
						invalidMessage += ProfileActivity.this
								.getString(R.string.calendar_greater_than_now) + "\n";
						valid = false;
					}

					// The row count chosen in onCreate decides update versus insert; a profile
					// saved by insert is not seen here because that branch finishes the activity.
					if(cursorProfile.getCount() > 0) {

						if (valid) {
							// The cursor is still on the first row from onCreate, so the token
							// read next is the existing profile's token.
							dh.updateProfile(sEmailaddress, sName, sPartnername, sEventdatetime, sPicture, 1);

							final String mToken = cursorProfile.getString(cursorProfile.getColumnIndex("token"));

							final List<NameValuePair> datas = new ArrayList<NameValuePair>(
									6);
							datas.add(new BasicNameValuePair("type",
									"UPDATE_PROFILE"));
							datas.add(new BasicNameValuePair("token", mToken));
							datas.add(new BasicNameValuePair("emailaddress",
									sEmailaddress));
							datas.add(new BasicNameValuePair("name", sName));
							datas.add(new BasicNameValuePair("partnername",
									sPartnername));
							datas.add(new BasicNameValuePair("eventdate",
									sEventdatetime));
							datas.add(new BasicNameValuePair("picture",
									sPicture));
							datas.add(new BasicNameValuePair("point", mPoint));
							datas.add(new BasicNameValuePair("appname",
									ProfileActivity.this
											.getString(R.string.app_subname)));
							datas.add(new BasicNameValuePair("apptype",
									ProfileActivity.this
											.getString(R.string.app_type)));

							final AsyncHttpPost asyncHttpPost = new AsyncHttpPost(
									datas);
							// The local row is written before the post starts, so the saved data
							// stays in place whatever the request does.
							asyncHttpPost.execute();

							// Home-screen widgets are only refreshed for pro users.
							if(app.isPro()) {
								updateAllWidgets();
							}

							CustomToast toast = new CustomToast(
									ProfileActivity.this.getParent(),
									ProfileActivity.this
											.getString(R.string.successfully_saved),
									3000); // in Milliseconds
							toast.show();

							final String title = ProfileActivity.this.getString(R.string.profile);
							AnniverzActivity MainActivity = (AnniverzActivity) ProfileActivity.this.getParent();
							try {
								MainActivity.setHeader(title, sPicture);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
				            // Dialogs and the toast use the parent activity as their context
				            // because this screen runs inside it.
				            CustomDialog dialog = new CustomDialog(ProfileActivity.this.getParent(),
	            					"Ooops!!", invalidMessage);
                    		dialog.show();
						}
					} else {
						if (valid) {
							// A new profile gets its token from an md5 of the name, partner name
							// and creation time, starts with 50 points, and uses that same time
							// for both date columns.
							final String nowdate = myTools.getCurrentDateTime();
							final String token = myTools.md5(sName
									+ sPartnername + nowdate);
							dh.insertProfile(token, sEmailaddress, sName,
									sPartnername, sEventdatetime, sPicture,
									50, nowdate, nowdate);

							final List<NameValuePair> datas = new ArrayList<NameValuePair>(
									7);
							datas.add(new BasicNameValuePair("type",
									"UPDATE_PROFILE"));
							datas.add(new BasicNameValuePair("token", token));
							datas.add(new BasicNameValuePair("emailaddress",
									sEmailaddress));
							datas.add(new BasicNameValuePair("name", sName));
							datas.add(new BasicNameValuePair("partnername",
									sPartnername));
							datas.add(new BasicNameValuePair("eventdate",
									sEventdatetime));
							datas.add(new BasicNameValuePair("picture",
									sPicture));
							datas.add(new BasicNameValuePair("point", "50"));
							datas.add(new BasicNameValuePair("appname",
									ProfileActivity.this
											.getString(R.string.app_subname)));
							datas.add(new BasicNameValuePair("apptype",
									ProfileActivity.this
											.getString(R.string.app_type)));
							final AsyncHttpPost asyncHttpPost = new AsyncHttpPost(
									datas);
							asyncHttpPost.execute();

							if(app.isPro()) {
								updateAllWidgets();
							}

							// After the first save the screen closes and the main activity is
							// started again, so it can pick up the new profile.
							ProfileActivity.this.finish();
							Intent intent = new Intent(ProfileActivity.this, AnniverzActivity.class);
							startActivity(intent);
						} else {
				            CustomDialog dialog = new CustomDialog(ProfileActivity.this.getParent(),
	            					"Ooops!!", invalidMessage);
                    		dialog.show();
						}
					}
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
			mBtnCamera.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Captures go into a fixed folder on external storage, named by the current
					// milliseconds, for example "/AnniverzCapture/1290000000000.jpg". The path is
					// stored before the camera starts so both onActivityResult and a recreated
					// onCreate can find the file.
					File folder = new File(Environment.getExternalStorageDirectory() + "/" + "AnniverzCapture");
					if(!folder.exists()) {
						folder.mkdir();
					}
					  //Defines the name of the picture
					CAMERA_CAPTURE_PATH = Environment.getExternalStorageDirectory().getPath() + "/AnniverzCapture/" + System.currentTimeMillis() + ".jpg";
					  //The camera app writes the picture to this file
					File imageFile = new File(CAMERA_CAPTURE_PATH);
					  //Defines the file location
					Uri imageFileUri = Uri.fromFile(imageFile);

					Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,  imageFileUri);

					startActivityForResult(cameraintent, REQUEST_CAMERA);
				}
			});
			// Opens the media gallery; the chosen content URI is turned into a file path in
			// onActivityResult.
			mBtnPicture.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent pictureintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pictureintent, REQUEST_PICTURE);
				}
			});
    	} catch (Exception ex) { }
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();

    	// Releases the profile cursor and the database helper opened in onCreate.
    	cursorProfile.close();
		dh.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the picture path and preview as they were.
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        		case REQUEST_PICTURE:
					// Clearing the capture path stops a recreated onCreate from swapping the
					// picked picture back to an older camera file.
					CAMERA_CAPTURE_PATH = "";
					mTargeturi = data.getData();
					PICTURE_PATH = getRealPathFromURI(mTargeturi);
        			break;
        		case REQUEST_CAMERA:
					// The camera gives no data here; it wrote to the file named when the intent
					// was built.
					PICTURE_PATH = CAMERA_CAPTURE_PATH;
					break;
        		default:
        			break;
        	}
        	myTools.updatePicture(PICTURE_PATH, mPicture);
    	}
    }

    /**
     * Rebuilds both text fields from the picker fields; month 5 is shown through pad(6), turning
     * the zero-based month back into the calendar month.
     */
    private void updateCalendar() {
		mEventdate.setText(new StringBuilder().append(mYear).append("-")
				.append(myTools.pad(mMonth + 1)).append("-").append(myTools.pad(mDay)).append(""));
		mEventtime.setText(new StringBuilder().append(myTools.pad(mHour)).append(":")
				.append(myTools.pad(mMinute)).append(""));
    }

	@Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        case TIME_DIALOG_ID:
            return new TimePickerDialog(this,
					        mTimeSetListener,
					        mHour, mMinute, false);
        }
        return null;
    }

    /**
     * Looks up the file path column for a gallery URI. It returns null when that column is
     * missing, otherwise the first row's value.
     */
    private String getRealPathFromURI(Uri contentUri) {
    	String[] proj = {MediaStore.Images.Media.DATA};
    	Cursor cursor = managedQuery(contentUri, proj, null, null, null);
    	//Get column index (such as 0 or 1)
    	int index = 0;
    	try {
    		index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	} catch(Exception ex) { return null; }
    	cursor.moveToFirst();
    	return cursor.getString(index);
    }

	/**
	 * Finds every placed HomescreenWidget instance and calls its onUpdate directly, only when at
	 * least one exists.
	 */
	private void updateAllWidgets() {
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(ProfileActivity.this, HomescreenWidget.class));
		if (appWidgetIds.length > 0) {
			new HomescreenWidget().onUpdate(this, appWidgetManager, appWidgetIds);
		}
	}
}
