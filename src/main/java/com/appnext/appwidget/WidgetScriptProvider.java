/*
 * Returns an HTML page whose head only loads the given script URL, inserted as is, with an empty
 * body.
 */
package com.appnext.appwidget;

import com.appnext.webview.d;

/**
 * Makes the widget's interstitial page: an empty page that loads the widget script.
 */
public class WidgetScriptProvider
  implements d
{
  public String a(String scriptUrl)
  {
    return "<html><head><script src=\"" + scriptUrl + "\"></script></head><body></body></html>";
  }
}
