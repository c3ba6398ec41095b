/*
 * Checks the toggle's geometry and turn under the test theme. A Recorder canvas keeps only the
 * path bounds and the last rotation. The draw helper sets a progress and draws once into a fresh
 * Recorder, so nothing carries over between draws.
 */
package android.support.v7.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.appnext.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DrawerArrowTest
{
  /** Keeps the path drawn and the turn made. */
  private static class Recorder
    extends Canvas
  {
    RectF bounds = new RectF();
    float turn;
    
    public void drawPath(Path path, Paint paint)
    {
      // Computes bounds of the path geometry only, so the stroke width isn't included.
      path.computeBounds(bounds, true);
    }
    
    public void rotate(float degrees)
    {
      // Only the last rotation is kept, and a draw that never rotates leaves 0.
      turn = degrees;
    }
  }
  
  private static Recorder draw(DrawerArrowDrawable drawable, float progress)
  {
    Recorder canvas = new Recorder();
    drawable.setProgress(progress);
    drawable.draw(canvas);
    return canvas;
  }
  
  @Test
  public void drawsBarsThenAnArrowTurnedByItsDirection()
  {
    DrawerArrowDrawable drawable = new DrawerArrowDrawable(RuntimeEnvironment.getApplication());
    drawable.setBounds(0, 0, 24, 24);
    assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.gray), drawable.getColor());
    assertEquals(24, drawable.getIntrinsicWidth());
    // Three bars of 18 px, 5 px (stroke plus gap) apart.
    Recorder bars = draw(drawable, 0);
    assertEquals(new RectF(-9, -5, 9, 5), bars.bounds);
    // LTR with the default START direction points left, so spin gives lerp(-180, 0, 0) = -180.
    assertEquals(-180, bars.turn, 0);
    // A 16 px shaft with 6 px head bars meeting at its left end.
    Recorder arrow = draw(drawable, 1);
    assertEquals(-8, arrow.bounds.left, 0.01);
    assertEquals(7, arrow.bounds.right, 0.01);
    // The 6 px head height minus the 0.71 cut, because the outer offset ends at -maxCutForBarSize.
    assertEquals(5.29, arrow.bounds.bottom, 0.01);
    assertEquals(0, arrow.turn, 0);
    
    drawable.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    // In RTL, START points right: lerp(0, 180, 1) = 180, negated because pointing right differs
    // from verticalMirror.
    assertEquals(-180, draw(drawable, 1).turn, 0);
    drawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_LEFT);
    assertEquals(0, draw(drawable, 1).turn, 0);
  }
}
