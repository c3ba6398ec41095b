package com.appnext.ads.interstitial;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.appnext.core.AppnextActivity;
import com.appnext.core.AppnextAd;
import com.appnext.webview.WebAppInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad network SDK's interstitial activity: a WebView with the page that the intent
 * carries, its config and web interface; the subclass then loads the ads into it.
 */
public abstract class InterstitialActivity
  extends AppnextActivity
{
  protected WebView webView;
  protected String placementId;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    placementId = getIntent().getStringExtra("id");
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(getWebInterface(), "AppnextWebInterface");
    setContentView(webView);
    webView.loadDataWithBaseURL(null, getIntent().getStringExtra("page"), "text/html", "UTF-8", null);
    try
    {
      webView.loadUrl("javascript:(function() { Appnext.setConfig(" + getConfig() + "); })()");
    }
    catch (JSONException e)
    {
      onAdError(e.toString());
    }
    loadInterstitialAds();
  }
  
  protected abstract void loadInterstitialAds();
  
  protected JSONObject getConfig()
    throws JSONException
  {
    return new JSONObject().put("auto_play", String.valueOf(getIntent().getBooleanExtra("auto_play", true))).put("can_close", String.valueOf(getIntent().getBooleanExtra("can_close", false)));
  }
  
  protected WebAppInterface getWebInterface()
  {
    return new WebInterface();
  }
  
  protected void onAdError(String error)
  {
    Log.v("appnext", "ad error " + error);
  }
  
  protected void onAdLoaded(AppnextAd ad, String mode)
  {
    Log.v("appnext", "impression " + ad.getBannerID() + " " + placementId);
  }
  
  protected void reportError(String placementId, String error, String where)
  {
    Log.v("appnext", "error " + where + " " + placementId + " " + error);
  }
  
  protected class WebInterface
    extends WebAppInterface
  {
    protected WebInterface() {}
  }
}
