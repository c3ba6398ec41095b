package android.support.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the support library's marker of a colour int (ARGB). */
@Retention(RetentionPolicy.CLASS)
public @interface j {}
