package com.alrotia.biblevod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alrotia.biblevod.config.VerseOfTheDayConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: a home screen that places one widget of each size, as the launcher and the system
 * would, prints what each shows, then taps the first one. Run with
 * {@code stubs/with-votd mvn -q test -Dtest=HomeScreen}.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

  @Test
  public void placeTheWidgets() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    VerseOfTheDayBase[] providers = {new VerseOfTheDay(), new VerseOfTheDay3x2(), new VerseOfTheDay4x1()};
    int[] providerXmls = {R.xml.widget_4x2, R.xml.widget_3x2, R.xml.widget_4x1};
    int[] names = {R.string.widget_name_4x2, R.string.widget_name_3x2, R.string.widget_name_4x1};
    View first = null;
    for (int i = 0; i < providers.length; i++) {
      int id = Widgets.place(providers[i].getClass(), providerXmls[i]);
      // the system hands the new widget's APPWIDGET_UPDATE to its provider alone
      providers[i].onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
          .setClass(context, providers[i].getClass()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
      View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
      System.out.println(context.getString(names[i]) + ":\n  " + ((TextView) widget.findViewById(R.id.text)).getText()
          + "\n  " + ((TextView) widget.findViewById(R.id.verseLocation)).getText().toString().trim());
      first = first == null ? widget : first;
    }
    first.findViewById(R.id.widget_background).performClick();
    Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    Activity screen = Robolectric.buildActivity(VerseOfTheDayConfiguration.class, tap).setup().get();
    System.out.println("Tapping the first widget opens " + screen.getClass().getSimpleName() + " with\n  "
        + tap.getStringExtra("Verse") + "\n  " + tap.getStringExtra("Link"));
  }
}
