package com.appnext.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;

/**
 * Stand-in for the ad network SDK's ad loader: GETs the address getUrl builds and reads the JSON list
 * of ads it answers. The system property adnetwork.base replaces the ad network's address.
 */
public abstract class AdsManager
{
  private static final String SERVER = "https://admin.adnetwork.example";
  
  public interface AdsCallback
  {
    void onSuccess(ArrayList ads);
    
    void onFailure(String error);
  }
  
  protected abstract String getUrl(Context context, Ad ad, String placementId);
  
  protected abstract void processResult(Context context, Ad ad, AdsResult result);
  
  protected abstract boolean isAdValid(AppnextAd ad);
  
  protected abstract void onError(String placementId, String error);
  
  protected abstract void onAdsLoaded(String placementId, ArrayList ads);
  
  public void loadAds(final Context context, final Ad ad, final String placementId, final AdsCallback callback)
  {
    final Handler main = new Handler(Looper.getMainLooper());
    new Thread()
    {
      public void run()
      {
        try
        {
          String url = getUrl(context, ad, placementId).replace(" ", "%20");
          url = url.replace(SERVER, System.getProperty("adnetwork.base", SERVER));
          JSONArray list;
          try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8"))
          {
            list = new JSONArray(scanner.useDelimiter("\\A").next());
          }
          final ArrayList<AppnextAd> ads = new ArrayList<>();
          for (int i = 0; i < list.length(); i++)
          {
            AppnextAd appnextAd = new AppnextAd(list.getJSONObject(i));
            if (isAdValid(appnextAd)) {
              ads.add(appnextAd);
            }
          }
          processResult(context, ad, new AdsResult(ads));
          main.post(() -> {
            onAdsLoaded(placementId, ads);
            callback.onSuccess(ads);
          });
        }
        catch (final Exception e)
        {
          main.post(() -> {
            onError(placementId, e.toString());
            callback.onFailure(e.toString());
          });
        }
      }
    }.start();
  }
  
  protected String toJson(ArrayList ads)
  {
    JSONArray list = new JSONArray();
    for (Object ad : ads) {
      list.put(((AppnextAd)ad).toJson());
    }
    return list.toString();
  }
}
