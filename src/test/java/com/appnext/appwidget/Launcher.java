/*
 * Shadows AppWidgetManager under Robolectric, so widget updates become real views and list
 * factories, and holds the static helpers that the tests and WidgetHost share. State lives in
 * static fields: the server, the map from list view id to factory that taps and counts read, and
 * every factory created, which settle polls and then clears. RemoteViews actions and factory
 * fields are reached by reflection on private fields, so a missing name fails as an
 * AssertionError.
 */
package com.appnext.appwidget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.appnext.resources.R;
import com.sun.net.httpserver.HttpServer;

import adnetwork.AdServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's part for tests and WidgetHost: binds each list that an update names to a factory
 * of GridWidgetService (the last widget updated keeps its lists), applies partial updates to the widget's view and requeries a list on a data
 * change.
 */
@Implements(AppWidgetManager.class)
public class Launcher
  extends ShadowAppWidgetManager
{
  /**
   * LISTS and ERRORS pair by index, so the error text at ERRORS[i] belongs to the list at
   * LISTS[i].
   */
  static final int[] LISTS = {R.id.list_popular, R.id.list_games, R.id.list_utilities};
  static final int[] ERRORS = {R.id.popular_error_text, R.id.games_error_text, R.id.utilities_error_text};
  static HttpServer server;
  static final HashMap<Integer, RemoteViewsService.RemoteViewsFactory> lists = new HashMap<>();
  /**
   * Unlike lists, this also keeps factories that were replaced in the map, so settle waits on them
   * too.
   */
  private static final ArrayList<RemoteViewsService.RemoteViewsFactory> bound = new ArrayList<>();
  
  @Implementation
  protected void updateAppWidget(int widgetId, RemoteViews views)
  {
    // super stores the views for getViewFor before the adapter actions are bound.
    super.updateAppWidget(widgetId, views);
    // Each SetRemoteViewsAdapterIntent action becomes a GridWidgetService factory for its intent,
    // and onCreate runs before any count or row is read.
    for (Object action : (List<?>)field(views, RemoteViews.class, "mActions")) {
      if (action.getClass().getSimpleName().equals("SetRemoteViewsAdapterIntent"))
      {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(GridWidgetService.class).onGetViewFactory((Intent)field(action, action.getClass(), "mIntent"));
        // mViewId is declared on the action's superclass, which is why getSuperclass is passed.
        lists.put((Integer)field(action, action.getClass().getSuperclass(), "mViewId"), factory);
        bound.add(factory);
        factory.onCreate();
      }
    }
  }
  
  @Implementation
  protected void partiallyUpdateAppWidget(int widgetId, RemoteViews views)
  {
    // Partial updates are reapplied onto the view already shown, without super, so the views from
    // the full update stay.
    views.reapply(RuntimeEnvironment.getApplication(), getViewFor(widgetId));
  }
  
  @Implementation
  protected void notifyAppWidgetViewDataChanged(int widgetId, int viewId)
  {
    // Ids without a bound factory are ignored.
    if (lists.containsKey(viewId)) {
      lists.get(viewId).onDataSetChanged();
    }
  }
  
  /** Binds a widget against an ad server on the folder (null: an unreachable one) and waits for its lists. */
  static View widget(File ads)
    throws Exception
  {
    // The previous server is stopped first, so only one serves at a time.
    if (server != null) {
      server.stop(0);
    }
    server = ads == null ? null : AdServer.start(ads);
    // With null, the base points at port 9 on loopback, where requests fail.
    System.setProperty("adnetwork.base", ads == null ? "http://127.0.0.1:9" : "http://127.0.0.1:" + server.getAddress().getPort());
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    View widget = widgets.getViewFor(widgets.createWidget(AppnextAppWidgetProvider.class, R.layout.appnext_appwidget));
    // waitFor's result isn't checked, so after five seconds the widget is returned even if it
    // hasn't settled.
    waitFor(() -> settled(widget));
    return widget;
  }
  
  static boolean logged(String start)
  {
    // Matches a prefix of any message logged under the tag so far.
    return ShadowLog.getLogsForTag("appnext").stream().anyMatch(item -> item.msg.startsWith(start));
  }
  
  /** Runs the main looper until the condition holds, for five seconds at most. */
  static boolean waitFor(BooleanSupplier condition)
    throws InterruptedException
  {
    // The condition is checked before the deadline, so one that already holds returns true without
    // idling. Otherwise each round idles the main looper, then sleeps 10 ms.
    for (long end = System.currentTimeMillis() + 5000L; !condition.getAsBoolean(); Thread.sleep(10L))
    {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
    return true;
  }
  
  /** Waits until no list is loading, so that no answer reaches the next test. */
  static void settle()
    throws InterruptedException
  {
    // loading is read from every bound factory as a WidgetListFactory field, and bound is cleared
    // even if the wait timed out.
    waitFor(() -> bound.stream().noneMatch(factory -> (Boolean)field(factory, WidgetListFactory.class, "loading")));
    bound.clear();
  }
  
  /** Whether each list of the widget shows its rows or its error text. */
  static boolean settled(View widget)
  {
    for (int i = 0; i < LISTS.length; i++) {
      // A list counts as settled once its error text is non-empty or its factory has at least one
      // row.
      if (((TextView)widget.findViewById(ERRORS[i])).getText().length() == 0 && (!lists.containsKey(LISTS[i]) || lists.get(LISTS[i]).getCount() == 0)) {
        return false;
      }
    }
    return true;
  }
  
  /** Taps the view of a list's row as the host does: the list's template with the view's fill-in intent. */
  static void tap(View widget, int listId, RemoteViews row, int viewId)
    throws PendingIntent.CanceledException
  {
    for (Object action : (List<?>)field(row, RemoteViews.class, "mActions")) {
      // Only the row's click response for viewId is sent. mResponse and its mFillIntent are
      // private and read by reflection.
      if (action.getClass().getSimpleName().equals("SetOnClickResponse") && (Integer)field(action, action.getClass().getSuperclass(), "mViewId") == viewId)
      {
        // The list view's tag is cast to the template PendingIntent, and the row's fill-in intent
        // completes it on send.
        Object response = field(action, action.getClass(), "mResponse");
        ((PendingIntent)widget.findViewById(listId).getTag()).send(RuntimeEnvironment.getApplication(), 0, (Intent)field(response, response.getClass(), "mFillIntent"));
      }
    }
    // Idling runs whatever the sent intent triggered, and it runs even when no action matched.
    shadowOf(Looper.getMainLooper()).idle();
  }
  
  /** The page of an interstitial activity: its content view. */
  static WebView page(Activity activity)
  {
    return (WebView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
  }
  
  static Object field(Object object, Class<?> type, String name)
  {
    try
    {
      // getDeclaredField searches only the given class, not its parents.
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(object);
    }
    catch (ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }
}
