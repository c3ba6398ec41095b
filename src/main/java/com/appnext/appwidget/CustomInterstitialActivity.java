/*
 * Shows an interstitial whose ad list is reordered so that the ad whose banner id came in the
 * intent is shown first. onCreate reads the "banner" extra, and loadInterstitialAds then fetches
 * ads through the shared OfferWallApi singleton. It moves the match to index 0, serializes the
 * list to JSON and passes it to the page script in the web view. If no ad matches or the load
 * fails, the activity finishes. Back opens the home screen, and the web interface replaces the
 * app-wall action with a second interstitial.
 */
package com.appnext.appwidget;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.appnext.ads.interstitial.InterstitialActivity;
import com.appnext.core.AdsManager;
import com.appnext.core.AppnextAd;
import com.appnext.webview.WebAppInterface;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomInterstitialActivity
  extends InterstitialActivity
{
  /**
   * Stays empty until onCreate, and is compared with each loaded ad's banner id.
   */
  String bannerId = "";
  
  protected void onCreate(Bundle bundle)
  {
    // Runs before super.onCreate so bannerId is already set when the superclass setup runs; if the
    // intent has no extras bundle, getExtras() returns null and this line throws.
    this.bannerId = getIntent().getExtras().getString("banner");
    super.onCreate(bundle);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.webView != null) {
      this.webView.loadUrl("javascript:(function() { Appnext.Layout.destroy('internal'); })()");
    }
  }
  
  @Override
  protected void loadInterstitialAds()
  {
    if (this.webView != null)
    {
      this.webView.loadUrl("javascript:(function() { Appnext.Layout.destroy('internal'); })()");
      OfferWallApi.getInstance().loadAds(this, null, this.placementId, new AdsManager.AdsCallback()
      {
        @Override
        public void onSuccess(ArrayList ads)
        {
          // The loop does not break, so the last match wins: matches at indexes 1 and 4 give index
          // 4.
          int index = -1;
          for (int i = 0; i < ads.size(); i++) {
            if (((AppnextAd)ads.get(i)).getBannerID().equals(CustomInterstitialActivity.this.bannerId)) {
              index = i;
            }
          }
          if (index != -1)
          {
            // Show the selected ad first
            AppnextAd selectedAd = (AppnextAd)ads.get(index);
            // Removing and then inserting at 0 keeps the others in order: [A, B, C] with index 2
            // becomes [C, A, B].
            ads.remove(index);
            ads.add(0, selectedAd);
            String json = OfferWallApi.getInstance().toJson(ads);
            CustomInterstitialActivity.this.webView.loadUrl("javascript:(function() { Appnext.loadInterstitial(" + json + "); })()");
            // After the move, ads.get(0) is the selected ad.
            CustomInterstitialActivity.this.onAdLoaded((AppnextAd)ads.get(0), null);
            return;
          }
          // No loaded ad has the requested banner id, so the activity closes without showing
          // anything.
          CustomInterstitialActivity.this.finish();
        }
        
        @Override
        public void onFailure(String error)
        {
          CustomInterstitialActivity.this.onAdError(error);
          CustomInterstitialActivity.this.reportError(CustomInterstitialActivity.this.placementId, error, "ads error");
          CustomInterstitialActivity.this.finish();
        }
      });
    }
  }
  
  @Override
  protected JSONObject getConfig()
    throws JSONException
  {
    // JSONObject.put with null removes the key, and the second put stores the string "false", not
    // a boolean.
    return super.getConfig().put("remove_poster_on_auto_play", null).put("remove_poster_on_auto_play", "false");
  }
  
  public void onBackPressed()
  {
    if (this.webView != null) {
      this.webView.loadUrl("javascript:(function() { Appnext.Layout.destroy('internal'); })()");
    }
    // Go to the home screen instead of closing
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.HOME");
    // super.onBackPressed is never called, so this activity is not finished.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
  
  @Override
  protected WebAppInterface getWebInterface()
  {
    return new CustomWebInterface();
  }
  
  protected class CustomWebInterface
    extends InterstitialActivity.WebInterface
  {
    protected CustomWebInterface()
    {
      super();
    }
    
    @Override
    @JavascriptInterface
    public void gotoAppWall()
    {
      // The new interstitial is allowed to close on back, and this activity finishes so that only
      // the new one stays open.
      AllInterstitial interstitial = new AllInterstitial(CustomInterstitialActivity.this, "YOUR_PLACEMENT_ID", "");
      interstitial.setBackButtonCanClose(true);
      interstitial.showAd();
      CustomInterstitialActivity.this.finish();
    }
  }
}
