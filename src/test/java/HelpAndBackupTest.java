/*
 * Tests the help screen against the test server, both with entries and with the server down, and
 * checks how the server keeps profile backups and points.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivel.anniverz.FaqActivity;
import com.elrivel.anniverz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HelpAndBackupTest extends AnniverzTestBase {

	/**
	 * Opens help through the main screen's menu, then builds the FaqActivity from the intent that
	 * click started.
	 */
	private FaqActivity openHelp() {
		shadowOf((Activity) mainScreen()).clickMenuItem(R.id.menu_help);
		Intent help = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(FaqActivity.class, help).setup().get();
	}

	/**
	 * Each row is a LinearLayout: child 0 holds the question and child 1 the answer.
	 */
	private static TextView line(ListView list, int position, int index) {
		View row = list.getAdapter().getView(position, null, list);
		return (TextView) ((LinearLayout) row).getChildAt(index);
	}

	@Test
	public void helpListsServerEntriesAndTogglesThem() throws Exception {
		FaqActivity faq = openHelp();
		// The list adapter is set only after the server replies, so the test polls for it.
		waitFor(() -> faq.getListAdapter() != null);

		ListView list = faq.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("What is the love meter?", line(list, 0, 0).getText().toString());
		assertEquals(View.GONE, line(list, 0, 1).getVisibility());

		// Tapping a row toggles its answer: the first tap shows it and the second hides it again.
		list.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, line(list, 0, 1).getVisibility());
		assertTrue(line(list, 0, 1).getText().toString().startsWith("The love meter shows"));
		list.performItemClick(null, 0, 0);
		assertEquals(View.GONE, line(list, 0, 1).getVisibility());
		assertEquals("Open the Action tab and press Add action.", line(list, 1, 1).getText().toString());
	}

	@Test
	public void helpWithoutServerShowsErrorAndCloses() throws Exception {
		// The server is stopped before help opens, so loading fails, an error toast is shown and
		// the screen closes itself.
		server.stop();
		FaqActivity faq = openHelp();
		waitFor(faq::isFinishing);
		assertEquals("Error while connecting to server, please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverKeepsProfileBackupAndPoints() {
		// A point update before any profile backup leaves the server without a profile for the
		// token.
		post("UPDATE_POINT", "point", "40");
		assertNull(server.profile(TOKEN));

		post("UPDATE_PROFILE", "name", "A", "partnername", "B", "point", "50");
		post("UPDATE_POINT", "point", "45");
		assertEquals("B", server.profile(TOKEN).get("partnername"));
		assertEquals("45", server.profile(TOKEN).get("point"));
	}
}
