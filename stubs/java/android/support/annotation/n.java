package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the support library's marker of a floating-point range, from a() to b(). */
@Retention(RetentionPolicy.CLASS)
public @interface n
{
  double a();
  
  double b();
}
