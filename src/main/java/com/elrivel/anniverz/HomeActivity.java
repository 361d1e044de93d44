/*
 * Shows the home tab. It loads the first profile row, sets the host activity's header and ads,
 * animates a love-meter bar from the stored point value, may prompt for a review, and then drives
 * a live elapsed-time display. A Chronometer serves only as a once-per-second tick source. Each
 * tick recomputes years, months, days, hours, minutes and seconds from scratch between the
 * profile's event date and now; the ninetyninethingstodo build instead counts down from now to a
 * fixed deadline. The profile cursor and database helper opened in onCreate are held in fields and
 * closed in onDestroy.
 */
package com.elrivel.anniverz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.widget.CustomDialog;
import com.elrivel.anniverz.widget.CustomDialogReview;

import java.sql.Timestamp;
import java.util.Calendar;

public class HomeActivity extends Activity {
	/**
	 * Dialog Review & Rating
	 */
	private static final int DIALOG_REVIEW_LAUNCHES_UNTIL_PROMPT = 5;

	/**
	 * Opened in onCreate and closed in onDestroy together with cursorProfile.
	 */
	private DatabaseHelper dh;
	private MyTools myTools;
	private Cursor cursorProfile;

	/**
	 * Timer fields bound in onCreate and rewritten on every chronometer tick.
	 */
	private TextView mEventtimerMonths;
	private TextView mEventtimerDays;
	private TextView mEventtimerHours;
	private TextView mEventtimerMinutes;
	private TextView mEventtimerSeconds;
	private TextView mCurrentAnniversary;
	private TextView mDateNextAnniversary;
	private TextView mNextAnniversary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception thrown during setup is caught and dropped, so the screen keeps whatever
		// views and listeners were set before the failing step.
		try {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.home);
			final AnniverzApplication app = (AnniverzApplication) getApplication();

			// When isOnline() reports false, AnniverzActivity is started on top; setup below still
			// continues in this activity.
			if (!app.isOnline()) {
				Intent myIntentAnniverz = new Intent(HomeActivity.this,
						AnniverzActivity.class);
				startActivity(myIntentAnniverz);
			}

			// Both of these sub-apps run the same years animation on the current-anniversary text;
			// any other sub-app name skips it.
			if (app.getAppSubName().equals("marriage")) {
				RunAnniversaryYearsAnimationMarriage();
			}

			if (app.getAppSubName().equals("loverscounter")) {
				RunAnniversaryYearsAnimationLovers();
			}

			myTools = new MyTools(HomeActivity.this);

			// Setup TextView
			mEventtimerMonths = (TextView) findViewById(R.id.eventtimermonths);
			mEventtimerDays = (TextView) findViewById(R.id.eventtimerdays);
			mEventtimerHours = (TextView) findViewById(R.id.eventtimerhours);
			mEventtimerMinutes = (TextView) findViewById(R.id.eventtimerminutes);
			mEventtimerSeconds = (TextView) findViewById(R.id.eventtimerseconds);
			mCurrentAnniversary = (TextView) findViewById(R.id.currentanniversary);
			mDateNextAnniversary = (TextView) findViewById(R.id.datenextanniversary);
			mNextAnniversary = (TextView) findViewById(R.id.nextanniversary);

			// Init DB
			dh = new DatabaseHelper(HomeActivity.this);
			// Only the first row of the profile query is used; with no rows the screen keeps its
			// layout defaults and no timer starts.
			cursorProfile = dh.selectProfile();

