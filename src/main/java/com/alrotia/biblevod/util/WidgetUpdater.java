/*
 * Refreshes the home-screen widgets with a verse of the day and always schedules its own next run.
 * run asks VerseHandler for a verse in the configured version and falls back to the stored
 * previous verse when the fetched text is empty. Whatever it shows is saved as the new previous
 * verse, and one RemoteViews, with a rounded background from getBackground, is pushed to every
 * widget id. The finally block sets a one-shot broadcast alarm: just after midnight tomorrow when
 * a fresh verse was fetched, otherwise one hour from now.
 */
package com.alrotia.biblevod.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.alrotia.biblevod.R;
import com.alrotia.biblevod.config.VerseOfTheDayConfiguration;
import com.alrotia.biblevod.verse.Verse;
import com.alrotia.biblevod.verse.VerseHandler;

import java.util.Calendar;

/**
 * WidgetUpdater is run once and then sets a pending intent for an alarm to start it again. After a successful update it runs again just after
 * midnight; otherwise it retries in one hour.
 */
public class WidgetUpdater implements Runnable {

	private static final String TAG = "BibleVerseOfTheDayWidgetUpdater";
	private Context context;
	private int[] appWidgetIds;
	private AppWidgetManager appWidgetManager;

	public WidgetUpdater(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		this.context = context;
		this.appWidgetManager = appWidgetManager;
		this.appWidgetIds = appWidgetIds;
	}

	public void run() {
		RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.main);
		// Stays 0 when no ids were given; it is the request code for both PendingIntents, so they
		// are keyed by the first widget only.
		int widgetId = 0;
		if (this.appWidgetIds.length > 0) {
			widgetId = this.appWidgetIds[0];
		}
		// Only a non-empty fetched text counts as success, so showing the stored fallback still
		// leads to the one-hour retry.
		boolean successfulUpdate = false;
		try {
			String versionCode = VerseOfTheDayConfiguration.getVersionCode(this.context);
			Verse verse = VerseHandler.getVerse(versionCode);
			// getVerse returns a Verse whose fields are empty strings when the fetch fails, so
			// length 0 is the failure signal.
			int verseTextLength = verse.getVerseText().length();
			if (verseTextLength == 0) {
				// fall back to the previous verse
				verse.setVerseText(VerseOfTheDayConfiguration.getPreviousVerseText(this.context));
				verse.setVerseLocation(VerseOfTheDayConfiguration.getPreviousVerseLocation(this.context));
				verseTextLength = verse.getVerseText().length();
			} else {
				successfulUpdate = true;
			}
			// If both the fetch and the stored fallback are empty, the widgets are left as they
			// were and only the alarm is set.
			if (verseTextLength != 0) {
				// save this verse in case we need to use it again next update.
				VerseOfTheDayConfiguration.setPreviousVerseText(this.context, verse.getVerseText());
				VerseOfTheDayConfiguration.setPreviousVerseLocation(this.context, verse.getVerseLocation());

				// calculate text size
				int textSize = VerseOfTheDayConfiguration.getTextSize(this.context);
				// Longer text gets a smaller boost to the configured size; for example, 150
				// characters skips the first branch and adds 19. Length is measured on the raw
				// text before Html.fromHtml, so markup counts too.
				if (verseTextLength < 135) {
					textSize += 20;
				} else if (verseTextLength < 155) {
					textSize += 19;
				} else if (verseTextLength < 185) {
					textSize += 18;
				} else if (verseTextLength < 195) {
					textSize += 17;
				} else if (verseTextLength < 245) {
					textSize += 16;
				} else if (verseTextLength < 265) {
					textSize += 15;
				} else if (verseTextLength < 325) {
					textSize += 14;
				} else if (verseTextLength < 400) {
					textSize += 13;
				} else if (verseTextLength < 450) {
					textSize += 12;
				} else {
					textSize += 11;
				}
				String verseStr = Html.fromHtml(verse.getVerseText()).toString();
				// non-numeric version codes are shown in parentheses after the location.
				String textVersion = "";
				// A code such as "NIV" fails the pattern and is shown as " (NIV)", while "31"
				// matches and adds nothing.
				if (!versionCode.matches("-?\\d+(.\\d+)?")) {
					textVersion = " (" + versionCode + ")";
				}
				String verseLocation = "-" + verse.getVerseLocation() + textVersion;
				views.setFloat(R.id.text, "setTextSize", textSize);
				views.setTextViewText(R.id.text, verseStr);
				views.setTextColor(R.id.text, VerseOfTheDayConfiguration.getTextColor(this.context));

				// on widgets lower than 50, put the verse location on its own line.
				String newLine = "";
				// The first widget's minimum height decides the layout for all of them.
				if (this.appWidgetIds.length > 0 && this.appWidgetManager.getAppWidgetInfo(this.appWidgetIds[0]).minHeight < 50) {
					newLine = "\n";
				}
				// Set text size, text, and text color of the verse location.
				views.setFloat(R.id.verseLocation, "setTextSize", textSize);
				views.setTextViewText(R.id.verseLocation, newLine + verseLocation);
				views.setTextColor(R.id.verseLocation, VerseOfTheDayConfiguration.getTextColor(this.context));

				views.setImageViewBitmap(R.id.widget_background, getBackground(VerseOfTheDayConfiguration.getBackgroundColor(this.context),
						VerseOfTheDayConfiguration.getTransparencyValue(this.context)));

				Intent click = new Intent(this.context, VerseOfTheDayConfiguration.class);
				click.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				click.putExtra("Verse", verseStr + " " + verseLocation);
				click.putExtra("Link", verse.getLink());
				// FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same
				// request code, so a tap opens today's verse rather than an older one.
				PendingIntent launchAppPending = PendingIntent.getActivity(this.context, widgetId, click, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_background, launchAppPending);

				this.appWidgetManager.updateAppWidget(this.appWidgetIds, views);
			}
		} catch (Throwable t) {
			// Errors are only logged; the finally block still schedules a run, at midnight if the
			// fetch had already succeeded before the error.
			t.printStackTrace();
			Log.e(TAG, "" + t.getClass().getName() + " " + t.getMessage());
		} finally {
			// Set alarm to run this verse updater again
			Intent updaterIntent = new Intent("com.alrotia.biblevod.UPDATE_VOD");
			// The same action and request code on every run let the cancel below clear an alarm
			// set earlier.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, widgetId, updaterIntent, PendingIntent.FLAG_ONE_SHOT);
			Calendar calendar = Calendar.getInstance();
			if (successfulUpdate) {
				// add one day, but set to just after midnight
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 5);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			} else {
				// the update failed, set to run again in one hour
				calendar.add(Calendar.HOUR_OF_DAY, 1);
			}
			AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			// RTC does not wake a sleeping device; the alarm is delivered once the device is
			// awake.
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}
	}

	/**
	 * Draws a 300 by 300 rounded rectangle with 15-pixel corners on a transparent bitmap, in the
	 * given color with its alpha replaced by the transparency value.
	 */
	private Bitmap getBackground(int backgroundColor, int transparency) {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 15;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(backgroundColor);
		// setAlpha overrides any alpha in the color, so a value of 128 gives a half-transparent
		// background.
		paint.setAlpha(transparency);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return bitmap;
	}

}
