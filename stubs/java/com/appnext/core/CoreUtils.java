package com.appnext.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Stand-in for the ad network SDK's helpers that the widget's requests and reports use. */
public class CoreUtils
{
  public static String getDeviceId(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
  
  public static String getDeviceName()
  {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }
  
  public static String buildUrl(String host, String path)
  {
    return "https://" + host + "/" + path;
  }
}
