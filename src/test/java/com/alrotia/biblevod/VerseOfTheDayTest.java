/*
 * Tests the widget providers end to end under Robolectric by binding widgets, then driving them
 * with broadcasts or direct updateWidget calls. What each widget drew is read back through the
 * shadow AppWidgetManager, and the next update through the shadow AlarmManager. Settings are
 * preset by writing the app's preferences file directly. Expected verse text is fetched from the
 * same service the widget used, so the assertions hold for whatever verse the service gives that
 * day.
 */
package com.alrotia.biblevod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alrotia.biblevod.config.VerseOfTheDayConfiguration;
import com.alrotia.biblevod.verse.Verse;
import com.alrotia.biblevod.verse.VerseHandler;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class VerseOfTheDayTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private void broadcast(Intent intent) {
    context.sendBroadcast(intent);
    // sendBroadcast only queues delivery on the main looper, and idling it runs the receivers
    // before the assertions look at widgets or alarms.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private SharedPreferences.Editor settings() {
    // The widgets read this file, as the "(XYZ)" suffix in the later tests shows, so a test can
    // set "version" or "textSize" without opening the configuration screen.
    return context.getSharedPreferences("com.alrotia.biblevod.VerseOfTheDay", Context.MODE_PRIVATE).edit();
  }

  private View widget(int id) {
    // Gives null until the widget has been drawn once, which the tests use to check that nothing
    // was drawn.
    return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
  }

  private static String text(View widget, int id) {
    return ((TextView) widget.findViewById(id)).getText().toString();
  }

  private List<ScheduledAlarm> alarms() {
    return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
  }

  @Test
  public void updateBroadcastShowsTheVerseInEverySize() throws Exception {
    int[] ids = {Widgets.place(VerseOfTheDay.class, R.xml.widget_4x2),
        Widgets.place(VerseOfTheDay3x2.class, R.xml.widget_3x2), Widgets.place(VerseOfTheDay4x1.class, R.xml.widget_4x1)};
    // Losing connectivity must neither draw a widget nor schedule an alarm.
    broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
    assertNull(widget(ids[0]));
    assertTrue(alarms().isEmpty());

    broadcast(new Intent("com.alrotia.biblevod.UPDATE_VOD"));

    // Html.fromHtml strips the service's markup, matching the plain text the widget's TextView
    // holds.
    Verse verse = VerseHandler.getVerse("NIV");
    String verseText = Html.fromHtml(verse.getVerseText()).toString();
    assertTrue(verseText.length() > 0);
    for (int id : ids) {
      assertEquals(verseText, text(widget(id), R.id.text));
    }
    String location = "-" + verse.getVerseLocation() + " (NIV)";
    assertEquals(location, text(widget(ids[0]), R.id.verseLocation));
    assertEquals(location, text(widget(ids[1]), R.id.verseLocation));
    // Only the 4x1 layout puts the location on its own line, hence the leading newline.
    assertEquals("\n" + location, text(widget(ids[2]), R.id.verseLocation));

    widget(ids[0]).findViewById(R.id.widget_background).performClick();
    Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(VerseOfTheDayConfiguration.class.getName(), opened.getComponent().getClassName());
    // The tap intent joins the shown text and location with one space, and carries the service's
    // link separately.
    assertEquals(verseText + " " + location, opened.getStringExtra("Verse"));
    assertEquals(verse.getLink(), opened.getStringExtra("Link"));

    // After a successful update, the next one is due tomorrow at 00:05:00.000 local time. A run at
    // 15:30 on any day expects the following day at 00:05.
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    tomorrow.set(Calendar.HOUR_OF_DAY, 0);
    tomorrow.set(Calendar.MINUTE, 5);
    tomorrow.set(Calendar.SECOND, 0);
    tomorrow.set(Calendar.MILLISECOND, 0);
    // Three widgets were placed, and three alarms are expected, all at that same instant.
    assertEquals(3, alarms().size());
    for (ScheduledAlarm alarm : alarms()) {
      assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());
    }
  }

  @Test
  public void withNoVerseFromTheServiceTheStoredOneIsShownAndRetriedInAnHour() throws Exception {
    int id = Widgets.place(VerseOfTheDay.class, R.xml.widget_4x2);
    // The service knows no version "XYZ", so there is no fresh verse, and with nothing stored
    // nothing is drawn. A retry is set 3600000 ms (one hour) ahead, with 60000 ms of slack for the
    // test's own run time.
    settings().putString("version", "XYZ").commit();
    broadcast(new Intent("com.alrotia.biblevod.UPDATE_VOD"));
    assertNull(widget(id));
    assertEquals(System.currentTimeMillis() + 3600000, alarms().get(0).getTriggerAtMs(), 60000);

    // Once a previous verse is stored, it is drawn instead, labeled with the configured version.
    VerseOfTheDayConfiguration.setPreviousVerseText(context, "Jesus wept.");
    VerseOfTheDayConfiguration.setPreviousVerseLocation(context, "John 11:35");
    broadcast(new Intent("com.alrotia.biblevod.UPDATE_VOD"));
    assertEquals("Jesus wept.", text(widget(id), R.id.text));
    assertEquals("-John 11:35 (XYZ)", text(widget(id), R.id.verseLocation));
    for (ScheduledAlarm alarm : alarms()) {
      assertEquals(System.currentTimeMillis() + 3600000, alarm.getTriggerAtMs(), 60000);
    }
  }

  @Test
  public void textSizeStepsDownWithLengthFromTheConfiguredOffset() throws Exception {
    int id = Widgets.place(VerseOfTheDay.class, R.xml.widget_4x2);
    // Text size offset 2 is preset. Each listed length is expected to give one size step lower
    // than the one before: 134 characters give 22, 135 give 21, and 450 give 13. The array must
    // stay in ascending order for the 22 - step expectation to hold.
    settings().putString("version", "XYZ").putInt("textSize", 2).commit();
    int[] lengths = {134, 135, 155, 185, 195, 245, 265, 325, 400, 450};
    for (int step = 0; step < lengths.length; step++) {
      VerseOfTheDayConfiguration.setPreviousVerseText(context, "x".repeat(lengths[step]));
      // Calls updateWidget directly, so no broadcast or looper idling is involved. Because version
      // XYZ has no service verse, the stored text of the chosen length is drawn.
      VerseOfTheDayBase.updateWidget(context, AppWidgetManager.getInstance(context), new int[] {id});
      assertEquals(22 - step, ((TextView) widget(id).findViewById(R.id.text)).getTextSize(), 0);
    }
  }
}
