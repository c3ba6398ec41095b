/*
 * Builds the ad request URL for AdsManager loads, as a lazily created singleton shared by the
 * widget list and the interstitial. isAdValid accepts every ad. processResult, onError and
 * onAdsLoaded do nothing. Callers therefore get their results only through the AdsCallback they
 * pass to loadAds. toJson only exposes the superclass serialization to classes in this package.
 */
package com.appnext.appwidget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.appnext.core.Ad;
import com.appnext.core.AdsManager;
import com.appnext.core.AdsResult;
import com.appnext.core.AppnextAd;
import com.appnext.core.CoreUtils;

import java.util.ArrayList;
import java.util.Random;

public class OfferWallApi
  extends AdsManager
{
  private static OfferWallApi instance;
  
  public static OfferWallApi getInstance()
  {
    // Created on the first call and reused after that.
    if (instance == null) {
      instance = new OfferWallApi();
    }
    return instance;
  }
  
  @Override
  protected String getUrl(Context context, Ad ad, String placementId)
  {
    // With a null ad, the category and postback parameters are empty. Categories are URI-encoded
    // so their commas and ampersands stay inside one parameter, and rnd gives each request a
    // different URL.
    return "https://admin.adnetwork.example/offerWallApi.aspx?ext=t&pimp=1&cnt=30&vs=1&type=json&id=" + placementId + "&cat=" + (ad == null ? "" : Uri.encode(ad.getCategories())) + "&pbk=" + (ad == null ? "" : ad.getPostback()) + "&did=" + CoreUtils.getDeviceId(context) + "&vid=" + "1.4" + "&tid=" + "ADW" + "&devn=" + CoreUtils.getDeviceName() + "&dosv=" + Build.VERSION.SDK_INT + "&packageId=" + context.getPackageName() + "&rnd=" + new Random().nextInt();
  }
  
  @Override
  protected void processResult(Context context, Ad ad, AdsResult result) {}
  
  @Override
  protected boolean isAdValid(AppnextAd ad)
  {
    return true;
  }
  
  @Override
  protected void onError(String placementId, String error) {}
  
  @Override
  protected void onAdsLoaded(String placementId, ArrayList ads) {}
  
  @Override
  protected String toJson(ArrayList ads)
  {
    return super.toJson(ads);
  }
}
