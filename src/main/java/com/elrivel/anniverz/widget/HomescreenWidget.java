/*
 * Handles widget updates by starting AnniverzWidgetService once for each widget id, asking it to
 * UPDATE that widget.
 */
package com.elrivel.anniverz.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.elrivel.anniverz.AnniverzWidgetService;

/**
 * home-screen widget: AnniverzWidgetService fills each widget
 * 
 */
public class HomescreenWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Each intent carries one widget id, so the service fills widgets one by one; an empty
		// array starts nothing.
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, AnniverzWidgetService.class);
			intent.setAction(AnniverzWidgetService.UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			context.startService(intent);
		}
	}
}
