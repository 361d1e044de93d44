import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elrivel.anniverz.AnniverzActivity;
import com.elrivel.anniverz.MyRemote;
import com.elrivel.anniverz.database.DatabaseHelper;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs each test against the server stand-in, on a phone with the app's own database */
@RunWith(RobolectricTestRunner.class)
public abstract class AnniverzTestBase {
	/**
	 * Sent with every post and stored with the profile; tests find the server's backup by it. It
	 * has 32 hex digits, the form a saved profile gets.
	 */
	protected static final String TOKEN = "0123456789abcdef0123456789abcdef";
	protected Application app;
	protected DatabaseHelper dh;
	protected AnniverzServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		dh = new DatabaseHelper(app);
		server = new AnniverzServer(AnniverzServer.PORT, Path.of("stubs", "data"));
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
		// a CustomToast closes itself later, from its timer: close it now, within its own test
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
	}

	/** A date and time relative to now, as the app stores it */
	protected static String ago(int field, int amount) {
		Calendar c = Calendar.getInstance();
		// The amount is subtracted, so a positive amount lies in the past and 0 gives now.
		c.add(field, -amount);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	/** The first day, 00:00, of the month that many months ago: no count of days or hours runs negative */
	protected static String firstOfMonthAgo(int months) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -months);
		// The pattern writes 00:00:00 literally, so the time of day is dropped only in the text.
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(c.getTime());
	}

	/** Stores the couple "A & B" and gives the server stand-in its backup */
	protected void storeProfile(String eventdate, int point) {
		String now = ago(Calendar.SECOND, 0);
		dh.insertProfile(TOKEN, "a@b.nl", "A", "B", eventdate, "", point, now, now);
		// Without this backup the server keeps no profile, and a later UPDATE_POINT stores
		// nothing.
		post("UPDATE_PROFILE", "point", String.valueOf(point));
	}

	/** A column of the stored profile */
	protected String stored(String column) {
		Cursor c = dh.selectProfile();
		// Reads the first row only. With no profile stored, moveToFirst fails and getString
		// throws.
		c.moveToFirst();
		return c.getString(c.getColumnIndex(column));
	}

	/** The text of a TextView in a view, an activity or a dialog */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/**
	 * The fields are name/value pairs; an odd count throws at fields[i + 1].
	 */
	protected void post(String type, String... fields) {
		List<NameValuePair> datas = new ArrayList<NameValuePair>();
		datas.add(new BasicNameValuePair("type", type));
		datas.add(new BasicNameValuePair("token", TOKEN));
		for (int i = 0; i < fields.length; i += 2) {
			datas.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		new MyRemote(app, dh).postData(datas);
	}

	protected AnniverzActivity mainScreen() {
		AnniverzActivity main = Robolectric.buildActivity(AnniverzActivity.class).setup().get();
		// Runs the tasks setup posted to the main looper, so the screen is filled before the test
		// reads it.
		idle();
		return main;
	}

	/** Switches the main screen to a tab and gives the activity running in it */
	protected static Activity tab(AnniverzActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		idle();
		return main.getCurrentActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 400 × 25 ms = 10 s, idling the main looper each round so results posted
		// from background work get delivered. The assert fails the test if the condition never
		// holds.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
