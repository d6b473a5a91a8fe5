/*
 * Holds the paints, a path and the colour values used to draw a shadow. setShadowColor derives
 * three alpha variants of one base colour (68, 20 and 0 out of 255) and sets the fill paint to the
 * ambient one. The constructor applies black. The static colour arrays and gradient stop positions
 * are shared by all instances.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.ColorUtils;

/**
 * Holds the paints and gradient stops used to draw a shadow.
 */
public final class ShadowPainter {

  public static final int[] ambientColors = new int[3];
  public static final float[] ambientPositions = new float[] {0.0f, .5f, 1f};

  public static final int[] spotColors = new int[4];
  /**
   * The first two spot stops share position 0, so the four spot colours span only three distinct
   * positions.
   */
  public static final float[] spotPositions = new float[] {0.0f, 0.0f, .5f, 1f};

  public final Paint fillPaint;
  public final Paint spotPaint;
  public final Paint blurPaint;
  public final Paint pathPaint;

  public final Path path = new Path();

  public ShadowPainter() {
    pathPaint = new Paint();
    fillPaint = new Paint();
    // setShadowColor writes to fillPaint, so fillPaint must be created before this call.
    setShadowColor(Color.BLACK);
    pathPaint.setColor(Color.TRANSPARENT);

    blurPaint = new Paint(Paint.DITHER_FLAG);
    blurPaint.setStyle(Paint.Style.FILL);
    // The copy takes blurPaint's dither flag and fill style as they are now; later changes to
    // blurPaint do not carry over.
    spotPaint = new Paint(blurPaint);
  }

  public final void setShadowColor(int color) {
    this.ambientColor = ColorUtils.setAlphaComponent(color, 68);
    this.penumbraColor = ColorUtils.setAlphaComponent(color, 20);
    this.umbraColor = ColorUtils.setAlphaComponent(color, 0);

    fillPaint.setColor(ambientColor);
  }

  /** The shadow color with alpha 68. */
  public int ambientColor;
  /** The shadow color with alpha 20. */
  public int penumbraColor;
  /** The shadow color with alpha 0. */
  public int umbraColor;
}
