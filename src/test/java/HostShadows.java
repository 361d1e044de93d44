import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TabHost;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host, completed: Robolectric's own shadows of TabHost, ActivityGroup and
 * Activity.getParent stop tabs and activity groups from starting their children.
 * These give back the framework's real behaviour.
 */
public class HostShadows {

	@Implements(Activity.class)
	public static class ShadowActivityParent extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		protected Activity getParent() {
			// Reads the field the framework sets when an activity is started inside a group.
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** A child activity hands its finish to its parent, as Android does */
		@Implementation
		protected void finish() {
			// TabGroupActivity answers finishFromChild by popping its stack, so the child does not
			// vanish on its own.
			Activity parent = getParent();
			if (parent != null) {
				parent.finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}
	}

	/**
	 * Empty subclasses so that groups and tab hosts get the same getParent and finish in place of
	 * Robolectric's own shadows.
	 */
	@Implements(ActivityGroup.class)
	public static class ShadowActivityGroupParent extends ShadowActivityParent {
	}

	@Implements(TabActivity.class)
	public static class ShadowTabActivityParent extends ShadowActivityParent {
	}

	/**
	 * An empty shadow replaces Robolectric's one, so the real TabHost code runs and starts the tab
	 * activities.
	 */
	@Implements(TabHost.class)
	public static class ShadowRealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}

	/** The media scanner, which Robolectric's media provider lacks: a file: uri stays as it is */
	@Implements(MediaStore.class)
	public static class ShadowMediaScanner extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Returns the file: uri as given; ProfileTest compares the saved camera picture
			// against its path.
			return Uri.fromFile(file);
		}
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		/**
		 * Answers false for every intent, so no activity start is treated as an SDK sandbox one.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
