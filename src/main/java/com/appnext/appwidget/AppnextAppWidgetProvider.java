/*
 * Home-screen widget provider with three category tabs, a list per category and an "all" button.
 * onUpdate builds each widget's views, attaching per-widget click broadcasts back to this class
 * and GridWidgetService adapters for the lists. onReceive then routes those broadcasts by action
 * prefix: to tab switching, to interstitial ads, to a transparent install activity, or to a full
 * refresh when offline. Lists start hidden behind error panels, and tapping a panel re-sends
 * APPWIDGET_UPDATE, which rebuilds every widget. A shared static timestamp throttles list clicks.
 */
package com.appnext.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.appnext.resources.R;
import com.appnext.core.f;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class AppnextAppWidgetProvider
  extends AppWidgetProvider
{
  public static final String SDK_VERSION = "1.4";
  public static final String TID = "ADW";
  /**
   * Placement id shared by both interstitials and by every reportEvent call.
   */
  public static final String APP_ID = "YOUR_PLACEMENT_ID";
  /**
   * Time of the most recent non-install list click, created lazily. It is overwritten on every
   * such click, ignored ones included, so a chain of taps less than two seconds apart keeps being
   * ignored. Example: taps at t, t+1500 and t+3000 ms show an ad only for the first.
   */
  private static AtomicLong lastClickTime = null;
  public static final String SCRIPT_URL = "https://widget-cdn.example/tools/SDK/Widget/v56/script.min.js";
  
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    super.onUpdate(context, appWidgetManager, appWidgetIds);
    for (int widgetId : appWidgetIds)
    {
      RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.appnext_appwidget);

      // Each action embeds the widget id, so these PendingIntents, all with request code 0, stay
      // distinct per widget; extras alone would not make them differ.
      rviews.setOnClickPendingIntent(R.id.popular, createClickIntent(context,  "popular#" + widgetId, widgetId));
      rviews.setOnClickPendingIntent(R.id.games, createClickIntent(context, "games#" + widgetId, widgetId));
      rviews.setOnClickPendingIntent(R.id.utilities, createClickIntent(context, "utilities#" + widgetId, widgetId));
      rviews.setOnClickPendingIntent(R.id.all, createClickIntent(context, "all#" + widgetId, widgetId));
      rviews.setRemoteAdapter(R.id.list_popular, createGridServiceIntent(context, "popular", widgetId));
      rviews.setRemoteAdapter(R.id.list_games, createGridServiceIntent(context, "games", widgetId));
      rviews.setRemoteAdapter(R.id.list_utilities, createGridServiceIntent(context, "utilities", widgetId));

      Intent clickIntent = new Intent(context, getClass());
      clickIntent.setAction("AD_CLICK#" + widgetId);
      // Copying the intent into its data makes the list-click template distinct per widget.
      clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
      // List items fill in this one shared template, so their clicks reach onReceive as
      // AD_CLICK#id broadcasts.
      PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      rviews.setPendingIntentTemplate(R.id.list_popular, clickPendingIntent);
      rviews.setPendingIntentTemplate(R.id.list_games, clickPendingIntent);
      rviews.setPendingIntentTemplate(R.id.list_utilities, clickPendingIntent);

      // Popular starts as the highlighted tab, with the same background and green text that
      // updateCategoryView gives a selected tab.
      rviews.setInt(R.id.popular, "setBackgroundResource", R.drawable.category_bg);
      rviews.setTextColor(R.id.popular, context.getResources().getColor(R.color.green));

      rviews.setViewVisibility(R.id.list_popular, View.GONE);
      rviews.setViewVisibility(R.id.list_popular_error, View.VISIBLE);
      rviews.setViewVisibility(R.id.list_games, View.GONE);
      rviews.setViewVisibility(R.id.list_games_error, View.VISIBLE);
      rviews.setViewVisibility(R.id.list_utilities, View.GONE);
      rviews.setViewVisibility(R.id.list_utilities_error, View.VISIBLE);

      // One update broadcast (request code 0, no flags) is shared by every error view of every
      // widget. Tapping any of them rebuilds all widgets through the APPWIDGET_UPDATE branch of
      // onReceive.
      Intent update = new Intent(context, AppnextAppWidgetProvider.class);
      update.setAction("android.appwidget.action.APPWIDGET_UPDATE");
      PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, 0, update, 0);
      rviews.setOnClickPendingIntent(R.id.popular_error_img, pendingUpdate);
      rviews.setOnClickPendingIntent(R.id.games_error_img, pendingUpdate);
      rviews.setOnClickPendingIntent(R.id.utilities_error_img, pendingUpdate);
      rviews.setOnClickPendingIntent(R.id.list_popular_error, pendingUpdate);
      rviews.setOnClickPendingIntent(R.id.list_games_error, pendingUpdate);
      rviews.setOnClickPendingIntent(R.id.list_utilities_error, pendingUpdate);
      try
      {
        // Clearing with null first, with any exception ignored, means the complete views below are
        // still applied even if this call fails.
        appWidgetManager.updateAppWidget(widgetId, null);
      }
      catch (Exception e) {}
      appWidgetManager.updateAppWidget(widgetId, rviews);
    }
  }

  /**
   * Builds the adapter intent for one category list. The random extra is encoded into the data URI
   * along with the rest of the intent. Intent equality considers data but not extras, so each call
   * yields an intent that differs from earlier ones.
   */
  protected Intent createGridServiceIntent(Context context, String category, int widgetId)
  {
    Intent intent = new Intent(context, GridWidgetService.class);
    intent.putExtra("appWidgetId", widgetId);
    intent.putExtra("category", category);
    intent.putExtra("rand", new Random().nextInt());
    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
    return intent;
  }

  /**
   * Broadcasts back to this provider. With request code 0 and no flags, only the action string
   * separates one tab and widget from another; onReceive reads the widgetId extra back.
   */
  protected PendingIntent createClickIntent(Context context, String action, int widgetId)
  {
    Intent intent = new Intent(context, getClass());
    intent.setAction(action);
    intent.putExtra("widgetId", widgetId);
    return PendingIntent.getBroadcast(context, 0, intent, 0);
  }

  /**
   * Dispatches on the action. The prefix checks run first, so any action that begins with
   * "popular", "games", "utilities" or "all" is taken as a tab or button click before the update,
   * AD_CLICK and delete checks are reached.
   */
  public void onReceive(Context context, Intent intent)
  {
    Log.v("intent", intent.getAction());
    if (intent.getAction().startsWith("popular"))
    {
      // A missing widgetId extra gives -1, which updateCategoryView ignores.
      updateCategoryView(context, intent.getIntExtra("widgetId", -1), 0);
    }
    else if (intent.getAction().startsWith("games"))
    {
      updateCategoryView(context, intent.getIntExtra("widgetId", -1), 1);
    }
    else if (intent.getAction().startsWith("utilities"))
    {
      updateCategoryView(context, intent.getIntExtra("widgetId", -1), 2);
    }
    else if (intent.getAction().startsWith("all"))
    {
      if (isNetworkAvailable(context))
      {
        AllInterstitial allInterstitial = new AllInterstitial(context, APP_ID, "");
        allInterstitial.setBackButtonCanClose(true);
        allInterstitial.showAd();
      }
      else
      {
        // When offline, the widgets are rebuilt, which puts every list back behind its error view.
        refreshWidgets(context);
      }
    }
    else if (intent.getAction().equals("android.appwidget.action.APPWIDGET_UPDATE"))
    {
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppnextAppWidgetProvider.class.getName())));
    }
    else if (intent.getAction().startsWith("AD_CLICK"))
    {
      if (isNetworkAvailable(context))
      {
        // Items carrying an "ad" extra go to TransparentActivity with all of this broadcast's
        // extras copied over. Other items show a CustomInterstitial for their "banner" extra.
        if (intent.getExtras().containsKey("ad"))
        {
          reportEvent("Install_click_widget");
          Intent clickIntent = new Intent(context, TransparentActivity.class);
          clickIntent.putExtras(intent);
          // NEW_TASK is required to start an activity from a receiver context; CLEAR_TASK makes it
          // open in a fresh task.
          clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
          context.startActivity(clickIntent);
        }
        else
        {
          reportEvent("Play_click_widget");
          if (lastClickTime == null) {
            lastClickTime = new AtomicLong(0L);
          }
          // Ignore clicks that arrive within two seconds of the previous one
          if (System.currentTimeMillis() - lastClickTime.getAndSet(System.currentTimeMillis()) >= 2000L)
          {
            Log.v("time", "time " + System.currentTimeMillis());
            try
            {
              // This runs inside onReceive, so the 200 ms pause holds the main thread before the
              // interstitial is built.
              Thread.sleep(200L);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
            CustomInterstitial customInterstitial = new CustomInterstitial(context, APP_ID, intent.getExtras().getString("banner"));
            customInterstitial.setBackButtonCanClose(true);
            
            // Turns auto play on after the CustomInterstitial constructor has set it off.
            customInterstitial.setAutoPlay(true);
            customInterstitial.showAd();
          }
        }
      }
      else
      {
        refreshWidgets(context);
      }
    }
    else if (intent.getAction().equals("android.appwidget.action.APPWIDGET_DELETED"))
    {
      // This branch does not call super.onReceive, so AppWidgetProvider does not dispatch
      // onDeleted for the removal.
      reportEvent("Widget_removed");
    }
    else
    {
      // Other broadcasts, such as enable, disable and options changes, go to AppWidgetProvider's
      // own dispatch.
      super.onReceive(context, intent);
    }
  }

  /**
   * categoryIndex is both the category and the flipper child. Only the widget whose id matches
   * widgetId is updated in place.
   */
  private void updateCategoryView(Context context, int widgetId, int categoryIndex)
  {
    if ((categoryIndex > -1) && (widgetId > -1))
    {
      // Matching against the installed ids means a widget id that is no longer installed is
      // skipped.
      for (int appWidgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, AppnextAppWidgetProvider.class)))
      {
        if (widgetId == appWidgetId)
        {
          RemoteViews rviews = new RemoteViews(context.getPackageName(), R.layout.appnext_appwidget);
          rviews.setOnClickPendingIntent(R.id.popular, createClickIntent(context, "popular#" + appWidgetId, appWidgetId));
          rviews.setOnClickPendingIntent(R.id.games, createClickIntent(context, "games#" + appWidgetId, appWidgetId));
          rviews.setOnClickPendingIntent(R.id.utilities, createClickIntent(context, "utilities#" + appWidgetId, appWidgetId));

          // Example: tapping games on widget 7 sends "games#7" with widgetId 7. Index 1 then
          // highlights games, greys the other two tabs, tells the list_games adapter to reload,
          // and flips to child 1.
          switch (categoryIndex)
          {
            case 0:
              rviews.setInt(R.id.popular, "setBackgroundResource", R.drawable.category_bg);
              rviews.setInt(R.id.games, "setBackgroundColor", Color.WHITE);
              rviews.setInt(R.id.utilities, "setBackgroundColor", Color.WHITE);

              rviews.setTextColor(R.id.popular, context.getResources().getColor(R.color.green));
              rviews.setTextColor(R.id.games, context.getResources().getColor(R.color.gray));
              rviews.setTextColor(R.id.utilities, context.getResources().getColor(R.color.gray));

              AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_popular);
              break;
            case 1:
              rviews.setInt(R.id.popular, "setBackgroundColor", Color.WHITE);
              rviews.setInt(R.id.games, "setBackgroundResource", R.drawable.category_bg);
              rviews.setInt(R.id.utilities, "setBackgroundColor", Color.WHITE);

              rviews.setTextColor(R.id.popular, context.getResources().getColor(R.color.gray));
              rviews.setTextColor(R.id.games, context.getResources().getColor(R.color.green));
              rviews.setTextColor(R.id.utilities, context.getResources().getColor(R.color.gray));

              AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_games);
              break;
            case 2:
              rviews.setInt(R.id.popular, "setBackgroundColor", Color.WHITE);
              rviews.setInt(R.id.games, "setBackgroundColor", Color.WHITE);
              rviews.setInt(R.id.utilities, "setBackgroundResource", R.drawable.category_bg);

              rviews.setTextColor(R.id.popular, context.getResources().getColor(R.color.gray));
              rviews.setTextColor(R.id.games, context.getResources().getColor(R.color.gray));
              rviews.setTextColor(R.id.utilities, context.getResources().getColor(R.color.green));

              AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_utilities);
              break;
          }

          // All three lists scroll back to the top, so a newly shown list starts at its first
          // item.
          rviews.setScrollPosition(R.id.list_popular, 0);
          rviews.setScrollPosition(R.id.list_games, 0);
          rviews.setScrollPosition(R.id.list_utilities, 0);

          rviews.setInt(R.id.flipper, "setDisplayedChild", categoryIndex);

          // A partial update merges these changes into the existing views, keeping the adapters,
          // templates and error-view clicks set by onUpdate.
          AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appWidgetId, rviews);
        }
      }
    }
  }

  /**
   * Rebuilds every instance of this widget, the same as the APPWIDGET_UPDATE branch.
   */
  private void refreshWidgets(Context context)
  {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), AppnextAppWidgetProvider.class.getName())));
  }

  public static boolean isNetworkAvailable(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    // True only when there is an active network and it reports itself connected. The active
    // network is queried twice.
    return (connectivityManager.getActiveNetworkInfo() != null) && (connectivityManager.getActiveNetworkInfo().isConnected());
  }

  public static void reportEvent(String event)
  {
    // Passes the event to f.a with the fixed tid, SDK version, placement id and "widget" product.
    f.a(TID, SDK_VERSION, APP_ID, "", event, "widget", "", "");
  }
}
