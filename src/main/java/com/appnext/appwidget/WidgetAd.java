/*
 * An Ad that only carries the placement and categories of a widget request. It never reports
 * itself loaded, and its load and show do nothing. Its tid and vid values match the constants in
 * the OfferWallApi URL.
 */
package com.appnext.appwidget;

import android.content.Context;

import com.appnext.core.Ad;

public class WidgetAd
  extends Ad
{
  public WidgetAd(Context context)
  {
    super(context, "YOUR_PLACEMENT_ID");
  }
  
  public boolean isAdLoaded()
  {
    return false;
  }
  
  public void loadAd() {}
  
  public void showAd() {}
  
  public String getTID()
  {
    return "ADW";
  }
  
  public String getVID()
  {
    return "1.4";
  }
}
