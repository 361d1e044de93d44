/*
 * Tests the profile tab: a new profile is saved, backed up on the server and opens the main
 * screen, and invalid input is refused with every reason. It also covers updating a stored
 * profile, saving gallery and camera pictures, and the date and time pickers.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.elrivel.anniverz.AnniverzActivity;
import com.elrivel.anniverz.ProfileActivity;
import com.elrivel.anniverz.R;

import java.lang.reflect.Proxy;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends AnniverzTestBase {

	/**
	 * Sets the field text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private ProfileActivity profileTab() {
		return (ProfileActivity) tab(mainScreen(), 3);
	}

	@Test
	public void newProfileIsStoredBackedUpAndOpensMainScreen() throws Exception {
		// a com.google account on the device, seen from every screen
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					// The proxy handles every lifecycle callback but acts only on
					// onActivityPreCreated, so the account exists before any activity's onCreate
					// reads it; returning null suits these void callbacks.
					if (method.getName().equals("onActivityPreCreated")) {
						shadowOf(AccountManager.get((Activity) args[0])).addAccount(new Account("a@gmail.com", "com.google"));
					}
					return null;
				}));
		ProfileActivity p = profileTab();
		// The email field is prefilled from the com.google account.
		assertEquals("a@gmail.com", text(p, R.id.emailaddress));

		type(p, R.id.name, "A");
		type(p, R.id.partnername, "B");
		type(p, R.id.eventdate, "2015-06-20");
		type(p, R.id.eventtime, "10:30");
		p.findViewById(R.id.buttonsave).performClick();

		// Date and time are joined with :00 seconds, and a new profile starts with 50 points.
		assertEquals("2015-06-20 10:30:00", stored("eventdate"));
		assertEquals("50", stored("point"));
		String token = stored("token");
		// The new token is 32 lowercase hex digits.
		assertTrue(token.matches("[0-9a-f]{32}"));
		// The backup reaches the server asynchronously, so the test polls for it.
		waitFor(() -> server.profile(token) != null);
		assertEquals("A", server.profile(token).get("name"));
		assertEquals(AnniverzActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void invalidProfileIsRefusedWithEveryReason() {
		ProfileActivity p = profileTab();
		// With only a bad email typed, each failed rule appears in order, email, name, partner
		// name, each followed by a newline.
		type(p, R.id.emailaddress, "no-at-sign");
		p.findViewById(R.id.buttonsave).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Ooops!!", text(dialog, R.id.dialogtitle));
		assertEquals(app.getString(R.string.invalid_profile_emailaddress) + "\n"
				+ app.getString(R.string.empty_profile_name) + "\n"
				+ app.getString(R.string.empty_profile_partnername) + "\n",
				text(dialog, R.id.dialogtext));

		type(p, R.id.emailaddress, "a@b.nl");
		type(p, R.id.name, "A");
		type(p, R.id.partnername, "B");
		// A date in next year is refused as later than now, and nothing is stored.
		type(p, R.id.eventdate, (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-01-01");
		p.findViewById(R.id.buttonsave).performClick();
		assertEquals(app.getString(R.string.calendar_greater_than_now) + "\n",
				text(ShadowDialog.getLatestDialog(), R.id.dialogtext));
		assertEquals(0, dh.selectProfile().getCount());
	}

	@Test
	public void storedProfileIsShownAndUpdated() {
		storeProfile("2015-06-20 10:30:00", 50);
		AnniverzActivity main = mainScreen();
		ProfileActivity p = (ProfileActivity) tab(main, 3);
		// The stored date and time are shown split into separate date and time fields, and the
		// title reads profile.
		assertEquals("A", text(p, R.id.name));
		assertEquals("2015-06-20", text(p, R.id.eventdate));
		assertEquals("10:30", text(p, R.id.eventtime));
		assertEquals(app.getString(R.string.profile), text(main, R.id.title));

		type(p, R.id.partnername, "C");
		// Saving an existing profile updates the row and shows the success toast.
		p.findViewById(R.id.buttonsave).performClick();
		assertEquals("C", stored("partnername"));
		assertEquals(app.getString(R.string.successfully_saved),
				text(ShadowDialog.getLatestDialog(), R.id.toasttext));
	}

	@Test
	public void galleryAndCameraPicturesAreSaved() {
		storeProfile("2015-06-20 10:30:00", 50);
		ProfileActivity p = profileTab();
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "wedding.jpg");
		// Adds an image row to the media provider so the picked uri resolves to a DATA path.
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

		p.findViewById(R.id.buttonpicture).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		p.findViewById(R.id.buttonsave).performClick();
		Cursor gallery = app.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		gallery.moveToFirst();
		assertEquals(gallery.getString(0), stored("picture"));

		// For the camera the stored picture is the file path given as EXTRA_OUTPUT, since the
		// result carries no data.
		p.findViewById(R.id.buttoncamera).performClick();
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		p.findViewById(R.id.buttonsave).performClick();
		assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), stored("picture"));

		// a picture from an app that gives no file path: saved without one, and every screen still works
		p.findViewById(R.id.buttonpicture).performClick();
		// A content uri from another provider has no DATA path, so the picture is stored as null.
		shadowOf(p).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://elsewhere/1")));
		p.findViewById(R.id.buttonsave).performClick();
		assertNull(stored("picture"));
		// The home tab still shows its counter with a null picture.
		assertTrue(text(tab((AnniverzActivity) p.getParent(), 0), R.id.eventtimerseconds).matches("[0-5][0-9]"));
	}

	@Test
	public void pickersSetDateAndTime() {
		ProfileActivity p = profileTab();
		p.findViewById(R.id.eventdate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 4 shows as 05.
		date.updateDate(2010, 4, 3);
		// Pressing the positive button passes the picker's values to the activity's listener.
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2010-05-03", text(p, R.id.eventdate));

		p.findViewById(R.id.eventtime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour 7 and minute 5 are padded to 07:05.
		time.updateTime(7, 5);
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		assertEquals("07:05", text(p, R.id.eventtime));
	}
}
