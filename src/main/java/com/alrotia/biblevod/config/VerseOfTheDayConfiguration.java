package com.alrotia.biblevod.config;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrotia.biblevod.R;
import com.alrotia.biblevod.VerseOfTheDayBase;
import com.alrotia.biblevod.util.ColorPickerDialog;
import com.alrotia.biblevod.verse.VerseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the widgets, also reused to share the current verse or open its chapter.
 * Every setting lives in one preferences file with no per-widget key, so a change applies to all
 * widget instances.
 */
public class VerseOfTheDayConfiguration extends Activity {
  
  public static final String TAG = "VerseOfTheDayConfiguration";
  private static final int BACKGROUND_COLOR_PICKER_DIALOG = 0;
  private static final int TEXT_COLOR_PICKER_DIALOG       = 1;
  private static final String BACKGROUND_COLOR_KEY        = "backgroundColor";
  static final String PREFS_NAME                          = "com.alrotia.biblevod.VerseOfTheDay";
  private static final String LANGUAGE_KEY                = "language";
  private static final String VERSION_KEY                 = "version";
  private static final String TEXT_COLOR_KEY              = "textColor";
  private static final String TRANSPARENCY_KEY            = "transparency";
  private static final String PREVIOUS_VERSE_LOCATION_KEY = "previousVerseLocation";
  private static final String PREVIOUS_VERSE_TEXT_KEY     = "previousVerseText";
  private static final String TEXT_SIZE_KEY               = "textSize";
  
  private int widgetId                                    = AppWidgetManager.INVALID_APPWIDGET_ID;

  /** {@inheritDoc} */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set up front so that leaving without saving reports a cancel to the widget host. Only the
    // save button replaces it with RESULT_OK.
    setResult(RESULT_CANCELED);

    // get the intent
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    // This editor is shared by the seek bar and language listeners below. Each listener commits
    // its own change immediately rather than waiting for save.
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    // find the widget id from the intent
    if (extras != null) {
      widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    // if they gave us an intent without the widget id, just bail...
    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
    }

    setContentView(R.layout.configuration);

    Button shareButton = (Button) findViewById(R.id.shareVerseButton);
    Button readChapterButton = (Button) findViewById(R.id.showChapterButton);
    
