/*
 * Builds its whole view in code when the dialog is first shown: a preview strip, three seek bars
 * and an OK button, stacked vertically. The bars array is filled in onCreate and read by color(),
 * so color() must not run before onCreate. The preview listener and the OK click both work the
 * color out from the current bar positions instead of keeping it in a field.
 */
package com.alrotia.biblevod.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Lets the user pick an opaque color with red, green and blue seek bars and a preview. OK reports
 * the color to the listener, under the id the dialog was opened with; Back reports nothing.
 */
public class ColorPickerDialog extends Dialog {

  public interface OnColorChangedListener {
    void colorChanged(int id, int color);
  }

  private final OnColorChangedListener listener;
  private final int id;
  private final int initialColor;
  /**
   * Red, green and blue bars, in that order. The index matches both the start array and the
   * argument order of Color.rgb.
   */
  private final SeekBar[] bars = new SeekBar[3];

  public ColorPickerDialog(Context context, OnColorChangedListener listener, int id, int initialColor) {
    super(context);
    this.listener = listener;
    this.id = id;
    this.initialColor = initialColor;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Color");
    Context context = getContext();
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);

    final View preview = new View(context);
    // The height of 100 is in raw pixels, since LayoutParams takes pixel sizes.
    layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
    // One listener serves all three bars and ignores which bar moved, rebuilding the full color so
    // that any change repaints the preview.
    SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(color());
      }

      public void onStartTrackingTouch(SeekBar seekBar) {}

      public void onStopTrackingTouch(SeekBar seekBar) {}
    };
    // Only the RGB channels are read, so any alpha in initialColor is dropped: 0x80FF0000 starts
    // the bars at 255, 0, 0, and the result is the opaque 0xFFFF0000.
    int[] start = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
    for (int i = 0; i < bars.length; i++) {
      bars[i] = new SeekBar(context);
      bars[i].setMax(255);
      // Progress is set before the listener is attached, so no change callback fires while later
      // bars are still null, which color() would dereference.
      bars[i].setProgress(start[i]);
      bars[i].setOnSeekBarChangeListener(onChange);
      layout.addView(bars[i]);
    }
    // The first paint is needed because no change callback has fired during setup.
    preview.setBackgroundColor(color());

    Button ok = new Button(context);
    ok.setText("OK");
    ok.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // Passing the id back lets one listener serve several callers, such as separate color
        // buttons.
        listener.colorChanged(id, color());
        dismiss();
      }
    });
    layout.addView(ok);
    setContentView(layout);
  }

  /** The opaque color that the seek bars give. */
  private int color() {
    return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
  }
}
