/*
 * Interstitial variant used for widget list clicks. Its launch intent targets
 * CustomInterstitialActivity in a new, cleared task and carries the banner id and the "widget"
 * product. It also supplies the widget script address, a WidgetScriptProvider and the "ADW" tid.
 */
package com.appnext.appwidget;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.webview.d;

public class CustomInterstitial
  extends Interstitial
{
  String bannerId = "";
  
  public CustomInterstitial(Context context, String placementID, String bannerId)
  {
    super(context, placementID);
    this.bannerId = bannerId;
    // Auto play starts off; the provider's AD_CLICK branch switches it on after construction.
    setAutoPlay(false);
  }
  
  protected Intent b()
  {
    Intent intent = super.b();
    intent.setComponent(new ComponentName(context, CustomInterstitialActivity.class));
    // The activity can start from a receiver context and opens in a fresh task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