			if (cursorProfile.getCount() > 0) {
				cursorProfile.moveToFirst();
				String mName = cursorProfile.getString(cursorProfile
						.getColumnIndex("name"));
				String mPartnername = cursorProfile.getString(cursorProfile
						.getColumnIndex("partnername"));
				String mEventdate = cursorProfile.getString(cursorProfile
						.getColumnIndex("eventdate"));
				// The point column is stored as text and parsed here; a non-numeric value throws
				// and ends setup through the catch below.
				int sProgresspoint = Integer.valueOf(cursorProfile.getString(cursorProfile
						.getColumnIndex("point")));
				RunLovemeterBarAnimation(sProgresspoint);

				/**
				 * Rate & Review Dialog
				 */
				openDialogReview();

				String picturepath = cursorProfile.getString(cursorProfile
						.getColumnIndex("picture"));

				String title;
				// Ninetyninethingstodo
				if (app.getAppSubName().equals("ninetyninethingstodo")) {
					title = mName.trim();
				} else {
					title = mName.trim() + " & " + mPartnername.trim();
				}

				// Header Picture
				AnniverzActivity MainActivity = (AnniverzActivity) getParent();
				MainActivity.setHeader(title, picturepath);

				// Advertise
				if (!app.isPro()) {
					// Ga tampil iklan pas habis save di profile
					if (app.isTips()) {
						app.setIsTips(false);
					} else {
						MainActivity.showAdsTips();
					}
				}

				Timestamp mEventtimestamp;

				// Ninetyninethingstodo
				if (app.getAppSubName().equals("ninetyninethingstodo")) {
					// This build counts toward a fixed deadline instead of the profile's event
					// date.
					mEventtimestamp = myTools.strtotime("2012-12-20 23:59:59");
				} else {
					mEventtimestamp = myTools.strtotime(mEventdate);
				}


				// Copied into a final local so the anonymous tick listener can capture it.
				final Timestamp timestamp = mEventtimestamp;

				Chronometer mChrono = (Chronometer) findViewById(R.id.chrono);

				mChrono
						.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
							@Override
							public void onChronometerTick(Chronometer chronometer) {
								// Declaring Java Date Object
								Calendar currentDate = Calendar.getInstance();

								// Declaring Java Date Object
								Calendar eventDate = Calendar.getInstance();

								// Declaring Java Date Object
								Calendar datePrevMonth = Calendar.getInstance();

								Timestamp startDate;
								Timestamp endDate;

								// Ninetyninethingstodo
								if (app.getAppSubName().equals("ninetyninethingstodo")) {
									endDate = timestamp;
									startDate = myTools.getTimestamp();
								} else {
									startDate = timestamp;
									endDate = myTools.getTimestamp();
								}
								
								// Convert start & end date into java date object
								currentDate.setTime(startDate);
								eventDate.setTime(endDate);
								// datePrevMonth is the end date moved back one month; its day of
								// month and month length are used to borrow days when the day
								// difference is negative.
								datePrevMonth.setTime(endDate);
								datePrevMonth.add(Calendar.MONTH, -1);

								// Menghitung jumlah detik dari selisih tanggal
								long diff = (endDate.getTime() - startDate
										.getTime()) / 1000;

								// Calculate between two dates
								long diffYear = eventDate.get(Calendar.YEAR)
										- currentDate.get(Calendar.YEAR);
								long diffMonth = eventDate.get(Calendar.MONTH)
										- currentDate.get(Calendar.MONTH);
								long diffDaysInt = eventDate
										.get(Calendar.DAY_OF_YEAR)
										- currentDate
												.get(Calendar.DAY_OF_YEAR);

								// We've to use prev month for the days or it wont
								// work. Has to do with last days of month
								int diffDays = datePrevMonth
										.get(Calendar.DAY_OF_MONTH)
										- currentDate.get(Calendar.DAY_OF_MONTH);
								long diffHours = eventDate
										.get(Calendar.HOUR_OF_DAY)
										- currentDate.get(Calendar.HOUR_OF_DAY);
								long diffMinutes = eventDate.get(Calendar.MINUTE)
										- currentDate.get(Calendar.MINUTE);

								// Perhitungan waktu
								long seconds = diff % 60;

								// Ninetyninethingstodo
								if (app.getAppSubName().equals("ninetyninethingstodo")) {
									if (seconds < 0) {
										seconds += 60;
									}
									if (diffMinutes < 0) {
										diffMinutes += 60;
									}

									if (startDate.getTime() >= endDate.getTime()) {
										mChrono.stop();
										new CustomDialog(getParent(), "Ooops!!", "...Times up").show();
										seconds = diffMinutes = diffHours = diffMonth = diffYear = 0;
										diffDays = 0;
									}
								}

								// Borrow an hour, then a day: in the example, minutes -10 become
								// 50 with hours -3, then hours become 21 with days -6.
								if (diffMinutes < 0) {
									diffHours--;
									diffMinutes += 60;
								}
								if (diffHours < 0) {
									diffDays--;
									diffHours += 24;
								}

								// Calculating leap year
								Calendar calendarLeapDay = Calendar.getInstance();
								calendarLeapDay.set(eventDate.get(Calendar.YEAR), Calendar.DECEMBER,
										31, 23, 59, 59);
								if (calendarLeapDay.get(Calendar.DAY_OF_YEAR) == 366) {
									calendarLeapDay.set(eventDate.get(Calendar.YEAR),
											Calendar.FEBRUARY, 29, 23, 59, 59);
									if (eventDate.after(calendarLeapDay) && diffYear > 0) {
										// Kalender ini kabisat
										diffDaysInt--;
									}
								}

								// A negative day count borrows a month. When the month difference
								// is zero or less it gains 11 and a year is borrowed, so March 15
								// to the next March 10 gives 0 years 11 months. In the example,
								// month 2 becomes 1.
								if ((diffMonth <= 0) && diffDays < 0) {
									diffMonth = diffMonth + 11;
									diffYear--;
								} else if ((diffMonth > 0) && (diffDays < 0)) {
									diffMonth--;
								}

								// Remaining negative month differences borrow a year: October to
								// February gives -8, shown as 4 months with one year fewer.
								if (diffMonth < 0) {
									diffMonth = 12 + diffMonth;
									diffYear--;
								}

								// Borrowed days come from the length of the month before the end
								// date. In the example April has 30 days, so -6 becomes 24, giving
								// 2 years 1 month 24 days 21:50:45.
								if (diffDays < 0) {
									diffDays = datePrevMonth
											.getActualMaximum(Calendar.DAY_OF_MONTH)
											+ diffDays;
								}

								// Total whole months since the start, 25 in the example; it drives
								// the next-anniversary lookups in MyTools.
								int countmonth = (int) (diffYear * 12 + diffMonth);

								String nextAnniversary = myTools
										.getNextAnniversary(countmonth);

								mEventtimerMonths.setText(myTools.pad(diffMonth));
								mEventtimerDays.setText(myTools.pad(diffDays));
								mEventtimerHours.setText(myTools.pad(diffHours));
								mEventtimerMinutes.setText(myTools
										.pad(diffMinutes));
								mEventtimerSeconds.setText(myTools.pad(seconds));

								mCurrentAnniversary.setText(String
										.valueOf(diffYear));
								
								mDateNextAnniversary.setText(String.valueOf(myTools
										.getNextAnniversaryDays(nextAnniversary,
												diffDays, countmonth)));


								mNextAnniversary.setText(getString(
										R.string.home_milestone,
										nextAnniversary,
										String.valueOf(myTools
												.getNextAnniversaryMonth(countmonth)),
										nextAnniversary, 
										myTools.getNextAnniversaryDaysRange(nextAnniversary,
												diffDays,countmonth,diffHours,diffMinutes,seconds)));
							}
						});

				// Starting from the current elapsed time makes the chronometer fire the tick
				// listener about once per second until it is stopped.
				mChrono.setBase(SystemClock.elapsedRealtime());
				mChrono.start();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		cursorProfile.close();
		dh.close();
	}

	/**
	 * RunLovemeterBarAnimation
	 */
	private void RunLovemeterBarAnimation(int percent) {
		ImageView imageView = (ImageView) findViewById(R.id.lovemeter_bar);

		// get screen
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int displayX = display.getWidth();

		ScaleAnimation scale;
		// max 100%
		if (percent > 100)
			percent = 100;

		// min 0%
		if (percent < 0)
			percent = 0;

		float fraction = percent / 100.0f;
		// ScaleAnimation takes a factor of the view's own width, so the target factor is screen
		// width times the fraction: 50 percent on a 480-wide display gives 240.
		float toXScale = (displayX * fraction);
		scale = new ScaleAnimation(0, toXScale, 1, 1,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

		scale.setDuration(5000);
		scale.setStartOffset(1000);
		scale.setFillAfter(true);
		imageView.startAnimation(scale);
	}

	/**
	 * RunAnniversaryYearsAnimationMarriage
	 */
	private void RunAnniversaryYearsAnimationMarriage() {
		// load the animation
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.anniversary_years_animation);

		// set textview instance
		TextView yearsValue = (TextView) findViewById(R.id.currentanniversary);

		// start the animation
		yearsValue.startAnimation(animation);
	}

	/**
	 * RunAnniversaryYearsAnimationLovers
	 */
	private void RunAnniversaryYearsAnimationLovers() {
		// load the animation
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.anniversary_years_animation);

		// set textview instance
		TextView yearsValue = (TextView) findViewById(R.id.currentanniversary);

		// start the animation
		yearsValue.startAnimation(animation);
	}

	/**
	 * openDialogReview
	 */
	private void openDialogReview() {
		SharedPreferences prefs = getSharedPreferences("anniverzAppReview", MODE_PRIVATE);
		if (prefs.getBoolean("is_not_show", false)) {
			// kalau mau selalu di dialog ini, komentarin ini
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// A missing launch_count reads as 1, so the dialog needs a stored value of at least 5.
		long launch_count = prefs.getLong("launch_count", 1);

		if (launch_count >= DIALOG_REVIEW_LAUNCHES_UNTIL_PROMPT) {
			// The same preferences editor is passed to the dialog; the commit() below writes
			// whatever has been put on it by then.
			CustomDialogReview crd = new CustomDialogReview(HomeActivity.this,
					getString(R.string.app_namespace), editor);
			crd.show();
		}

		editor.commit();
	}

}
