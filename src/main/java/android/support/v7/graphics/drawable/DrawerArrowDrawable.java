/*
 * Draws the drawer toggle as one stroked path, a middle bar plus two outer bars, whose lengths,
 * offset and tilt all follow progress. The canvas is then turned so the finished arrow faces the
 * chosen direction. The constructor reads sizes and colour from the theme once. Each setter
 * invalidates, so the next draw rebuilds the path from the current fields. draw depends on
 * maxCutForBarSize, and only setBarThickness keeps that value in step with the stroke width.
 */
package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Draws three parallel bars that morph into an arrow as the progress goes from 0 to 1. Sizes and
 * colour come from the theme's DrawerArrowToggle attributes.
 */
public class DrawerArrowDrawable
  extends Drawable
{
  /**
   * These values are compared only in draw's switch, and setDirection accepts any int.
   */
  public static final int ARROW_DIRECTION_START = 2;
  public static final int ARROW_DIRECTION_LEFT = 0;
  public static final int ARROW_DIRECTION_RIGHT = 1;
  public static final int ARROW_DIRECTION_END = 3;
  /**
   * The arrow-head bars turn up to this angle, and maxCutForBarSize uses its cosine.
   */
  private static final float ARROW_HEAD_ANGLE = (float)Math.toRadians(45.0D);
  /**
   * Final, and read only by the two intrinsic size getters; no setter changes it.
   */
  private final int size;
  /**
   * Length of each of the three bars at progress 0.
   */
  private float barLength;
  /**
   * Leg of the right triangle whose hypotenuse is a head bar, not the head bar's own length.
   */
  private float arrowHeadLength;
  /**
   * Length the middle bar reaches at progress 1.
   */
  private float arrowShaftLength;
  /**
   * Space between neighbouring bars; it is added to the stroke width to place the outer bars.
   */
  private float barGap;
  
  /**
   * Starts at 0, so a new drawable shows three bars.
   */
  private float progress;
  private final Paint paint = new Paint();
  private final Path path = new Path();
  /**
   * Set only in setBarThickness, from the stroke width passed there.
   */
  private float maxCutForBarSize;
  /**
   * When true the whole canvas turns with progress; when false only a right-pointing arrow is
   * turned, by a fixed 180 degrees.
   */
  private boolean spin;
  /**
   * Flips only the sign of the spin rotation, so it has no effect while spin is off.
   */
  private boolean verticalMirror = false;
  private int direction = ARROW_DIRECTION_START;
  
  public DrawerArrowDrawable(Context context)
  {
    // Butt caps end each stroke exactly at its path end points, so drawn bar lengths match the
    // computed lengths.
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.MITER);
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setAntiAlias(true);
    // Missing attributes fall back to 0 here, or true for spinBars, so an unthemed context draws
    // nothing visible.
    TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
    setColor(typedArray.getColor(R.styleable.DrawerArrowToggle_color, 0));
    setBarThickness(typedArray.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0F));
    setSpinEnabled(typedArray.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
    // The gap is rounded to whole pixels, while the thickness keeps its fraction.
    setGapSize(Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F)));
    // size serves as both intrinsic width and height.
    size = typedArray.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
    barLength = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0F));
    arrowHeadLength = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
    // Unlike the bar and head lengths, the shaft length keeps its fraction.
    arrowShaftLength = typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
    // Recycle only after the last read, because the TypedArray can't be used afterwards.
    typedArray.recycle();
  }
  
  /**
   * Each setter invalidates only when the value actually changes.
   */
  public void setArrowHeadLength(float arrowHeadLength)
  {
    if (this.arrowHeadLength != arrowHeadLength)
    {
      this.arrowHeadLength = arrowHeadLength;
      invalidateSelf();
    }
  }
  
  public float getArrowHeadLength()
  {
    return arrowHeadLength;
  }
  
  public void setArrowShaftLength(float arrowShaftLength)
  {
    if (this.arrowShaftLength != arrowShaftLength)
    {
      this.arrowShaftLength = arrowShaftLength;
      invalidateSelf();
    }
  }
  
  public float getArrowShaftLength()
  {
    return arrowShaftLength;
  }
  
  public float getBarLength()
  {
    return barLength;
  }
  
  public void setBarLength(float barLength)
  {
    if (this.barLength != barLength)
    {
      this.barLength = barLength;
      invalidateSelf();
    }
  }
  
  public void setColor(@ColorInt int color)
  {
    if (color != paint.getColor())
    {
      paint.setColor(color);
      invalidateSelf();
    }
  }
  
  @ColorInt
  public int getColor()
  {
    return paint.getColor();
  }
  
  public void setBarThickness(float thickness)
  {
    // The check compares against the paint itself, so a width already set through getPaint() skips
    // the maxCutForBarSize update here.
    if (paint.getStrokeWidth() != thickness)
    {
      paint.setStrokeWidth(thickness);
      // maxCutForBarSize is half the stroke projected at 45 degrees. For example, thickness 4 gives
      // ≈ 1.414. It trims the middle bar and pulls the head bars together.
      maxCutForBarSize = (float)((thickness / 2.0F) * Math.cos(ARROW_HEAD_ANGLE));
      invalidateSelf();
    }
  }
  
  public float getBarThickness()
  {
    return paint.getStrokeWidth();
  }
  
  public float getGapSize()
  {
    return barGap;
  }
  
  public void setGapSize(float gapSize)
  {
    if (gapSize != this.barGap)
    {
      this.barGap = gapSize;
      invalidateSelf();
    }
  }
  
  /**
   * LEFT and RIGHT fix the arrow direction. For END and any other value, including the initial
   * START, the direction follows the drawable's layout direction.
   */
  public void setDirection(int direction)
  {
    if (direction != this.direction)
    {
      this.direction = direction;
      invalidateSelf();
    }
  }
  
  public boolean isSpinEnabled()
  {
    return spin;
  }
  
  public void setSpinEnabled(boolean spinBars)
  {
    if (this.spin != spinBars)
    {
      this.spin = spinBars;
      invalidateSelf();
    }
  }
  
  public int getDirection()
  {
    return direction;
  }
  
  public void setVerticalMirror(boolean flipped)
  {
    if (this.verticalMirror != flipped)
    {
      this.verticalMirror = flipped;
      invalidateSelf();
    }
  }
  
  public void draw(Canvas canvas)
  {
    Rect bounds = getBounds();
    boolean arrowPointingRight;
    switch (direction)
    {

      case ARROW_DIRECTION_LEFT:
        arrowPointingRight = false;
        break;
      case ARROW_DIRECTION_RIGHT:
        arrowPointingRight = true;
        break;
      case ARROW_DIRECTION_END:
        // END points right in a left-to-right layout, while START, through the default branch,
        // points right only in right-to-left.
        arrowPointingRight = DrawableCompat.getLayoutDirection(this)==View.LAYOUT_DIRECTION_LTR;
        break;
      default:
        arrowPointingRight=DrawableCompat.getLayoutDirection(this)==View.LAYOUT_DIRECTION_RTL;
    }

    // The head bar is the hypotenuse over arrowHeadLength. For example, 6 gives ≈ 8.49.
    float arrowHeadBarLength = (float)Math.sqrt(arrowHeadLength*arrowHeadLength*2);
    // Every length and angle below is interpolated linearly by the progress.
    float outerBarLength = lerp(barLength, arrowHeadBarLength, progress);
    float middleBarLength = lerp(barLength, arrowShaftLength, progress);
    // The cut is rounded to whole pixels. With thickness 2 it reaches round(0.707) = 1 at progress
    // 1.
    float middleBarCut = Math.round(lerp(0.0F, maxCutForBarSize, progress));
    float rotation = lerp(0.0F, ARROW_HEAD_ANGLE, progress);
    // The path itself points left. A right-pointing arrow turns from 0 to 180 and a left-pointing
    // one from -180 to 0, so both end facing the right way. At progress 0 the half turn leaves the
    // symmetric bars looking unchanged.
    float canvasRotate = lerp(arrowPointingRight ? 0.0F : -180.0F, arrowPointingRight ? 180.0F : 0.0F, progress);
    // These are the x and y extents of a tilted head bar, rounded to whole pixels.
    float outerBarWidth = Math.round(outerBarLength*Math.cos(rotation));
    float outerBarHeight = Math.round(outerBarLength * Math.sin(rotation));
    // At progress 0 the outer bars sit a stroke plus a gap from centre. At 1 they end at
    // -maxCutForBarSize, so their ends overlap the shaft.
    float outerBarOffset = paint.getStrokeWidth() + barGap;
    // rewind empties the path left from the previous draw before it is rebuilt.
    path.rewind();
    // With stroke 2 and gap 3 the offset is 5 at progress 0, about 2.15 at 0.5 and -0.71 at 1.
    outerBarOffset = lerp(outerBarOffset, -maxCutForBarSize, progress);
    // The path is centred horizontally on x = 0, matching the translate to centerX below.
    float barStart = -middleBarLength / 2.0F;
    // The middle bar is trimmed by middleBarCut at both ends. A shaft of 16 with cut 1 spans -7 to
    // 7.
    path.moveTo((middleBarCut + barStart), 0.0F);
    path.rLineTo(middleBarLength - middleBarCut * 2.0F, 0.0F);
    // Both outer bars start at the middle bar's left end, one going down and its mirror going up,
    // which puts the arrow head on the left.
    path.moveTo(barStart, outerBarOffset);
    path.rLineTo(outerBarWidth, outerBarHeight);
    path.moveTo(barStart, -outerBarOffset);
    path.rLineTo(outerBarWidth, -outerBarHeight);
    path.close();
    // save and restore bracket the translate and rotate, so the caller's canvas is left as it was.
    canvas.save();
    float barThickness = paint.getStrokeWidth();
    // Center the bars vertically, snapped to whole pixels
    float freeHeight = bounds.height() -3.0F * barThickness - barGap * 2.0F;
    // The free height is split with integer division before doubling. For example, height 24,
    // stroke 2 and gap 3 give (12 / 4) * 2 + 3 + 3 = 12.
    canvas.translate(bounds.centerX(), (float)((((int)freeHeight/4)*2.0F)+(barThickness*1.5+barGap)));
    if (spin)
    {
      // With spin on, the sign flips when exactly one of pointing-right and verticalMirror is
      // true. Without spin, only a right-pointing arrow is turned.
      canvas.rotate((arrowPointingRight ^ verticalMirror ? -1 : 1) * canvasRotate);
    }
    else if (arrowPointingRight)
    {
      canvas.rotate(180.0F);
    }
    canvas.drawPath(path, paint);
    canvas.restore();
  }
  
  public void setAlpha(int alpha)
  {
    if (alpha != paint.getAlpha())
    {
      paint.setAlpha(alpha);
      invalidateSelf();
    }
  }
  
  public void setColorFilter(ColorFilter colorFilter)
  {
    // Always invalidates, even when the same filter is passed again.
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }
  
  public int getIntrinsicHeight()
  {
    return size;
  }
  
  public int getIntrinsicWidth()
  {
    return size;
  }
  
  public int getOpacity()
  {
    // Reported as translucent whatever the colour or alpha.
    return PixelFormat.TRANSLUCENT;
  }
  
  @FloatRange(from=0.0D, to=1.0D)
  public float getProgress()
  {
    return progress;
  }
  
  /**
   * Progress runs from 0 (three bars) to 1 (full arrow).
   */
  public void setProgress(@FloatRange(from=0.0D, to=1.0D) float progress)
  {
    // The range is only annotated. lerp doesn't clamp, so values outside 0 to 1 extrapolate
    // lengths and angles.
    if (this.progress != progress)
    {
      this.progress = progress;
      invalidateSelf();
    }
  }
  
  public final Paint getPaint()
  {
    // Returns the live paint. Changes made on it show at the next draw but skip invalidation and
    // the maxCutForBarSize update.
    return paint;
  }
  
  /**
   * Linear interpolation. For example, lerp(10, 20, 0.25) = 12.5.
   */
  private static float lerp(float from, float to, float fraction)
  {
    return (to - from) * fraction + from;
  }
  
  /**
   * A source-retained marker with no members, which doesn't restrict setDirection's argument.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ArrowDirection {}
}
