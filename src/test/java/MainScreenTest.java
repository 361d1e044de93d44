/*
 * Tests the main screen without a stored profile: four tabs, locked on Profile, with the help menu
 * and the online check still working.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabWidget;

import com.elrivel.anniverz.AnniverzActivity;
import com.elrivel.anniverz.AnniverzApplication;
import com.elrivel.anniverz.FaqActivity;
import com.elrivel.anniverz.ProfileActivity;
import com.elrivel.anniverz.R;

import org.junit.Test;

public class MainScreenTest extends AnniverzTestBase {

	@Test
	public void withoutProfileOnlyProfileTabAndHelpMenu() {
		AnniverzActivity main = mainScreen();

		TabWidget tabs = main.getTabHost().getTabWidget();
		String[] titles = { "Home", "Love meter", "Action", "Profile" };
		// The tab titles are checked in order, one per tab.
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(tabs.getChildTabViewAt(i), R.id.tabsText));
		}
		// Without a profile the tab bar is disabled and tab 3, Profile, is current.
		assertFalse(tabs.isEnabled());
		assertEquals(3, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof ProfileActivity);
		// The tab's activity reports the main screen as its parent.
		assertSame(main, main.getCurrentActivity().getParent());

		assertTrue(shadowOf((android.app.Activity) main).clickMenuItem(R.id.menu_help));
		assertEquals(FaqActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		((AnniverzApplication) app).checkIsOnline(main);
		assertEquals(AnniverzActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
