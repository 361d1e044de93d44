/*
 * Tests the splash launch: it counts the launch, syncs the action list, tips and last visit with
 * the server, and opens the main screen. Offline, it offers a refresh that restarts the splash.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elrivel.anniverz.AnniverzActivity;
import com.elrivel.anniverz.R;
import com.elrivel.anniverz.SplashActivity;
import com.elrivel.anniverz.widget.CustomDialogNetwork;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AnniverzTestBase {

	@Test
	public void launchCountsSyncsAndOpensMainScreen() throws Exception {
		// The profile's date lies three years back.
		storeProfile(ago(Calendar.YEAR, 3), 50);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash finishes only after its sync completes, so the test polls for that.
		waitFor(splash::isFinishing);

		// The first launch raises launch_count from 0 to 1.
		assertEquals(1, app.getSharedPreferences("anniverzAppReview", Context.MODE_PRIVATE).getLong("launch_count", 0));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AnniverzActivity.class.getName(), next.getComponent().getClassName());
		// the catalogue of app_subname, after "Choose action..." and "Write an action..."
		assertEquals("Breakfast in bed", dh.selectActionList().get(2).Title);
		assertEquals(5, dh.selectActionList().size());
		assertEquals(2, dh.selectTips().getCount());
		assertNotNull(server.profile(TOKEN).get("lastvisit"));

		// one helper stores an action, then a tip
		dh.insertAction(9, "Dance", "", 5);
		dh.insertTips("Say it with flowers.");
		assertEquals(3, dh.selectTips().getCount());
	}

	@Test
	public void offlineLaunchOffersRefresh() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app treats itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		CustomDialogNetwork dialog = (CustomDialogNetwork) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.no_internet_access),
				text(dialog, R.id.dialognetworktext));
		// While offline, no activity is started until the user acts.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Refresh finishes this splash and starts a new SplashActivity.
		dialog.findViewById(R.id.dialognetworkrefresh).performClick();
		assertTrue(splash.isFinishing());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
