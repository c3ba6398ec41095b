package android.support.v4.e.a;

import android.graphics.drawable.Drawable;

/** Stand-in for the support library's drawable helper: h gives the drawable's layout direction. */
public final class a_2
{
  public static int h(Drawable drawable)
  {
    return drawable.getLayoutDirection();
  }
}
