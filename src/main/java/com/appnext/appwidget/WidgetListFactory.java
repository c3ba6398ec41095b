/*
 * Supplies the rows of one widget list from ads fetched through OfferWallApi. The binding intent
 * gives the widget id and a category: "popular", "games" or "utilities". loadAds requests ads with
 * that category's keyword list and keeps those with a video URL and a matching category. It then
 * shows the list or its error text through partial widget updates and prefetches images on
 * background threads. getViewAt builds each row and attaches fill-in intents to
 * TransparentActivity for details, play and install. Images are kept in a static cache, and
 * loadBitmap is synchronized on the class.
 */
package com.appnext.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.appnext.core.AdsManager;
import com.appnext.core.AppnextAd;
import com.appnext.resources.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class WidgetListFactory
  implements RemoteViewsService.RemoteViewsFactory
{
  /**
   * Shared by all instances, but each constructor assigns a new map, so images cached by earlier
   * factories are dropped for everyone.
   */
  private static HashMap<String, Bitmap> bitmapCache;
  /**
   * These are comma-separated names, matched as substrings by matchesCategory.
   */
  private static String gamesCategories = "Games,Action,Adventure,Arcade,Board,Card,Casino,Casual,Puzzle,Racing,Role Playing,Simulation,Sports,Strategy,Trivia,Brain Games";
  private static String utilitiesCategories = "Books & Reference,Business,Comics,Communications,Education,Entertainment,Finance,Health & Fitness,Libraries & Demo,Lifestyle,Live Wallpapaer,Media & Video,Medical,Music & Audio,News & Magazines,Personalization,Photography,Productivity,Shopping,Social,Sports,Tools,Transportation,Travel & Local,Weather,Widgets,Educational,Music,Word,Creativity,Education";
  private int appWidgetId;
  private ArrayList<AppnextAd> ads = new ArrayList<>();
  String category;
  private Context context;
  /**
   * True while a request is in flight, so onDataSetChanged does not start a second one.
   */
  private boolean loading = false;
  
  public WidgetListFactory(Context context, Intent intent)
  {
    this.context = context;
    // Becomes INVALID_APPWIDGET_ID when the extra is missing.
    this.appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
    // May be null. loadAds checks for null, but getCategoryKeywords and both callbacks call equals
    // on it, so it must be set before a request returns.
    this.category = intent.getStringExtra("category");
    bitmapCache = new HashMap<>();
  }
  
  public void onCreate()
  {
    loadAds();
  }
  
  private String getCategoryKeywords(String categoryName)
  {
    // The argument is not read; the field decides. "popular" and any unknown category give empty
    // keywords.
    if (this.category.equals("popular")) {
      return "";
    }
    if (this.category.equals("games")) {
      return gamesCategories;
    }
    if (this.category.equals("utilities")) {
      return utilitiesCategories;
    }
    return "";
  }
  
  private boolean matchesCategory(AppnextAd ad, String keywords)
  {
    // Empty keywords split to one empty string, and every string contains "", so with "popular"
    // every ad matches. Matching uses substrings, so "Word" also matches "Words".
    String[] keywordList = keywords.split(",");
    for (int i = 0; i < keywordList.length; i++) {
      if (ad.getCategories().contains(keywordList[i])) {
        return true;
      }
    }
    return false;
  }
  
  public void onDataSetChanged()
  {
    // Reloads only when the list is empty and no request is pending; a list that already has ads
    // is never refreshed here.
    if ((getCount() == 0) && (!this.loading)) {
      loadAds();
    }
  }
  
  private void loadAds()
  {
    // For "popular" no categories are set, so the request URL sends an empty cat.
    WidgetAd widgetAd = new WidgetAd(this.context);
    if ((this.category != null) && (this.category.equals("games"))) {
      widgetAd.setCategories(gamesCategories);
    }
    if ((this.category != null) && (this.category.equals("utilities"))) {
      widgetAd.setCategories(utilitiesCategories);
    }
    // Set before the asynchronous call, and cleared in both callbacks so that a later
    // onDataSetChanged can retry.
    this.loading = true;
    OfferWallApi.getInstance().loadAds(this.context, widgetAd, "YOUR_PLACEMENT_ID", new AdsManager.AdsCallback()
    {
      @Override
      public void onFailure(String error)
      {
        WidgetListFactory.this.loading = false;
        AppnextAppWidgetProvider.reportEvent("Api_error");
        // The list is hidden and its error view with a retry text is shown.
        RemoteViews views = new RemoteViews(WidgetListFactory.this.context.getPackageName(), R.layout.appnext_appwidget);
        if (WidgetListFactory.this.category.equals("popular"))
        {
          views.setViewVisibility(R.id.list_popular, View.GONE);
          views.setViewVisibility(R.id.list_popular_error, View.VISIBLE);
          views.setTextViewText(R.id.popular_error_text, "No internet connection\nTap to retry.");
        }
        else if (WidgetListFactory.this.category.equals("games"))
        {
          views.setViewVisibility(R.id.list_games, View.GONE);
          views.setViewVisibility(R.id.list_games_error, View.VISIBLE);
          views.setTextViewText(R.id.games_error_text, "No internet connection\nTap to retry.");
        }
        else if (WidgetListFactory.this.category.equals("utilities"))
        {
          views.setViewVisibility(R.id.list_utilities, View.GONE);
          views.setViewVisibility(R.id.list_utilities_error, View.VISIBLE);
          views.setTextViewText(R.id.utilities_error_text, "No internet connection\nTap to retry.");
        }
        // A partial update applies only these visibility and text changes and leaves the rest of
        // the widget as it was.
        AppWidgetManager.getInstance(WidgetListFactory.this.context).partiallyUpdateAppWidget(WidgetListFactory.this.appWidgetId, views);
      }
      
      @Override
      public void onSuccess(ArrayList loadedAds)
      {
        WidgetListFactory.this.loading = false;
        // Keep only video ads of the widget's category
        for (AppnextAd ad : (ArrayList<AppnextAd>)loadedAds) {
          // Ads are appended, not replacing earlier ones; loads start only in onCreate or when the
          // list is empty.
          if ((!ad.getVideoUrl().equals("")) && (WidgetListFactory.this.matchesCategory(ad, WidgetListFactory.this.getCategoryKeywords(WidgetListFactory.this.category)))) {
            WidgetListFactory.this.ads.add(ad);
          }
        }
        RemoteViews views = new RemoteViews(WidgetListFactory.this.context.getPackageName(), R.layout.appnext_appwidget);
        // The list is shown only if filtering left at least one ad; an empty result shows the
        // retry text instead.
        if (WidgetListFactory.this.ads.size() > 0)
        {
          if (WidgetListFactory.this.category.equals("popular"))
          {
            views.setViewVisibility(R.id.list_popular, View.VISIBLE);
            views.setViewVisibility(R.id.list_popular_error, View.GONE);
            // The host then calls onDataSetChanged and getViewAt. The count is now above zero, so
            // no new load starts.
            AppWidgetManager.getInstance(WidgetListFactory.this.context).notifyAppWidgetViewDataChanged(WidgetListFactory.this.appWidgetId, R.id.list_popular);
          }
          else if (WidgetListFactory.this.category.equals("games"))
          {
            views.setViewVisibility(R.id.list_games, View.VISIBLE);
            views.setViewVisibility(R.id.list_games_error, View.GONE);
            AppWidgetManager.getInstance(WidgetListFactory.this.context).notifyAppWidgetViewDataChanged(WidgetListFactory.this.appWidgetId, R.id.list_games);
          }
          else if (WidgetListFactory.this.category.equals("utilities"))
          {
            views.setViewVisibility(R.id.list_utilities, View.VISIBLE);
            views.setViewVisibility(R.id.list_utilities_error, View.GONE);
            AppWidgetManager.getInstance(WidgetListFactory.this.context).notifyAppWidgetViewDataChanged(WidgetListFactory.this.appWidgetId, R.id.list_utilities);
          }
        }
        else
        {
          AppnextAppWidgetProvider.reportEvent("No_ads_to_show_widget");
          if (WidgetListFactory.this.category.equals("popular"))
          {
            views.setViewVisibility(R.id.list_popular, View.GONE);
            views.setViewVisibility(R.id.list_popular_error, View.VISIBLE);
            views.setTextViewText(R.id.popular_error_text, "No ads to show\nTap to retry.");
          }
          else if (WidgetListFactory.this.category.equals("games"))
          {
            views.setViewVisibility(R.id.list_games, View.GONE);
            views.setViewVisibility(R.id.list_games_error, View.VISIBLE);
            views.setTextViewText(R.id.games_error_text, "No ads to show\nTap to retry.");
          }
          else if (WidgetListFactory.this.category.equals("utilities"))
          {
            views.setViewVisibility(R.id.list_utilities, View.GONE);
            views.setViewVisibility(R.id.list_utilities_error, View.VISIBLE);
            views.setTextViewText(R.id.utilities_error_text, "No ads to show\nTap to retry.");
          }
        }
        AppWidgetManager.getInstance(WidgetListFactory.this.context).partiallyUpdateAppWidget(WidgetListFactory.this.appWidgetId, views);
        // Prefetch the ad images into the cache
        for (final AppnextAd ad : WidgetListFactory.this.ads) {
          // One thread is started per ad. loadBitmap is synchronized, so the downloads run one at
          // a time and fill the cache before getViewAt asks for them.
          new Thread()
          {
            public void run()
            {
              super.run();
              WidgetListFactory.loadBitmap(ad.getImageURL());
            }
          }.start();
        }
      }
    });
  }
  
  public void onDestroy()
  {
    // Empties the list, so getCount returns 0 afterwards.
    this.ads.clear();
  }
  
  public int getCount()
  {
    return this.ads.size();
  }
  
  public RemoteViews getViewAt(int position)
  {
    RemoteViews views = null;
    // A position outside the current list returns null instead of a row.
    if (position < this.ads.size())
    {
      views = new RemoteViews(this.context.getPackageName(), R.layout.list_item);
      views.setImageViewBitmap(R.id.item_img, null);
      // A cached image returns at once. Otherwise the download runs on the caller's thread, and a
      // failure leaves the image empty.
      views.setImageViewBitmap(R.id.item_img, loadBitmap(this.ads.get(position).getImageURL()));
      views.setTextViewText(R.id.item_app_title, this.ads.get(position).getAdTitle());
      views.setTextViewText(R.id.item_app_description, this.ads.get(position).getAdDescription());
      // The count is shortened before "+ downloads" is added: "1,500,000" becomes "1M+ downloads".
      views.setTextViewText(R.id.item_downloads, formatCount(this.ads.get(position).getStoreDownloads()) + "+ downloads");
      views.setTextViewText(R.id.item_rating, this.ads.get(position).getStoreRating());
      Bundle iconBundle = new Bundle();
      iconBundle.putInt("EXTRA_ITEM", position);
      iconBundle.putString("placementID", "YOUR_PLACEMENT_ID");
      iconBundle.putString("banner", this.ads.get(position).getBannerID());
      // Icon and play intents carry the whole list. Install carries only this ad under "ad", which
      // is the extra TransparentActivity checks to choose the install branch.
      iconBundle.putSerializable("ads", this.ads);
      iconBundle.putString("place", "icon");
      Intent iconIntent = new Intent(this.context, TransparentActivity.class);
      iconIntent.putExtras(iconBundle);
      // Fill-in intents only work together with a pending intent template set on the list view by
      // the widget host's views.
      views.setOnClickFillInIntent(R.id.item_img, iconIntent);
      views.setOnClickFillInIntent(R.id.item_app_description, iconIntent);
      views.setOnClickFillInIntent(R.id.item_app_title, iconIntent);
      views.setOnClickFillInIntent(R.id.item_downloads, iconIntent);
      views.setOnClickFillInIntent(R.id.item_rating, iconIntent);
      Bundle playBundle = new Bundle();
      playBundle.putInt("EXTRA_ITEM", position);
      playBundle.putString("placementID", "YOUR_PLACEMENT_ID");
      playBundle.putString("banner", this.ads.get(position).getBannerID());
      playBundle.putSerializable("ads", this.ads);
      playBundle.putString("place", "play");
      Intent playIntent = new Intent(this.context, TransparentActivity.class);
      playIntent.putExtras(playBundle);
      views.setOnClickFillInIntent(R.id.play, playIntent);
      Bundle installBundle = new Bundle();
      installBundle.putInt("EXTRA_ITEM", position);
      installBundle.putString("placementID", "YOUR_PLACEMENT_ID");
      installBundle.putSerializable("ad", (Serializable)this.ads.get(position));
      Intent installIntent = new Intent(this.context, TransparentActivity.class);
      installIntent.putExtras(installBundle);
      views.setOnClickFillInIntent(R.id.install, installIntent);
    }
    return views;
  }
  
  public RemoteViews getLoadingView()
  {
    return new RemoteViews(this.context.getPackageName(), R.layout.list_item_placeholder);
  }
  
  public int getViewTypeCount()
  {
    // All rows use the list_item layout; the placeholder from getLoadingView is not counted as a
    // type.
    return 1;
  }
  
  public long getItemId(int position)
  {
    // The position is used as the id, and hasStableIds is false, because rows can shift after a
    // reload.
    return position;
  }
  
  public boolean hasStableIds()
  {
    return false;
  }
  
  private static synchronized Bitmap loadBitmap(String url)
  {
    Bitmap bitmap;
    try
    {
      // A cached URL returns without any network access.
      if (bitmapCache.get(url) != null)
      {
        bitmap = bitmapCache.get(url);
      }
      else
      {
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setDoInput(true);
        connection.connect();
        try (InputStream stream = connection.getInputStream())
        {
          bitmap = BitmapFactory.decodeStream(stream);
        }
        finally
        {
          connection.disconnect();
        }
        // A stream that does not decode gives null, which is not cached, so the next call tries
        // the download again.
        if (bitmap != null)
        {
          if (!bitmapCache.containsKey(url)) {
            bitmapCache.put(url, bitmap);
          }
        }
      }
    }
    catch (IOException e)
    {
      // Any IOException, such as a bad URL or a failed connection, gives a null image instead of
      // an exception.
      bitmap = null;
    }
    return bitmap;
  }
  
  // Shortens a download count to K, M or B
  private static String formatCount(String count)
  {
    // Strips everything but digits: "10,000+" becomes "10000".
    String digits = count.replaceAll("\\D+", "");
    // The digit count picks the unit, and the leading digits are cut, not rounded: "12345" gives
    // "12K" and "1999999" gives "1M". Eleven or more digits give "0".
    switch (digits.length())
    {
    case 0: 
      digits = "0";
      break;
    case 1: 
    // One to three digits are returned as they are, for example "500".
    case 2: 
    case 3: 
      break;
    case 4: 
      digits = digits.substring(0, 1) + "K";
      break;
    case 5: 
      digits = digits.substring(0, 2) + "K";
      break;
    case 6: 
      digits = digits.substring(0, 3) + "K";
      break;
    case 7: 
      digits = digits.substring(0, 1) + "M";
      break;
    case 8: 
      digits = digits.substring(0, 2) + "M";
      break;
    case 9: 
      digits = digits.substring(0, 3) + "M";
      break;
    case 10: 
      digits = digits.substring(0, 1) + "B";
      break;
    default: 
      digits = "0";
      break;
    }
    return digits;
  }
}
