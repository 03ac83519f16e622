package com.alrotia.biblevod;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** Does the launcher's part: binds widgets with the provider info that their xml resource gives. */
public class Widgets {

  private static int nextId = 1;

  /** Binds a new widget of the given provider, sized by its appwidget-provider resource, and returns its id. */
  public static int place(Class<? extends AppWidgetProvider> provider, int providerXml) throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    AppWidgetProviderInfo info = new AppWidgetProviderInfo();
    info.provider = new ComponentName(context, provider);
    // attribute ids in ascending order, as obtainAttributes needs them
    int[] attrs = {android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout, android.R.attr.configure};
    XmlResourceParser parser = context.getResources().getXml(providerXml);
    while (parser.next() != XmlPullParser.START_TAG) {
    }
    TypedArray values = context.getResources().obtainAttributes(parser, attrs);
    info.minWidth = values.getDimensionPixelSize(0, 0);
    info.minHeight = values.getDimensionPixelSize(1, 0);
    info.initialLayout = values.getResourceId(2, 0);
    info.configure = new ComponentName(context, values.getString(3));
    values.recycle();
    int id = nextId++;
    shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
    return id;
  }
}
