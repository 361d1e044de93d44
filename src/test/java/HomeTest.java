/*
 * Tests the home tab: the counter since the wedding, the next milestone, the review prompt that
 * appears by launch count, the ads tips dialog, and the tips and toast dialogs. Review prompts are
 * driven by the launch_count and is_not_show preferences and found among the dialogs shown.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.elrivel.anniverz.AnniverzActivity;
import com.elrivel.anniverz.HomeActivity;
import com.elrivel.anniverz.MyTools;
import com.elrivel.anniverz.R;
import com.elrivel.anniverz.widget.CustomDialogAdsTips;
import com.elrivel.anniverz.widget.CustomDialogReview;
import com.elrivel.anniverz.widget.CustomDialogTips;
import com.elrivel.anniverz.widget.CustomToast;

import java.time.YearMonth;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AnniverzTestBase {

	/** years/months/days/hours/minutes since the first day, 00:00, of the month 27 months ago, at this moment */
	private static String since(Calendar now) {
		// days are counted against the previous month, as the app does
		int days = Math.min(now.get(Calendar.DAY_OF_MONTH),
				YearMonth.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1).minusMonths(1).lengthOfMonth()) - 1;
		// The start lies 27 months back on the first at 00:00, so years and months are always 2
		// and 03. Days are the day of the month minus one, capped by the previous month's length:
		// on a 31st after a 30-day month, min(31, 30) - 1 = 29.
		return String.format("2/03/%02d/%02d/%02d", days, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
	}

	@Test
	public void counterShowsTimeSinceWeddingAndNextMilestone() {
		storeProfile(firstOfMonthAgo(27), 50);

		// Taking the expected value before and after the screen is built lets a minute that rolls
		// over during setup still match one of the two.
		String before = since(Calendar.getInstance());
		HomeActivity home = (HomeActivity) mainScreen().getCurrentActivity();
		String after = since(Calendar.getInstance());

		String shown = text(home, R.id.currentanniversary) + "/" + text(home, R.id.eventtimermonths) + "/"
				+ text(home, R.id.eventtimerdays) + "/" + text(home, R.id.eventtimerhours) + "/"
				+ text(home, R.id.eventtimerminutes);
		assertTrue(shown, shown.equals(before) || shown.equals(after));
		assertTrue(text(home, R.id.eventtimerseconds).matches("[0-5][0-9]"));
		// 27 months: the next milestone is Leather, at 3 years
		String milestone = text(home, R.id.nextanniversary);
		// 27 months is past the 2-year mark, so the next milestone is Leather at 3 years.
		assertTrue(milestone, milestone.startsWith("Next milestone: Leather (3 years). ") && milestone.endsWith(" left until your Leather anniversary."));

		// on the last milestone itself, the last stays the next
		MyTools tools = new MyTools(app);
		// 1200 months is exactly 100 years; with no milestone beyond it, Centennial is returned
		// again.
		assertEquals("Centennial", tools.getNextAnniversary(1200));
		assertEquals("100 years", tools.getNextAnniversaryMonth(1200));
	}

	/**
	 * Sets the launch count, clears the record of shown dialogs so only this launch's dialogs are
	 * searched, opens the main screen and returns its review dialog or null.
	 */
	private CustomDialogReview reviewAfterLaunches(long launches) {
		SharedPreferences prefs = app.getSharedPreferences("anniverzAppReview", Context.MODE_PRIVATE);
		prefs.edit().putLong("launch_count", launches).commit();
		ShadowDialog.reset();
		mainScreen();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomDialogReview) return (CustomDialogReview) d;
		}
		return null;
	}

	@Test
	public void reviewPromptFromFifthLaunch() {
		storeProfile("2015-06-20 10:30:00", 50);
		SharedPreferences prefs = app.getSharedPreferences("anniverzAppReview", Context.MODE_PRIVATE);
		// Four launches show no prompt; the prompt starts at five.
		assertNull(reviewAfterLaunches(4));

		// Declining without the checkbox resets the count to 0 but keeps the prompts on.
		reviewAfterLaunches(5).findViewById(R.id.button_unreview).performClick();
		assertEquals(0, prefs.getLong("launch_count", -1));
		assertFalse(prefs.getBoolean("is_not_show", false));

		// Declining with the checkbox ticked sets is_not_show, so even nine launches bring no
		// prompt.
		CustomDialogReview review = reviewAfterLaunches(7);
		((CheckBox) review.findViewById(R.id.check_unreview)).setChecked(true);
		review.findViewById(R.id.button_unreview).performClick();
		assertTrue(prefs.getBoolean("is_not_show", false));
		assertNull(reviewAfterLaunches(9));

		prefs.edit().putBoolean("is_not_show", false).commit();
		// Rate opens the store page for the app and also ends the prompts.
		reviewAfterLaunches(5).findViewById(R.id.button_review).performClick();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.elrivel.anniverz", market.getDataString());
		assertTrue(prefs.getBoolean("is_not_show", false));

		// a phone without a store app: Rate still ends the prompts
		prefs.edit().putBoolean("is_not_show", false).commit();
		// With activity checking on, starting an intent that no activity resolves throws, so this
		// covers a phone without a store app.
		shadowOf(app).checkActivities(true);
		reviewAfterLaunches(5).findViewById(R.id.button_review).performClick();
		assertTrue(prefs.getBoolean("is_not_show", false));
	}

	@Test
	public void adsTipsFromTheSecondHome() {
		storeProfile("2015-06-20 10:30:00", 50);
		AnniverzActivity main = mainScreen();
		// The first home screen shows no ads tips dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof CustomDialogAdsTips);
		}
		tab(main, 3);
		// Tab 3 shows a tips dialog, and its button closes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tipsbutton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tab(main, 0);
		// Returning to home now brings up the ads tips dialog, which loads its page from
		// remote_path_adstips.
		CustomDialogAdsTips ads = (CustomDialogAdsTips) ShadowDialog.getLatestDialog();
		assertTrue(ads.isShowing());
		assertEquals(app.getString(R.string.remote_path_adstips),
				shadowOf((WebView) ads.findViewById(R.id.adsTipsDisplay)).getLastLoadedUrl());
	}

	@Test
	public void tipsAndToastDialogsClose() throws Exception {
		Activity main = mainScreen();
		CustomDialogTips tips = new CustomDialogTips(main, "Say I love you every day.");
		tips.show();
		assertEquals("Say I love you every day.", text(tips, R.id.tipstext));
		tips.findViewById(R.id.tipsbutton).performClick();
		assertFalse(tips.isShowing());

		// The toast closes through its own timer; waitFor polls for up to 400 × 25 ms.
		CustomToast toast = new CustomToast(main, "Saved", 100);
		toast.show();
		assertTrue(toast.isShowing());
		waitFor(() -> !toast.isShowing());
	}
}
