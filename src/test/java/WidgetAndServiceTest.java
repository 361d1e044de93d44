/*
 * Checks the home-screen widget and the service that lowers points. placeWidget() creates a widget
 * through the shadow AppWidgetManager, takes the update intent that its creation started, and runs
 * AnniverzWidgetService on that intent by hand, so the widget's views are read only after that
 * run. The service tests create AnniverzService and then either wait for its own run or call its
 * private pointReduction by reflection. They then compare the stored point, its date column, the
 * server's profile backup and the notifications shown.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.elrivel.anniverz.ProBuild;
import com.elrivel.anniverz.AnniverzService;
import com.elrivel.anniverz.AnniverzWidgetService;
import com.elrivel.anniverz.R;
import com.elrivel.anniverz.SplashActivity;
import com.elrivel.anniverz.widget.HomescreenWidget;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

public class WidgetAndServiceTest extends AnniverzTestBase {

	/** Places a widget and runs the updates that HomescreenWidget asks AnniverzWidgetService for */
	private View placeWidget() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		int id = shadowOf(manager).createWidget(HomescreenWidget.class, R.layout.widget_layout_4_1);
		// The next started service must be the update for this widget's id.
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(AnniverzWidgetService.UPDATE, update.getAction());
		assertEquals(id, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The service is built with that intent, created, and given one start command with startId
		// 1.
		Robolectric.buildService(AnniverzWidgetService.class, update).create().startCommand(0, 1);
		return shadowOf(manager).getViewFor(id);
	}

	@Test
	public void widgetShowsCoupleCounterAndOpensSplash() {
		// An anniversary 27 months back from the first of a month gives 27 = 2 × 12 + 3, shown as
		// 02 years and 03 months.
		storeProfile(firstOfMonthAgo(27), 70);
		View widget = placeWidget();

		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_lovemeter_framewidget).getVisibility());
		assertEquals("A & B", text(widget, R.id.widget_profile_name_text));
		assertEquals("70%", text(widget, R.id.widget_percentage));
		assertEquals("02", text(widget, R.id.widget_counter_years_text));
		assertEquals("03", text(widget, R.id.widget_counter_months_text));
		// Minutes and seconds depend on the clock, so only their two-digit form is matched.
		assertTrue(text(widget, R.id.widget_counter_minutes_seconds_text).matches("\\d\\d minutes and \n\\d\\d seconds"));

		widget.findViewById(R.id.widget_lovemeter_mainframe).performClick();
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetAtNoPointsWithoutPictureShowsAnEmptyMeter() {
		String now = ago(Calendar.SECOND, 0);
		// The profile is stored directly, with 0 points and null as the sixth argument.
		dh.insertProfile(TOKEN, "a@b.nl", "A", "B", firstOfMonthAgo(27), null, 0, now, now);
		View widget = placeWidget();
		assertEquals("0%", text(widget, R.id.widget_percentage));
		ImageView indicator = widget.findViewById(R.id.widget_lovemeter_indicator);
		assertNull(((BitmapDrawable) indicator.getDrawable()).getBitmap());
	}

	@Test
	public void widgetWithoutProfileAsksForOne() {
		// With no profile stored, the loader frame is shown with the no-profile title.
		View widget = placeWidget();
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_lovemeter_frameloader).getVisibility());
		assertEquals(app.getString(R.string.widget_no_profile), text(widget, R.id.widget_lovemeter_frameloadertitle));
	}

	/**
	 * Runs with ProBuild as the application; saving on tab 3 must then start a widget update.
	 */
	@Test
	@Config(application = ProBuild.class)
	public void proProfileSaveRefreshesWidgets() {
		storeProfile("2015-06-20 10:30:00", 50);
		placeWidget();
		Activity profile = tab(mainScreen(), 3);
		profile.findViewById(R.id.buttonsave).performClick();
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(AnniverzWidgetService.UPDATE, update.getAction());
	}

	/**
	 * Throws NumberFormatException if the stored point is not a whole number.
	 */
	private int point() {
		return Integer.parseInt(stored("point"));
	}

	private static List<Notification> notifications(AnniverzService service) {
		return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The point after a reduction: stored with today's date, backed up, and told in one notification */
	private Notification assertReduced(AnniverzService service, int point, String dateColumn, int title) {
		assertEquals(point, point());
		// Only the first ten characters, the date part, are compared, so the time of day does not
		// matter.
		assertEquals(ago(Calendar.SECOND, 0).substring(0, 10), stored(dateColumn).substring(0, 10));
		// The server's backup must hold the same point as text.
		assertEquals(String.valueOf(point), server.profile(TOKEN).get("point"));
		List<Notification> shown = notifications(service);
		assertEquals(1, shown.size());
		assertEquals(app.getString(title), shown.get(0).tickerText);
		return shown.get(0);
	}

	@Test
	public void serviceTakesWeeklyPointsAfterAMinute() throws Exception {
		storeProfile("2015-06-20 10:30:00", 50);
		// Dates eight days back, along with an action checked a day ago, lead to a drop from 50 to
		// 45.
		dh.updatePoint(50, "", ago(Calendar.DAY_OF_MONTH, 8));
		dh.insertProfileAction(ago(Calendar.DAY_OF_MONTH, 1), "Love letter", "A", "3");
		ServiceController<AnniverzService> controller = Robolectric.buildService(AnniverzService.class).create();

		// Polls once a second for up to 90 seconds until the point leaves 50.
		for (int i = 0; i < 90 && point() == 50; i++) Thread.sleep(1000);
		Notification weekly = assertReduced(controller.get(), 45, "reduceregulardate", R.string.notification_weekly_title);
		// The notification's content intent opens SplashActivity.
		assertEquals(SplashActivity.class.getName(),
				shadowOf(weekly.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.destroy();
	}

	/**
	 * Calls the private pointReduction(int) with 1 through reflection, so one reduction runs at
	 * once instead of after a wait.
	 */
	private static void reducePoints(AnniverzService service) throws Exception {
		Method pointReduction = AnniverzService.class.getDeclaredMethod("pointReduction", int.class);
		pointReduction.setAccessible(true);
		pointReduction.invoke(service, 1);
	}

	@Test
	public void serviceTakesPointsPerIdleWeekOnlyWithActions() throws Exception {
		storeProfile("2015-06-20 10:30:00", 50);
		dh.updatePoint(50, ago(Calendar.DAY_OF_MONTH, 8), ago(Calendar.DAY_OF_MONTH, 8));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ServiceController<AnniverzService> controller = Robolectric.buildService(AnniverzService.class).create();
		// With no actions stored, a run changes nothing and shows no notification, even though a
		// date is eight days old.
		reducePoints(controller.get());
		assertEquals(50, point());
		assertTrue(notifications(controller.get()).isEmpty());

		// an action recorded while the service runs counts from its next run on
		dh.updatePoint(50, ago(Calendar.DAY_OF_MONTH, 8), ago(Calendar.DAY_OF_MONTH, 1));
		// 14 × 24 + 1 = 337 hours back, just over two weeks, and the point drops from 50 to 40
		// with reduceactiondate updated.
		dh.insertProfileAction(ago(Calendar.HOUR_OF_DAY, 14 * 24 + 1), "Love letter", "A", "3");
		reducePoints(controller.get());
		assertReduced(controller.get(), 40, "reduceactiondate", R.string.notification_noaction_title);

		// both reductions in one run: the second starts from the first
		dh.updatePoint(50, ago(Calendar.DAY_OF_MONTH, 8), ago(Calendar.DAY_OF_MONTH, 8));
		// 50 less 10 and less 5 gives 35.
		reducePoints(controller.get());
		assertEquals(35, point());
		assertEquals(2, notifications(controller.get()).size()); // the weekly one beside the no-action one

		// the service's timer ends with it
		controller.destroy();
		// Only threads missing from the set taken before the service was created are counted, so
		// Timer threads started earlier do not hold up the wait.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> !before.contains(t) && t.getName().startsWith("Timer")));
	}
}
