package com.appnext.core;

import android.util.Log;

import java.util.Arrays;

/** Stand-in for the ad network SDK's reporter: each report is one log line under the tag "appnext". */
public class f
{
  public static void a(String tid, String vid, String placementId, String bannerId, String event, String product, String extra1, String extra2)
  {
    Log.v("appnext", "event " + event + " " + Arrays.asList(tid, vid, placementId, bannerId, product, extra1, extra2));
  }
  
  public void serverNotify(String url, String bannerId, String placementId, String tid, String message, String event)
  {
    Log.v("appnext", "notify " + event + " " + Arrays.asList(url, bannerId, placementId, tid, message));
  }
}
