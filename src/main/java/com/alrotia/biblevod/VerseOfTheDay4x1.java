/*
 * Widget receiver that, on a custom update broadcast or when a network connection becomes
 * available, gathers the ids of widgets bound to this class and passes them to the inherited
 * onUpdate.
 */
package com.alrotia.biblevod;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class VerseOfTheDay4x1 extends VerseOfTheDayBase {
  @Override
  public void onReceive(Context context, Intent intent) {
    // we need to update the appwidget
    if (intent.getAction().equals("com.alrotia.biblevod.UPDATE_VOD") ||
        intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {

      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      // The component name is built from this class, so only 4x1 instances are refreshed here;
      // other sizes handle their own broadcasts.
      int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(VerseOfTheDay4x1.class.getPackage().getName(), VerseOfTheDay4x1.class.getName()));
      onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // The superclass still receives every intent, whether or not it was handled above.
    super.onReceive(context, intent);
  }
}
