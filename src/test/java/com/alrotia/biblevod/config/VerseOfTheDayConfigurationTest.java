package com.alrotia.biblevod.config;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.alrotia.biblevod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerseOfTheDayConfigurationTest {

  @Test
  public void configuringANewWidgetHidesShareAndChapter() {
    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
    VerseOfTheDayConfiguration screen = Robolectric.buildActivity(VerseOfTheDayConfiguration.class, intent).setup().get();
    assertEquals(View.GONE, screen.findViewById(R.id.shareVerseButton).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.showChapterButton).getVisibility());
  }

  @Test
  public void opacityPercentScalesTo255AndVersionNamesMapToTheServiceCodes() {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences.Editor settings = context.getSharedPreferences(VerseOfTheDayConfiguration.PREFS_NAME, 0).edit();
    assertEquals(204, VerseOfTheDayConfiguration.getTransparencyValue(context));
    settings.putInt("transparency", 50).commit();
    assertEquals(127, VerseOfTheDayConfiguration.getTransparencyValue(context));
    settings.putInt("transparency", 100).commit();
    assertEquals(255, VerseOfTheDayConfiguration.getTransparencyValue(context));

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
