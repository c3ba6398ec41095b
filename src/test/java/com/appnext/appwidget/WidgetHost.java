/*
 * Prints a text trace of a widget session for a person to read, and asserts nothing. run binds the
 * widget and prints its tabs and rows. For each comma-separated tap it acts on the list the
 * flipper shows, follows every activity started, and prints new log lines and the tab state. The
 * logged counter, shared by the print methods, makes each log line appear once across the whole
 * run.
 */
package com.appnext.appwidget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.appnext.ads.interstitial.InterstitialActivity;
import com.appnext.resources.R;
import com.sun.net.httpserver.HttpServer;

import adnetwork.AdServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the widget as a home screen would. It binds one widget, fills its lists through
 * GridWidgetService from the stand-in ad server, prints what the widget shows, then makes each tap of
 * -Dtaps (popular, games, utilities, all, play:N, icon:N, install:N, remove) and prints what followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.class)
public class WidgetHost
{
  private static final int[] TABS = {R.id.popular, R.id.games, R.id.utilities, R.id.all};
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
  /**
   * Index of the first log line under the tag not yet printed.
   */
  private int logged = 0;
  
  @Test
  public void run()
    throws Exception
  {
    HttpServer server = AdServer.start(new File("stubs/server/ads"));
    // A base already given as a system property is kept, though the local server still starts.
    if (System.getProperty("adnetwork.base") == null) {
      System.setProperty("adnetwork.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }
    int id = widgets.createWidget(AppnextAppWidgetProvider.class, R.layout.appnext_appwidget);
    View widget = widgets.getViewFor(id);
    Launcher.waitFor(() -> Launcher.settled(widget));
    show(widget);
    printLogs();
    // An unset or empty taps property splits into one empty string, which is skipped.
    for (String tap : System.getProperty("taps", "").split(","))
    {
      if (tap.isEmpty()) {
        continue;
      }
      System.out.println("\n== tap " + tap);
      String[] parts = tap.split(":");
      // The list acted on is the flipper's shown child, so flipper children must be in LISTS
      // order.
      int list = Launcher.LISTS[((ViewFlipper)widget.findViewById(R.id.flipper)).getDisplayedChild()];
      if (parts[0].equals("remove"))
      {
        // Removal is a widget-deleted broadcast for this id, sent to the provider.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, AppnextAppWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
      }
      else if (parts.length == 2)
      {
        RemoteViews row = Launcher.lists.get(list).getViewAt(Integer.parseInt(parts[1]));
        // icon taps item_img, play taps play, and any other two-part name taps install. The number
        // picks a row of the current factory.
        Launcher.tap(widget, list, row, parts[0].equals("icon") ? R.id.item_img : parts[0].equals("play") ? R.id.play : R.id.install);
      }
      else
      {
        // The name's position in the list picks the tab. An unknown name gives -1 and throws.
        widget.findViewById(TABS[java.util.Arrays.asList("popular", "games", "utilities", "all").indexOf(parts[0])]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
      }
      followStartedActivities();
      printLogs();
      // After removal the widget isn't waited on or printed.
      if (!parts[0].equals("remove")) {
        Launcher.waitFor(() -> Launcher.settled(widget));
        System.out.println(tabs(widget));
      }
    }
    server.stop(0);
  }
  
  private String tabs(View widget)
  {
    StringBuilder tabs = new StringBuilder("tabs:");
    for (int tab : TABS)
    {
      TextView view = widget.findViewById(tab);
      // A tab counts as selected when its text colour equals green.
      tabs.append(" ").append(view.getText()).append(view.getCurrentTextColor() == app.getColor(R.color.green) ? " [selected]" : "");
    }
    return tabs + "; flipper shows child " + ((ViewFlipper)widget.findViewById(R.id.flipper)).getDisplayedChild();
  }
  
  private void show(View widget)
  {
    System.out.println(tabs(widget));
    for (int i = 0; i < Launcher.LISTS.length; i++)
    {
      ListView list = widget.findViewById(Launcher.LISTS[i]);
      System.out.println("list " + app.getResources().getResourceEntryName(Launcher.LISTS[i]) + ":");
      // A hidden list prints its error text on one line, with each newline shown as " / ".
      if (list.getVisibility() != View.VISIBLE)
      {
        System.out.println("  " + ((TextView)widget.findViewById(Launcher.ERRORS[i])).getText().toString().replace("\n", " / "));
        continue;
      }
      RemoteViewsService.RemoteViewsFactory factory = Launcher.lists.get(Launcher.LISTS[i]);
      for (int position = 0; position < factory.getCount(); position++)
      {
        // Each row's RemoteViews is inflated against the list so its texts and image size can be
        // read.
        View row = factory.getViewAt(position).apply(app, list);
        BitmapDrawable image = (BitmapDrawable)((ImageView)row.findViewById(R.id.item_img)).getDrawable();
        System.out.println("  " + position + ". " + text(row, R.id.item_app_title) + " | " + text(row, R.id.item_app_description) + " | " + text(row, R.id.item_downloads) + " | rating " + text(row, R.id.item_rating) + " | image " + (image == null || image.getBitmap() == null ? "none" : image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight()));
      }
    }
  }
  
  private static String text(View row, int id)
  {
    return ((TextView)row.findViewById(id)).getText().toString();
  }
  
  private void followStartedActivities()
    throws Exception
  {
    printLogs();
    java.util.LinkedList<Intent> started = new java.util.LinkedList<>();
    // Drains every started intent; addFirst reverses the order in which getNextStartedActivity
    // returned them.
    for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
      started.addFirst(next);
    }
    for (Intent intent : started)
    {
      System.out.println("started: " + intent.toUri(0));
      // Implicit intents and activities of other packages are only printed, not built.
      if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
        continue;
      }
      Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
      if (activity instanceof InterstitialActivity)
      {
        WebView page = Launcher.page(activity);
        // Waits until the page loads an ad call or the activity closes, for five seconds at most.
        Launcher.waitFor(() -> activity.isFinishing() || shadowOf(page).getLastLoadedUrl().contains("Appnext.load"));
        // Each JSON object holding a bannerId is collapsed to that id, so {"x":1,"bannerId":"b2"}
        // prints as b2.
        System.out.println("page: " + shadowOf(page).getLastLoadedUrl().replaceAll("\\{\"[^}]*\"bannerId\":\"(\\w+)\"[^}]*\\}", "$1"));
      }
      printLogs();
      System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " closed" : " open"));
    }
  }
  
  private void printLogs()
  {
    java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("appnext");
    for (; logged < logs.size(); logged++) {
      System.out.println("log: " + logs.get(logged).msg);
    }
  }
}
