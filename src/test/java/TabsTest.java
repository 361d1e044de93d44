/*
 * Drives the main screen's tabs under Robolectric: the love meter on tab 1, the action list on tab
 * 2, and the add-action screen that each of them opens. The checks cover views, dialogs and the
 * stored profile actions. Each child screen is read through the ActivityGroup that hosts it, after
 * a click has switched that group to a new child. Tests fill the database through dh before a tab
 * is opened, and leave a tab and reopen it when rows added later must show.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;

import com.elrivel.anniverz.ActionAddActivity;
import com.elrivel.anniverz.ActionListActivity;
import com.elrivel.anniverz.AnniverzActivity;
import com.elrivel.anniverz.MeterChildActivity;
import com.elrivel.anniverz.MyRemote;
import com.elrivel.anniverz.R;
import com.elrivel.anniverz.database.DatabaseHelper;
import com.elrivel.anniverz.database.ProfileActionModel;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class TabsTest extends AnniverzTestBase {

	/**
	 * Gives the drawable resource id that the view's background was created from, so a test can
	 * tell an enabled button image from a disabled one.
	 */
	private static int background(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * Runs idle() before reading the group's current activity, so that work queued by the last
	 * click is done first.
	 */
	private static Activity child(Activity group) {
		idle();
		return ((ActivityGroup) group).getCurrentActivity();
	}

	/** Lets the gallery's slide end: its fling reposts itself until the clock has moved on */
	private static void slide() {
		// The clock moves first, so the idle() that follows can run the fling to its end.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		idle();
	}

	@Test
	public void loveMeterShowsCoupleAndRecentActions() {
		// With 50 points and no actions yet, both gallery arrows show their disabled images.
		storeProfile("2015-06-20 10:30:00", 50);
		AnniverzActivity main = mainScreen();
		MeterChildActivity meter = (MeterChildActivity) child(tab(main, 1));
		assertEquals("A & B", text(meter, R.id.couplename));
		assertEquals(R.drawable.btn_actie_prev_disabled, background(meter, R.id.buttonprev));
		assertEquals(R.drawable.btn_actie_next_disabled, background(meter, R.id.buttonnext));

		dh.insertProfileAction("2020-01-02 10:00:00", "Love letter", "A", "3");
		dh.insertProfileAction("2021-03-04 10:00:00", "Candlelight dinner", "I", "2");
		// Switching to tab 0 and back makes the meter read the two new actions again.
		tab(main, 0);
		meter = (MeterChildActivity) child(tab(main, 1));
		Gallery recent = meter.findViewById(R.id.listrecent);
		assertEquals(2, recent.getCount());
		// Position 0 holds the newer action, 2021-03-04, shown as month "Mar" and day "04".
		View newest = recent.getAdapter().getView(0, null, recent);
		assertEquals("Mar", text(newest, R.id.list_month));
		assertEquals("04", text(newest, R.id.list_day));
		assertEquals("Candlelight dinner", text(newest, R.id.list_remark));

		// Next moves the selection from 0 to 1, the last of the two items, so prev turns enabled
		// and next stays disabled.
		meter.findViewById(R.id.buttonnext).performClick();
		slide();
		assertEquals(1, recent.getSelectedItemPosition());
		assertEquals(R.drawable.btn_actie_prev, background(meter, R.id.buttonprev));
		assertEquals(R.drawable.btn_actie_next_disabled, background(meter, R.id.buttonnext));
		meter.findViewById(R.id.buttonprev).performClick();
		slide();
		assertEquals(0, recent.getSelectedItemPosition());

		meter.findViewById(R.id.buttonlist).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	/**
	 * Scans the whole stored list and returns the status of the first action with this remark, or
	 * null when none matches.
	 */
	private String status(String remark) {
		for (ProfileActionModel action : dh.selectProfileActionList()) {
			if (action.Remark.equals(remark)) return action.Status;
		}
		return null;
	}

	/**
	 * Asks the adapter for the row view at this position, passing no view to reuse.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void checkingActionsRaisesPointsUpToHundred() {
		storeProfile("2015-06-20 10:30:00", 98);
		dh.insertProfileAction(ago(Calendar.DAY_OF_MONTH, 1), "Breakfast in bed", "I", "1");
		// ago with -3 dates this action three days ahead, while the first one lies a day back.
		dh.insertProfileAction(ago(Calendar.DAY_OF_MONTH, -3), "Love letter", "I", "3");
		ActionListActivity actions = (ActionListActivity) child(tab(mainScreen(), 2));
		ListView list = actions.findViewById(R.id.listaction);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the future-dated Love letter, so row 1 is Breakfast in bed.
		assertEquals("Love letter", text(row(list, 0), R.id.list_remark));

		row(list, 0).findViewById(R.id.list_btn_check).performClick();
		assertEquals("I", status("Love letter"));
		assertEquals(app.getString(R.string.action_check_future_dates), text(ShadowDialog.getLatestDialog(), R.id.toasttext));

		// Checking the past action sets status A and the toast names 5 points, yet the stored
		// point is 100 rather than 98 + 5 = 103.
		row(list, 1).findViewById(R.id.list_btn_check).performClick();
		assertEquals("A", status("Breakfast in bed"));
		assertEquals(app.getString(R.string.successfully_action_checked, "5"), text(ShadowDialog.getLatestDialog(), R.id.toasttext));
		assertEquals("100", stored("point"));
	}

	/**
	 * Clicks the button that opens the add screen, then reads the new child from the parent group
	 * of the screen that was clicked.
	 */
	private ActionAddActivity add(Activity list, int button) {
		list.findViewById(button).performClick();
		return (ActionAddActivity) child(list.getParent());
	}

	/**
	 * Idles between picking the spinner entry and pressing submit, so work queued by the selection
	 * is done first.
	 */
	private static void submit(ActionAddActivity add, int position) {
		((Spinner) add.findViewById(R.id.remark)).setSelection(position);
		idle();
		add.findViewById(R.id.buttonsubmitaction).performClick();
	}

	@Test
	public void addActionFromActionTab() {
		storeProfile("2015-06-20 10:30:00", 50);
		// Syncs the action table first; the spinner positions used below pick from it.
		new MyRemote(app, new DatabaseHelper(app)).syncTableAction();
		Activity group = tab(mainScreen(), 2);

		ActionAddActivity add = add(child(group), R.id.buttonaddaction);
		// Position 0 gives the empty-remark dialog. Position 1 shows the free-text field and,
		// while that field is empty, a different dialog. Nothing is stored either time.
		submit(add, 0);
		assertEquals(app.getString(R.string.empty_action_remark), text(ShadowDialog.getLatestDialog(), R.id.dialogtext));
		submit(add, 1);
		assertEquals(View.VISIBLE, add.findViewById(R.id.remarktext).getVisibility());
		assertEquals(app.getString(R.string.empty_action_remark_text), text(ShadowDialog.getLatestDialog(), R.id.dialogtext));
		assertEquals(0, dh.selectProfileActionList().size());

		((EditText) add.findViewById(R.id.remarktext)).setText("Dance in the kitchen");
		// With text entered, position 1 stores the typed remark with status I, and the group
		// returns to the list.
		submit(add, 1);
		ActionListActivity list = (ActionListActivity) child(group);
		assertEquals("I", status("Dance in the kitchen"));

		add = add(list, R.id.buttonaddaction);
		// Position 2 stores Breakfast in bed with ActionId 1, second in the stored list.
		submit(add, 2);
		list = (ActionListActivity) child(group);
		ListView rows = list.findViewById(R.id.listaction);
		assertEquals(2, rows.getAdapter().getCount());
		List<ProfileActionModel> stored = dh.selectProfileActionList();
		assertEquals("Breakfast in bed", stored.get(1).Remark);
		assertEquals("1", stored.get(1).ActionId);

		// Cancel, and then the back key, each return to the list without storing anything, so the
		// count stays at 2.
		add(list, R.id.buttonaddaction).findViewById(R.id.buttoncancelaction).performClick();
		assertTrue(child(group) instanceof ActionListActivity);
		add(child(group), R.id.buttonaddaction);
		group.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertTrue(child(group) instanceof ActionListActivity);
		assertEquals(2, dh.selectProfileActionList().size());
	}

	@Test
	public void addActionFromLoveMeterReturnsToIt() {
		storeProfile("2015-06-20 10:30:00", 50);
		new MyRemote(app, new DatabaseHelper(app)).syncTableAction();
		Activity group = tab(mainScreen(), 1);
		// Opened from the meter with buttonaction, the add screen returns to the meter after
		// submitting position 3, and the meter's gallery then holds that one action.
		submit(add(child(group), R.id.buttonaction), 3);
		MeterChildActivity meter = (MeterChildActivity) child(group);
		Gallery recent = meter.findViewById(R.id.listrecent);
		assertEquals(1, recent.getCount());
		assertEquals("Candlelight dinner", text(recent.getAdapter().getView(0, null, recent), R.id.list_remark));
	}
}
