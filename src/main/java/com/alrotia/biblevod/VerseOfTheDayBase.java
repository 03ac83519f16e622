package com.alrotia.biblevod;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.alrotia.biblevod.util.WidgetUpdater;

/**
 * Common provider of the three widget sizes: every update fetches and draws the verse of the day.
 */
public class VerseOfTheDayBase extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    updateWidget(context, appWidgetManager, appWidgetIds);
  }

  /**
   * Draws the given widgets and sets the next update alarm. Runs on the calling thread; the verse
   * itself is fetched on a thread of its own.
   */
  public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    new WidgetUpdater(context, appWidgetManager, appWidgetIds).run();
  }
}
