/*
 * Maps animation progress through a table of evenly spaced sample values, interpolating linearly
 * between neighbouring samples. Inputs at or beyond 0 and 1 return exactly 0 and 1, whatever the
 * table's end values are.
 */
package interpolator;

import android.view.animation.Interpolator;

/**
 * A lookup table based interpolator.
 */
public abstract class LookupInterpolator implements Interpolator {

  public final float[] values;
  public final float step;

  public LookupInterpolator(float[] values) {
    this.values = values;
    // The spacing between samples in input units; with 5 values, step is 0.25.
    this.step = 1f / (values.length - 1);
  }

  @Override
  public final float getInterpolation(float input) {
    if (input >= 1f) {
      return 1f;
    }
    if (input <= 0f) {
      return 0f;
    }

    // min keeps leftIndex + 1 in bounds. With 5 values and input 0.6: index 2, breakpoint 0.5,
    // weight 0.4, giving values[2] + 0.4·(values[3] - values[2]).
    int leftIndex = Math.min((int) (input * (values.length - 1)), values.length - 2);
    float leftBreakpoint = leftIndex * step;
    float distanceFromLeft = input - leftBreakpoint;
    float weight = distanceFromLeft / step;
    return values[leftIndex] + weight * (values[leftIndex + 1] - values[leftIndex]);
  }
}
