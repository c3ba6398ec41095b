package com.appnext.webview;

import android.webkit.JavascriptInterface;

/** Stand-in for the ad network SDK's bridge that an interstitial page calls. */
public class WebAppInterface
{
  @JavascriptInterface
  public void gotoAppWall() {}
}
