package android.support.v7.graphics.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.appcompat.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Draws three parallel bars that morph into an arrow as the progress o goes from 0 to 1. Sizes and
 * colour come from the theme's DrawerArrowToggle attributes.
 */
public class DrawerArrowDrawable
  extends Drawable
{
  public static final int c = 2;
  public static final int a = 0;
  public static final int b_3 = 1;
  public static final int d = 3;
  /**
   * The arrow-head bars turn up to this angle, and p uses its cosine.
   */
  private static final float f = (float)Math.toRadians(45.0D);
  private final int m;
  private float h;
  private float g;
  private float i;
  private float j;
  
  private float o;
  private final Paint e = new Paint();
  private final Path l_2 = new Path();
  private float p;
  private boolean k_2;
  private boolean n = false;
  private int q = 2;
  
  public DrawerArrowDrawable(Context c)
  {
    e.setStyle(Paint.Style.STROKE);
    e.setStrokeJoin(Paint.Join.MITER);
    e.setStrokeCap(Paint.Cap.BUTT);
    e.setAntiAlias(true);
    // Missing attributes fall back to 0 here, or true for spinBars, so an unthemed context draws
    // nothing visible.
    TypedArray typedArray = c.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
    a(typedArray.getColor(R.styleable.DrawerArrowToggle_color, 0));
    e(typedArray.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0F));
    a(typedArray.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true));
    f(Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0F)));
    // m serves as both intrinsic width and height.
    m = typedArray.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
    h = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0F));
    g = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0F));
    i = typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0F);
    typedArray.recycle();
  }
  
  /**
   * Each setter invalidates only when the value actually changes.
   */
  public void b(float arrowHeadLength)
  {
    if (this.g != arrowHeadLength)
    {
      this.g = arrowHeadLength;
      invalidateSelf();
    }
  }
  
  public float b()
  {
    return g;
  }
  
  public void c(float arrowShaftLength)
  {
    if (this.i != arrowShaftLength)
    {
      this.i = arrowShaftLength;
      invalidateSelf();
    }
  }
  
  public float c()
  {
    return i;
  }
  
  public float d()
  {
    return h;
  }
  
  public void d(float barLength)
  {
    if (this.h != barLength)
    {
      this.h = barLength;
      invalidateSelf();
    }
  }
  
  public void a(@ColorInt int color)
  {
    if (color != e.getColor())
    {
      e.setColor(color);
      invalidateSelf();
    }
  }
  
  @ColorInt
  public int e()
  {
    return e.getColor();
  }
  
  public void e(float thickness)
  {
    if (e.getStrokeWidth() != thickness)
    {
      e.setStrokeWidth(thickness);
      // p is half the stroke projected at 45 degrees. For example, thickness 4 gives p ≈ 1.414. It
      // trims the middle bar and pulls the head bars together.
      p = ((float)((thickness / 2.0F) * Math.cos(f)));
      invalidateSelf();
    }
  }
  
  public float f()
  {
    return e.getStrokeWidth();
  }
  
  public float g()
  {
    return j;
  }
  
  public void f(float gapSize)
  {
    if (gapSize != this.j)
    {
      this.j = gapSize;
      invalidateSelf();
    }
  }
  
  /**
   * Values 0 and 1 fix the arrow direction. For 3 and any other value, including the initial 2,
   * the direction follows what h(this) returns.
   */
  public void b(int direction)
  {
    if (direction != this.q)
    {
      this.q = direction;
      invalidateSelf();
    }
  }
  
  public boolean h()
  {
    return k_2;
  }
  
  public void a(boolean spinBars)
  {
    if (this.k_2 != spinBars)
    {
      this.k_2 = spinBars;
      invalidateSelf();
    }
  }
  
  public int i()
  {
    return q;
  }
  
  public void b(boolean flipped)
  {
    if (this.n != flipped)
    {
      this.n = flipped;
      invalidateSelf();
    }
  }
  
  public void draw(Canvas canvas)
  {
    Rect bounds = getBounds();
    boolean arrowPointingRight;
    switch (q)
    {

      case a:
        arrowPointingRight = false;
        break;
      case b_3:
        arrowPointingRight = true;
        break;
      case d:
        arrowPointingRight = DrawableCompat.getLayoutDirection(this)==0;
        break;
      default:
        arrowPointingRight=DrawableCompat.getLayoutDirection(this)==1;
    }

    // The head bar is the hypotenuse over g. For example, g = 6 gives ≈ 8.49.
    float arrowHeadBarLength = (float)Math.sqrt(g*g*2);
    // Every length and angle below is interpolated linearly by the progress o.
    float firstBarLength = a(h, arrowHeadBarLength, o);
    float lastBarLength = a(h, i, o);
    float middleBarLength = Math.round(a(0.0F, p, o));
    float rotation = a(0.0F, f, o);
    float canvasRotate = a(arrowPointingRight ? 0.0F : -180.0F, arrowPointingRight ? 180.0F : 0.0F, o);
    // These are the x and y extents of a tilted head bar, rounded to whole pixels.
    float topBottomBarOffset = Math.round(firstBarLength*Math.cos(rotation));
    float arrowAppearedWidth = Math.round(firstBarLength * Math.sin(rotation));
    // At o = 0 the outer bars sit a stroke plus a gap from centre. At o = 1 they end at -p, so
    // their ends overlap the shaft.
    float arrowAnimatedHeight = e.getStrokeWidth() + j;
    float barThickness = -p;
    l_2.rewind();
    arrowAnimatedHeight = a(arrowAnimatedHeight, barThickness, o);
    // The path is centred horizontally on x = 0, matching the translate to centerX below.
    barThickness= -lastBarLength / 2.0F;
    l_2.moveTo((middleBarLength + barThickness), 0.0F);
    l_2.rLineTo(lastBarLength - middleBarLength * 2.0F, 0.0F);
    l_2.moveTo(barThickness, arrowAnimatedHeight);
    l_2.rLineTo(topBottomBarOffset, arrowAppearedWidth);
    l_2.moveTo(barThickness, -arrowAnimatedHeight);
    l_2.rLineTo(topBottomBarOffset, -arrowAppearedWidth);
    l_2.close();
    canvas.save();
    barThickness = e.getStrokeWidth();
    // Center the bars vertically, snapped to whole pixels
    arrowAnimatedHeight = (float)(bounds.height() -3.0F * barThickness - j * 2.0F);
    arrowHeadBarLength = 2.0F;
    // The free height is split with integer division before doubling. For example, height 24,
    // stroke 2 and gap 3 give (12 / 4) * 2 + 3 + 3 = 12.
    canvas.translate(bounds.centerX(), (float)((float)(((int)arrowAnimatedHeight/4)*arrowHeadBarLength)+(barThickness*1.5+j)));
    if (k_2)
    {
      // With spin on, the sign flips when exactly one of pointing-right and n is true. Without
      // spin, only a right-pointing arrow is turned.
      canvas.rotate((arrowPointingRight ^ n ? -1 : 1) * canvasRotate);
    }
    else if (arrowPointingRight)
    {
      canvas.rotate(180.0F);
    }
    canvas.drawPath(l_2, e);
    canvas.restore();
  }
  
  public void setAlpha(int alpha)
  {
    if (alpha != e.getAlpha())
    {
      e.setAlpha(alpha);
      invalidateSelf();
    }
  }
  
  public void setColorFilter(ColorFilter colorFilter)
  {
    e.setColorFilter(colorFilter);
    invalidateSelf();
  }
  
  public int getIntrinsicHeight()
  {
    return m;
  }
  
  public int getIntrinsicWidth()
  {
    return m;
  }
  
  // PixelFormat.TRANSLUCENT
  public int getOpacity()
  {
    return -3;
  }
  
  @FloatRange(from=0.0D, to=1.0D)
  public float j()
  {
    return o;
  }
  
  /**
   * Progress runs from 0 (three bars) to 1 (full arrow).
   */
  public void g(@FloatRange(from=0.0D, to=1.0D) float progress)
  {
    if (this.o != progress)
    {
      this.o = progress;
      invalidateSelf();
    }
  }
  
  public final Paint k()
  {
    return e;
  }
  
  /**
   * Linear interpolation. For example, a(10, 20, 0.25) = 12.5.
   */
  private static float a(float from, float to, float fraction)
  {
    return (to - from) * fraction + from;
  }
  
  @Retention(RetentionPolicy.SOURCE)
  public @interface a_2 {}
}
