package com.appnext.ads.interstitial;

import android.content.Context;
import android.content.Intent;

import com.appnext.core.Ad;
import com.appnext.webview.d;

/** Stand-in for the ad network SDK's interstitial: showAd starts the activity that b() names. */
public abstract class Interstitial
  extends Ad
{
  private boolean autoPlay = true;
  private boolean backButtonCanClose = false;
  
  public Interstitial(Context context, String placementID)
  {
    super(context, placementID);
  }
  
  public void setAutoPlay(boolean autoPlay)
  {
    this.autoPlay = autoPlay;
  }
  
  public void setBackButtonCanClose(boolean backButtonCanClose)
  {
    this.backButtonCanClose = backButtonCanClose;
  }
  
  public void showAd()
  {
    context.startActivity(b());
  }
  
  protected Intent b()
  {
    Intent intent = new Intent(context, InterstitialActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("id", placementID);
    intent.putExtra("auto_play", autoPlay);
    intent.putExtra("can_close", backButtonCanClose);
    intent.putExtra("page", c().a(a()));
    return intent;
  }
  
  protected abstract String a();
  
  protected abstract d c();
}
