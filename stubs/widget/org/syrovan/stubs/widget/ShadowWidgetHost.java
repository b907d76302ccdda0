/*
 * Stand-in for the launcher's widget host (for tests), not part of the app: Robolectric's shadow of
 * android.appwidget.AppWidgetManager, installed for every test by src/test/resources/robolectric.properties (shadows=),
 * with partiallyUpdateAppWidget, which Robolectric leaves out: as a launcher does, the partial views are applied
 * onto the widget's view that the host shows.
 */
package org.syrovan.stubs.widget;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

	@Resetter
	public static void reset() {
		ShadowAppWidgetManager.reset();
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
		views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
	}
}
