/*
 * Interstitial variant for the widget's "all" button. Its launch intent is pointed at
 * AllInterstitialActivity and carries the banner id and a "widget" product extra. It also supplies
 * the widget script address, a WidgetScriptProvider and the "ADW" tid.
 */
package com.appnext.appwidget;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.webview.d;

public class AllInterstitial
  extends Interstitial
{
  String bannerId = "";
  
  public AllInterstitial(Context context, String placementID, String bannerId)
  {
    super(context, placementID);
    this.bannerId = bannerId;
  }
  
  protected Intent b()
  {
    // The parent's intent is kept, and only its target component and extras change.
    Intent intent = super.b();
    intent.setComponent(new ComponentName(context, AllInterstitialActivity.class));
    intent.putExtra("banner", bannerId);
    intent.putExtra("product", "widget");
    return intent;
  }
  
  @SuppressLint({"NewApi"})
  protected String a()
  {
    return "https://widget-cdn.example/tools/SDK/Widget/v56/script.min.js";
  }
  
  protected d c()
  {
    return new WidgetScriptProvider();
  }
  
  public String getTID()
  {
    return "ADW";
  }
}
