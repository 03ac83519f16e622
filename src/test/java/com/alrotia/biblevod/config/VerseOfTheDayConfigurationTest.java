package com.alrotia.biblevod.config;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.alrotia.biblevod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
