/*
 * Tests the configuration activity under Robolectric in its two roles: the launcher's configure
 * step for a new widget, and the screen opened by tapping a widget, which carries the verse and
 * link as extras. Each test opens the screen, acts on its views, then checks the activity result,
 * the intents it started, or the stored settings. Stored settings are checked through the static
 * getters and by redrawing a bound widget. Color checks go through the ColorPickerDialog, whose
 * child order the test relies on.
 */
package com.alrotia.biblevod.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrotia.biblevod.R;
import com.alrotia.biblevod.VerseOfTheDay;
import com.alrotia.biblevod.VerseOfTheDayBase;
import com.alrotia.biblevod.Widgets;
import com.alrotia.biblevod.verse.Verse;
import com.alrotia.biblevod.verse.VerseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VerseOfTheDayConfigurationTest {

  private final Context context = RuntimeEnvironment.getApplication();

  private static VerseOfTheDayConfiguration open(Intent intent) {
    VerseOfTheDayConfiguration screen = Robolectric.buildActivity(VerseOfTheDayConfiguration.class, intent).setup().get();
    // setup() runs the activity through create, start and resume. Idling then runs work posted to
    // the main looper, such as spinner selection callbacks, before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
    return screen;
  }

  /** The screen as a widget tap opens it. */
  private static VerseOfTheDayConfiguration openFromWidget() {
    // Id 7 is not a bound widget. The extras imitate a widget tap, whose Verse extra is the text
    // and location joined by one space.
    return open(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)
        .putExtra("Verse", "Jesus wept. -John 11:35 (NIV)").putExtra("Link", "https://example.org/john11"));
  }

  /** Redraws the widget and returns its view. */
  private View redraw(int id) {
    VerseOfTheDayBase.updateWidget(context, AppWidgetManager.getInstance(context), new int[] {id});
    return shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
  }

  private static void release(SeekBar bar, int progress) {
    bar.setProgress(progress);
    // setProgress alone never calls onStopTrackingTouch, and the screen stores these values only
    // on release, so the test calls the registered listener as a finger lift would.
    shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
  }

  @Test
  public void addingAWidgetHidesShareAndSaveRedrawsItOrLeavingCancels() throws Exception {
    int id = Widgets.place(VerseOfTheDay.class, R.xml.widget_4x2);
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    VerseOfTheDayConfiguration screen = open(configure);
    // A newly added widget has no verse yet, so the share and chapter buttons are hidden.
    assertEquals(View.GONE, screen.findViewById(R.id.shareVerseButton).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.showChapterButton).getVisibility());
    // Save must finish with RESULT_OK and the widget id in the result, which the launcher needs to
    // keep the widget. It must also draw the widget with the default NIV verse.
    screen.findViewById(R.id.preferenceSaveButton).performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    TextView text = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id).findViewById(R.id.text);
    assertEquals(Html.fromHtml(VerseHandler.getVerse("NIV").getVerseText()).toString(), text.getText().toString());

    screen = open(configure);
    // Leaving with Back gives RESULT_CANCELED, which makes the launcher drop the new widget.
    screen.onBackPressed();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

    // A configure intent without a widget id makes the screen finish at once.
    assertTrue(open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).isFinishing());
  }

  @Test
  public void colorButtonsOpenThePickerAtTheStoredColorAndStoreThePick() throws Exception {
    int id = Widgets.place(VerseOfTheDay.class, R.xml.widget_4x2);
    VerseOfTheDayConfiguration screen = openFromWidget();
    // The stored defaults are DKGRAY (green channel 0x44) for the background and WHITE for the
    // text.
    int[][] buttonsAndStartColors = {{R.id.backgroundColorButton, Color.DKGRAY}, {R.id.textColorButton, Color.WHITE}};
    for (int[] buttonAndStartColor : buttonsAndStartColors) {
      screen.findViewById(buttonAndStartColor[0]).performClick();
      Dialog picker = ShadowDialog.getLatestDialog();
      // The dialog's root layout holds the preview at index 0, the red, green and blue bars at 1
      // to 3, and OK at 4.
      ViewGroup pickerViews = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
      SeekBar red = (SeekBar) pickerViews.getChildAt(1);
      assertEquals(Color.red(buttonAndStartColor[1]), red.getProgress());
      // Robolectric's setProgress fires onProgressChanged. Green is left alone, so each pick keeps
      // the start color's green.
      red.setProgress(200);
      ((SeekBar) pickerViews.getChildAt(3)).setProgress(10);
      pickerViews.getChildAt(4).performClick();
      assertFalse(picker.isShowing());
      // Worked through: background DKGRAY becomes rgb(200, 0x44, 10), and text WHITE becomes
      // rgb(200, 255, 10). Both are checked after the loop against storage and the redrawn widget.
      int picked = Color.rgb(200, Color.green(buttonAndStartColor[1]), 10);
      assertEquals(picked, ((ColorDrawable) screen.findViewById(buttonAndStartColor[0]).getBackground()).getColor());
    }
    assertEquals(Color.rgb(200, 0x44, 10), VerseOfTheDayConfiguration.getBackgroundColor(context));
    assertEquals(Color.rgb(200, 255, 10), ((TextView) redraw(id).findViewById(R.id.text)).getCurrentTextColor());
  }

  @Test
  public void opacityAndTextSizeBarsStoreTheirValuesOnRelease() throws Exception {
    int id = Widgets.place(VerseOfTheDay.class, R.xml.widget_4x2);
    // The default size is measured before any text size is saved, as the baseline for the offset
    // check.
    float defaultSize = ((TextView) redraw(id).findViewById(R.id.text)).getTextSize();
    VerseOfTheDayConfiguration screen = openFromWidget();
    assertEquals("80%", ((TextView) screen.findViewById(R.id.opacitySeekBarValue)).getText().toString());
    release(screen.findViewById(R.id.opacitySeekBar), 40);
    assertEquals("40%", ((TextView) screen.findViewById(R.id.opacitySeekBarValue)).getText().toString());
    // 40% of 255 is 102, the alpha value stored for opacity. The default 80% label corresponds to
    // 204.
    assertEquals(102, VerseOfTheDayConfiguration.getTransparencyValue(context));
    SeekBar textSize = screen.findViewById(R.id.textSizeSeekBar);
    // Progress 10 is the neutral point: releasing at 14 adds 4 to the drawn text size.
    assertEquals(10, textSize.getProgress());
    release(textSize, 14);
    assertEquals(defaultSize + 4, ((TextView) redraw(id).findViewById(R.id.text)).getTextSize(), 0);
    // Reopening the screen restores the bar from the stored value.
    assertEquals(14, ((SeekBar) openFromWidget().findViewById(R.id.textSizeSeekBar)).getProgress());
  }

  @Test
  public void choosingALanguageListsItsVersionsAndTheChosenVersionIsFetched() throws Exception {
    int id = Widgets.place(VerseOfTheDay.class, R.xml.widget_4x2);
    VerseOfTheDayConfiguration screen = openFromWidget();
    ((Spinner) screen.findViewById(R.id.languageSpinner)).setSelection(1);
    shadowOf(Looper.getMainLooper()).idle();
    Spinner versions = screen.findViewById(R.id.versionSpinner);
    assertEquals("Hoffnung für Alle", versions.getItemAtPosition(0));
    assertEquals(2, versions.getCount());
    versions.setSelection(1);
    shadowOf(Looper.getMainLooper()).idle();
    // Language and version are stored by display name, not by code.
    assertEquals("Deutsch", VerseOfTheDayConfiguration.getLanguage(context));
    assertEquals("Luther Bibel 1545", VerseOfTheDayConfiguration.getVersion(context));
    Verse luther = VerseHandler.getVerse("10");
    // The Luther version maps to service code "10". Unlike NIV in the widget tests, its location
    // is drawn with no version suffix.
    assertEquals("-" + luther.getVerseLocation(), ((TextView) redraw(id).findViewById(R.id.verseLocation)).getText().toString());
  }

  @Test
  public void shareGivesTheLinkToFacebookAndTheVerseToOtherApps() {
    VerseOfTheDayConfiguration screen = openFromWidget();
    screen.findViewById(R.id.shareVerseButton).performClick();
    // With no app handling ACTION_SEND of text/plain, sharing starts nothing and the screen stays
    // open.
    assertNull(shadowOf(screen).getNextStartedActivity());
    assertFalse(screen.isFinishing());

    for (String app : new String[] {"com.example.mail", "com.facebook.katana"}) {
      ResolveInfo target = new ResolveInfo();
      target.activityInfo = new ActivityInfo();
      target.activityInfo.packageName = app;
      target.activityInfo.name = app + ".Share";
      // Registers two share targets, one of them under Facebook's package name.
      shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
    }
    screen.findViewById(R.id.shareVerseButton).performClick();
    Intent chooser = shadowOf(screen).getNextStartedActivity();
    // A chooser is built around the first non-Facebook target with the full verse text. The
    // Facebook target goes into EXTRA_INITIAL_INTENTS with only the link. Each intent is pinned to
    // its package, and the screen finishes after starting the chooser.
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    Intent second = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    assertEquals("com.example.mail", first.getPackage());
    assertEquals("Jesus wept. -John 11:35 (NIV)", first.getStringExtra(Intent.EXTRA_TEXT));
    assertEquals("com.facebook.katana", second.getPackage());
    assertEquals("https://example.org/john11", second.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue(screen.isFinishing());
  }

  @Test
  public void readChapterOpensTheDaysChapterInTheBrowser() throws Exception {
    VerseOfTheDayConfiguration screen = openFromWidget();
    screen.findViewById(R.id.showChapterButton).performClick();
    Intent browse = shadowOf(screen).getNextStartedActivity();
    assertNotNull(browse);
    assertEquals(Intent.ACTION_VIEW, browse.getAction());
    String reference = VerseHandler.getVerse("NIV").getVerseLocation();
    // The chapter is the location cut at its first colon, so "John 11:35" searches "John 11",
    // encoded as "John%2011". indexOf gives -1 for a location without a colon, which would make
    // substring throw.
    Uri expected = Uri.parse("http://www.biblegateway.com/passage/?search="
        + Uri.encode(reference.substring(0, reference.indexOf(':'))) + "&version=NIV");
    assertEquals(expected, browse.getData());
  }

  @Test
  public void versionNamesMapToTheServiceCodes() {
    SharedPreferences.Editor settings = context.getSharedPreferences(VerseOfTheDayConfiguration.PREFS_NAME, Context.MODE_PRIVATE).edit();
    // With no version stored, NIV is the code.
    assertEquals("NIV", VerseOfTheDayConfiguration.getVersionCode(context));
    String[][] namesAndCodes = {{"Hoffnung für Alle", "33"}, {"Luther Bibel 1545", "10"},
        {"Nueva Versión Internacional", "42"}, {"Reina-Valera Antigua", "6"}, {"La Bible du Semeur", "32"},
        {"Louis Segond", "2"}, {"Conferenza Episcopale Italiana", "3"}, {"La Parola è Vita", "34"}, {"KJV", "KJV"}};
    for (String[] nameAndCode : namesAndCodes) {
      settings.putString("version", nameAndCode[0]).commit();
      assertEquals(nameAndCode[1], VerseOfTheDayConfiguration.getVersionCode(context));
    }
  }
}
