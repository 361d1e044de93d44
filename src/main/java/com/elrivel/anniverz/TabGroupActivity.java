package com.elrivel.anniverz;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.ArrayList;

/**
 * ActivityGroup that keeps a stack of child activities inside one tab
 * 
 */
public class TabGroupActivity extends ActivityGroup {
	/**
	 * Ids of the started children in start order; the last one is the child on screen.
	 */
	private ArrayList<String> mIdList = new ArrayList<String>();

	/** Start a child activity and show its window as the content of this group */
	public void startChildActivity(String id, Intent intent) {
		Window window = getLocalActivityManager().startActivity(id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			mIdList.add(id);
			setContentView(window.getDecorView());
		}
	}

	/** A child finished: bring back the previous one, restarted, or finish the group */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = mIdList.size() - 1;
		// With one child or none left there is nothing to go back to, so the whole group finishes.
		if (index < 1) {
			finish();
			return;
		}
		manager.destroyActivity(mIdList.remove(index), true);
		// The previous id is removed as well because startChildActivity adds it back; otherwise it
		// would be listed twice.
		String lastId = mIdList.remove(index - 1);
		startChildActivity(lastId, manager.getActivity(lastId).getIntent());
	}
}
