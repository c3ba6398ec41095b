/*
 * Full-screen ad activity opened by AllInterstitial. It loads ads through OfferWallApi for the
 * placement and hands them as JSON to the page script in webView; on failure it reports the error
 * and closes.
 */
package com.appnext.appwidget;

import android.content.Intent;
import android.os.Bundle;

import com.appnext.ads.interstitial.InterstitialActivity;
import com.appnext.core.AdsManager;

import java.util.ArrayList;

public class AllInterstitialActivity
  extends InterstitialActivity
{
  String bannerId = "";
  
  protected void onCreate(Bundle savedInstanceState)
  {
    // Read before super.onCreate so that bannerId is already set while the parent sets up.
    // getExtras() is non-null when the activity is launched through AllInterstitial, which always
    // adds extras.
    bannerId = getIntent().getExtras().getString("banner");
    super.onCreate(savedInstanceState);
  }
  
  protected void loadInterstitialAds()
  {
    // The callbacks load URLs into webView, so the request starts on the UI thread. Nothing happens
    // while webView is null.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (webView != null)
        {
          OfferWallApi.getInstance().loadAds(AllInterstitialActivity.this, null, placementId, new AdsManager.AdsCallback()
          {
            public void onSuccess(ArrayList ads)
            {
              String json = OfferWallApi.getInstance().toJson(ads);
              // The serialized list is spliced into a javascript: URL, so the page's
              // Appnext.loadAppWall receives it as a literal argument.
              AllInterstitialActivity.this.webView.loadUrl("javascript:(function() { Appnext.loadAppWall(" + json + "); })()");
            }
            
            public void onFailure(String error)
            {
              AllInterstitialActivity.this.onAdError(error);
              AllInterstitialActivity.this.reportError(placementId, error, "ads error");
              // The activity closes only after the error has been passed to onAdError and
              // reported.
              AllInterstitialActivity.this.finish();
            }
          });
        }
      }
    });
  }
  
  /**
   * super.onBackPressed is not called, so Back sends the user to the home screen and leaves this
   * activity in place instead of finishing it.
   */
  public void onBackPressed()
  {
    Intent startMain = new Intent("android.intent.action.MAIN");
    startMain.addCategory("android.intent.category.HOME");
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(startMain);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // webView is cleared of its layout only if it exists.
    if (webView != null) {
      webView.loadUrl("javascript:(function() { Appnext.Layout.destroy('internal'); })()");
    }
  }
}