    // when configuring a newly added widget, hide the share buttons
    if (getIntent().getAction() != null && getIntent().getAction().equals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)) {
      shareButton.setVisibility(View.GONE);
      readChapterButton.setVisibility(View.GONE);
    }
    
    shareButton.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
        
        String verse = (String) getIntent().getExtras().get("Verse");
        String link = (String) getIntent().getExtras().get("Link");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        List<Intent> targetedIntents = new ArrayList<Intent>();
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
        // If no activity handles text/plain, nothing happens and the screen stays open. The check
        // also keeps the remove(0) below from failing on an empty list.
        if (!resInfo.isEmpty()){
          for (ResolveInfo resolveInfo : resInfo) {
            Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
            // This one package receives the link extra, while every other target receives the
            // verse text.
            if (resolveInfo.activityInfo.packageName.equals("com.facebook.katana"))
              targetedShareIntent.putExtra(Intent.EXTRA_TEXT, link);
            else
              targetedShareIntent.putExtra(Intent.EXTRA_TEXT, verse);
            targetedIntents.add(targetedShareIntent);
          }
          // The first targeted intent becomes the chooser's main intent, and the rest are offered
          // as extra initial choices.
          Intent chooserIntent = Intent.createChooser(targetedIntents.remove(0), "Share Verse");
          chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedIntents.toArray(new Parcelable[] {}));
          startActivity(chooserIntent);
          finish();
        }
      }
    });
    
    readChapterButton.setOnClickListener(new View.OnClickListener() {
      
      public void onClick(View v) {
       
        // The same code is used both to look up the verse and as the version parameter of the
        // passage URL.
        String version = VerseOfTheDayConfiguration.getVersionCode(VerseOfTheDayConfiguration.this);
        try {
          String verseLocation = VerseHandler.getVerse(version).getVerseLocation();
          if (verseLocation != null) {
            // Keeps only the part before the colon and escapes spaces, e.g. "John 3:16" becomes
            // "John%203".
            String location = verseLocation.split(":")[0].replace(" ", "%20");
            location = "http://www.biblegateway.com/passage/?search=" + location + "&version=" + version;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
            startActivity(intent);
            finish();
          }
        } catch (Exception e) {
          // Lookup or launch failures are only logged, and the screen stays open.
          Log.e(TAG, "" + e.getClass().getName() + ": " + e.getMessage());
        }
      }
    });
    
    Button backgroundColorButton = (Button) findViewById(R.id.backgroundColorButton);
    backgroundColorButton.setBackgroundColor(VerseOfTheDayConfiguration.getBackgroundColor(this));
    backgroundColorButton.setOnClickListener(new View.OnClickListener() {

      /** {@inheritDoc} */
      public void onClick(View view) {
        showDialog(BACKGROUND_COLOR_PICKER_DIALOG);
      }
    });
    
    SeekBar opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);
    // Stored as the raw seek bar value shown as a percent, with a default of 80.
    // getTransparencyValue converts it to the 0–255 scale.
    int progress = prefs.getInt(TRANSPARENCY_KEY, 80);
    opacitySeekBar.setProgress(progress);
    TextView seekBarValue = (TextView)findViewById(R.id.opacitySeekBarValue);
    seekBarValue.setText(Integer.toString(progress) + "%");
    opacitySeekBar
      .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        /** {@inheritDoc} */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          TextView seekBarValue = (TextView)findViewById(R.id.opacitySeekBarValue);
          seekBarValue.setText(Integer.toString(progress) + "%");
        }

        /** {@inheritDoc} */
        public void onStartTrackingTouch(SeekBar seekBar) {}

        /** {@inheritDoc} */
        public void onStopTrackingTouch(SeekBar seekBar) {
          editor.putInt(TRANSPARENCY_KEY, seekBar.getProgress());
          editor.commit();
        }
    });

    Button textColorButton = (Button) findViewById(R.id.textColorButton);
    textColorButton.setBackgroundColor(VerseOfTheDayConfiguration.getTextColor(this));
    textColorButton.setOnClickListener(new View.OnClickListener() {
      
      /** {@inheritDoc} */
      public void onClick(View view) {
        showDialog(TEXT_COLOR_PICKER_DIALOG);
      }
    });    
    
    SeekBar textSizeSeekBar = (SeekBar) findViewById(R.id.textSizeSeekBar);
    // The stored text size is an offset from the seek bar position. Position = stored + 10, so the
    // default of 0 shows as 10.
    textSizeSeekBar.setProgress(VerseOfTheDayConfiguration.getTextSize(this) + 10);
      textSizeSeekBar
      .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

        /** {@inheritDoc} */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

        /** {@inheritDoc} */
        public void onStartTrackingTouch(SeekBar seekBar) {}

        /** {@inheritDoc} */
        public void onStopTrackingTouch(SeekBar seekBar) {
          // The inverse of the +10 above, e.g. position 14 stores 4 and position 0 stores -10.
          editor.putInt(TEXT_SIZE_KEY, seekBar.getProgress() - 10);
          editor.commit();
        }
        
    });    
    
    Spinner spinner = (Spinner) findViewById(R.id.languageSpinner);    
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        this, R.array.languages_array, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    spinner.setSelection(adapter.getPosition(VerseOfTheDayConfiguration.getLanguage(this)));
    spinner
      .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        /** {@inheritDoc} */
        public void onItemSelected(AdapterView<?> adapterView, View view,
            int position, long id) {
          editor.putString(LANGUAGE_KEY, adapterView.getItemAtPosition(position).toString());
          editor.commit();
          // Each language has its own version list, so the version spinner is rebuilt whenever the
          // language changes.
          updateVersionSpinner();
        }

        /** {@inheritDoc} */
        public void onNothingSelected(AdapterView<?> adapterView) {}
    });
    
    updateVersionSpinner();
    
    // when the save button is pressed, update the widget
    findViewById(R.id.preferenceSaveButton).setOnClickListener(new View.OnClickListener() {
      
      /** {@inheritDoc} */
      public void onClick(View view) {
        final Intent intent = new Intent();
        // The widget host expects the configured widget id back in the result.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, intent);
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(VerseOfTheDayConfiguration.this);
        int[] widgetIds = {widgetId};
        // Only this widget is redrawn here. Other instances pick up the shared settings on their
        // next update.
        VerseOfTheDayBase.updateWidget(VerseOfTheDayConfiguration.this, appWidgetManager, widgetIds);
        
        // we're done here...
        finish();
      }
    });
    
  }
  
  /**
   * Rebuilds the version spinner from the list for the stored language. Any language name not
   * listed here falls back to the English list.
   */
  private void updateVersionSpinner() {
    // which version based on language is selected
    String language = VerseOfTheDayConfiguration.getLanguage(VerseOfTheDayConfiguration.this);
    int arrayResource = R.array.english_versions_array;
    if (language.equals("Deutsch"))
      arrayResource = R.array.deutsch_versions_array;
    else if (language.equals("Español"))
      arrayResource = R.array.espanol_versions_array;
    else if (language.equals("Français"))
      arrayResource = R.array.francais_versions_array;
    else if (language.equals("Italiano"))
      arrayResource = R.array.italiano_versions_array;

    // set up the version spinner
    SharedPreferences settings = getSharedPreferences(VerseOfTheDayConfiguration.PREFS_NAME, Context.MODE_PRIVATE);
    // This editor is separate from the one in onCreate. Each selection is committed right away.
    final SharedPreferences.Editor editor = settings.edit();
    Spinner spinner = (Spinner) findViewById(R.id.versionSpinner);
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
        VerseOfTheDayConfiguration.this, arrayResource, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    // If the stored version is not in the new list, getPosition finds no match.
    spinner.setSelection(adapter.getPosition(VerseOfTheDayConfiguration.getVersion(VerseOfTheDayConfiguration.this)));
    adapter.notifyDataSetChanged();
    spinner
      .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        /** {@inheritDoc} */
        public void onItemSelected(AdapterView<?> adapterView, View view,
            int position, long id) {
          editor.putString(VERSION_KEY, adapterView.getItemAtPosition(position).toString());
          editor.commit();
        }

        /** {@inheritDoc} */
        public void onNothingSelected(AdapterView<?> adapterView) {}
      });
  }

  /**
   * Gets the background color of the verse of the day.
   *
   * @param context the current activity or context object
   * @return the background color of the verse of the day
   */
  public static int getBackgroundColor(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getInt(BACKGROUND_COLOR_KEY, Color.DKGRAY);
  }

  /**
   * Gets the language to use when generating the verse of the day.
   *
   * @param context the current activity or context object
   * @return the language  of the verse of the day
   */
  public static String getLanguage(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getString(LANGUAGE_KEY, "English");
  }
  
  /**
   * Gets the location of the most recently shown verse.
   *
   * @param context the current activity or context object
   * @return the most recently shown verse location
   */
  public static String getPreviousVerseLocation(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // An empty string means no verse has been stored yet.
    return settings.getString(PREVIOUS_VERSE_LOCATION_KEY, "");
  }
  
  /**
   * Sets the location of the most recently shown verse.
   *
   * @param context the current activity or context object
   * @param location the location of the most recently shown verse
   */
  public static void setPreviousVerseLocation(Context context, String location) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(PREVIOUS_VERSE_LOCATION_KEY, location);
    editor.commit();
  }

  /**
   * Gets the actual text of the most recently shown verse.
   *
   * @param context the current activity or context object
   * @return the most recently shown verse text
   */
  public static String getPreviousVerseText(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getString(PREVIOUS_VERSE_TEXT_KEY, "");
  }
  
  /**
   * Sets the actual text of the most recently shown verse.
   *
   * @param context the current activity or context object
   * @param text the actual text of the most recently shown verse
   */
  public static void setPreviousVerseText(Context context, String text) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(PREVIOUS_VERSE_TEXT_KEY, text);
    editor.commit();
  }

  /**
   * Gets the text color of the verse of the day.
   *
   * @param context the current activity or context object
   * @return the text color of the verse of the day
   */
  public static int getTextColor(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getInt(TEXT_COLOR_KEY, Color.WHITE);
  } 
  
  /**
   * Gets the text size to use when generating the verse of the day.
   *
   * @param context the current activity or context object
   * @return the additional text size to use when generating the verse of the day
   */
  public static int getTextSize(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getInt(TEXT_SIZE_KEY, 0);
  }
  
  /**
   * Gets the actual integer value to use for transparency.
   *
   * @param context the current activity or context object
   * @return the actual integer value to use for transparency
   */
  public static int getTransparencyValue(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    int seekBarValue = settings.getInt(TRANSPARENCY_KEY, 80);
    float max = 255;
    // Scales the 0–100 percent to 0–255, truncating the result, e.g. 80 gives 204, 100 gives 255
    // and 0 gives 0.
    return (int)(seekBarValue / 100f * max);
  }  
  
  /**
   * Gets the version of the Bible to use when generating the verse of the day.
   *
   * @param context the current activity or context object
   * @return the version of the Bible to use when generating the verse of the day
   */
  public static String getVersion(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getString(VERSION_KEY, "NIV");
  }
  
  /**
   * Gets the version code of the Bible to use when generating the verse of the day.
   *
   * @param context the current activity or context object
   * @return the version code of the Bible to use when generating the verse of the day
   */
  public static String getVersionCode(Context context) {
    SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    String version = settings.getString(VERSION_KEY, "NIV");
    // Names of the non-English versions are mapped to numeric codes. Any other stored name,
    // including the default "NIV", is returned unchanged.
    if (version.equals("Hoffnung für Alle"))
      version = "33";
    else if (version.equals("Luther Bibel 1545"))
      version = "10";
    else if (version.equals("Nueva Versión Internacional"))
      version = "42";
    else if (version.equals("Reina-Valera Antigua"))
      version = "6";
    else if (version.equals("La Bible du Semeur"))
      version = "32";
    else if (version.equals("Louis Segond"))
      version = "2";
    else if (version.equals("Conferenza Episcopale Italiana"))
      version = "3";
    else if (version.equals("La Parola è Vita"))
      version = "34";
    
    return version;
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    // The dialog id tells which setting the picked color belongs to. An id matching neither case
    // commits no change.
    ColorPickerDialog.OnColorChangedListener  listener = new ColorPickerDialog.OnColorChangedListener() {
          public void colorChanged(int id, int color) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            if (id == BACKGROUND_COLOR_PICKER_DIALOG) {
              editor.putInt(BACKGROUND_COLOR_KEY, color);
              findViewById(R.id.backgroundColorButton).setBackgroundColor(color);
            }
            else if (id == TEXT_COLOR_PICKER_DIALOG) {
              editor.putInt(TEXT_COLOR_KEY, color);
              findViewById(R.id.textColorButton).setBackgroundColor(color);
            }
            editor.commit();
          }
    };
    // An unknown dialog id starts the picker at 0.
    int initialColor = 0;
    if (id == BACKGROUND_COLOR_PICKER_DIALOG)
      initialColor = VerseOfTheDayConfiguration.getBackgroundColor(this);
    else if (id == TEXT_COLOR_PICKER_DIALOG)
      initialColor = VerseOfTheDayConfiguration.getTextColor(this);
      
    return new ColorPickerDialog(this, listener, id, initialColor);
  }
}
