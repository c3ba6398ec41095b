/*
 * Robolectric tests that drive the widget provider with broadcasts and view clicks, then read the
 * views the host shows. Launcher is installed as a shadow and does several jobs for the tests. It
 * builds widgets from an ads folder or from none, and keeps each list's RemoteViewsFactory in
 * Launcher.lists, keyed by list view id. It also answers whether a widget has settled and whether
 * a line was logged. The tests cover error views and retry taps, tab switching per widget, which
 * ads each category list shows and how their fields read, and the events logged on errors and
 * removal.
 */
package com.appnext.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.appnext.resources.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.class)
public class WidgetTest
{
  /**
   * JUnit makes a new instance for each test method, so these are fresh per test; the shadowed
   * AppWidgetManager creates widgets and returns the view the host would show for an id.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
  
  /**
   * Inflates every row the list's factory gives, with no parent, and returns the text of one view
   * per row in row order, e.g. column(R.id.list_games, R.id.item_app_title) gives the games
   * titles. The factory for listId must already be in Launcher.lists and viewId must be a TextView
   * in the row, or the call throws.
   */
  private static List<String> column(int listId, int viewId)
  {
    RemoteViewsService.RemoteViewsFactory factory = Launcher.lists.get(listId);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < factory.getCount(); i++) {
      texts.add(((TextView)factory.getViewAt(i).apply(RuntimeEnvironment.getApplication(), null).findViewById(viewId)).getText().toString());
    }
    return texts;
  }
  
  @After
  public void settle()
    throws InterruptedException
  {
    // Runs after every test, passed or failed; it declares InterruptedException, so it may block.
    Launcher.settle();
  }
  
  @Test
  public void updateBuildsTheWidgetWithListsBehindTheirErrorViews()
  {
    // The ad loader replaces its server address with this property, so the update's requests go to
    // this loopback port; the test then expects error views rather than lists.
    System.setProperty("adnetwork.base", "http://127.0.0.1:9");
    int id = widgets.createWidget(AppnextAppWidgetProvider.class, R.layout.appnext_appwidget);
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, AppnextAppWidgetProvider.class));
    // Runs the tasks queued on the main looper, including the provider's handling of the
    // broadcast, before any view is read.
    shadowOf(Looper.getMainLooper()).idle();
    View widget = widgets.getViewFor(id);
    // With no ads the list is gone and its error view shows, while the popular tab is coloured as
    // selected (green) and the others gray.
    assertEquals(View.GONE, widget.findViewById(R.id.list_games).getVisibility());
    assertEquals(View.VISIBLE, widget.findViewById(R.id.list_games_error).getVisibility());
    assertEquals(app.getColor(R.color.green), ((TextView)widget.findViewById(R.id.popular)).getCurrentTextColor());
    assertEquals(app.getColor(R.color.gray), ((TextView)widget.findViewById(R.id.games)).getCurrentTextColor());
    
    // Robolectric records every sent broadcast in order, so the last one is the update that this
    // tap sent.
    widget.findViewById(R.id.games_error_img).performClick();
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
  }
  
  @Test
  public void tabSwitchesOnlyItsOwnWidget()
    throws Exception
  {
    // Both widgets come from the same provider with no ads folder; a tap on the second must leave
    // the first's flipper alone.
    View first = Launcher.widget(null);
    View second = Launcher.widget(null);
    second.findViewById(R.id.games).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Flipper children follow the tab order: popular 0, games 1, utilities 2.
    assertEquals(1, ((ViewFlipper)second.findViewById(R.id.flipper)).getDisplayedChild());
    assertEquals(app.getColor(R.color.green), ((TextView)second.findViewById(R.id.games)).getCurrentTextColor());
    assertEquals(app.getColor(R.color.gray), ((TextView)second.findViewById(R.id.popular)).getCurrentTextColor());
    assertEquals(0, ((ViewFlipper)first.findViewById(R.id.flipper)).getDisplayedChild());
    
    second.findViewById(R.id.utilities).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, ((ViewFlipper)second.findViewById(R.id.flipper)).getDisplayedChild());
    assertEquals(app.getColor(R.color.gray), ((TextView)second.findViewById(R.id.games)).getCurrentTextColor());
    
    // Built again from what the host keeps, as on rotation, the widget still has its other taps.
    for (int id : AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, AppnextAppWidgetProvider.class))) {
      widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
      widgets.getViewFor(id).findViewById(R.id.all).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // getNextStartedActivity takes the oldest started activity off Robolectric's queue, so each
      // pass checks the activity started by its own tap.
      assertEquals(AllInterstitialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
  }
  
  @Test
  public void listsShowTheirCategorysAdsThatHaveAVideo()
    throws Exception
  {
    PrintStream console = System.out;
    ByteArrayOutputStream requests = new ByteArrayOutputStream();
    // An autoflushing stream, so lines printed to standard output, such as the ad server's "GET
    // /red.png" lines, are in requests when checked below.
    System.setOut(new PrintStream(requests, true));
    View widget = Launcher.widget(new File("stubs/server/ads"));
    assertTrue(Launcher.settled(widget));
    assertEquals(View.VISIBLE, widget.findViewById(R.id.list_popular).getVisibility());
    // Goal Rush appears in both the games and the utilities lists, so one ad can show in more than
    // one category list.
    assertEquals(Arrays.asList("Space Racer", "Card Master", "Puzzle Quest", "Goal Rush", "Mega Slots"), column(R.id.list_games, R.id.item_app_title));
    assertEquals(Arrays.asList("Photo Lab", "Weather Now", "Fit Coach", "Goal Rush", "Chat Box", "Star Map"), column(R.id.list_utilities, R.id.item_app_title));
    // Every length of download count that the ads file holds: 1 to 10 digits, none, and 11.
    assertEquals(Arrays.asList("5+ downloads", "1K+ downloads", "50K+ downloads", "500K+ downloads", "1M+ downloads", "10M+ downloads", "100M+ downloads", "1B+ downloads", "0+ downloads", "0+ downloads"), column(R.id.list_popular, R.id.item_downloads));
    assertEquals("Card Master for card", column(R.id.list_popular, R.id.item_app_description).get(1));
    assertEquals("4.1", column(R.id.list_popular, R.id.item_rating).get(1));
    assertNotNull(((ImageView)Launcher.lists.get(R.id.list_popular).getViewAt(0).apply(app, null).findViewById(R.id.item_img)).getDrawable());
    // Restored before the request checks; the captured text stays in requests.
    System.setOut(console);
    // The server saw the whole utilities category list, and each image address once.
    assertTrue(requests.toString().contains("&cat=Books%20%26%20Reference%2CBusiness%2C"));
    for (String image : new String[] {"red", "blue", "orange"}) {
      // split gives one more part than there are matches: one "GET /red.png" gives 2 parts, two
      // give 3 and none gives 1. The image name is the failure message.
      assertEquals(image, 2, requests.toString().split("GET /" + image + ".png").length);
    }
  }
  
  @Test
  public void unreachableAdNetworkShowsRetry()
    throws Exception
  {
    View widget = Launcher.widget(null);
    assertEquals("No internet connection\nTap to retry.", ((TextView)widget.findViewById(R.id.utilities_error_text)).getText().toString());
    assertEquals(View.GONE, widget.findViewById(R.id.list_utilities).getVisibility());
    // The trailing space keeps the match from hitting a longer event name that starts with
    // Api_error.
    assertTrue(Launcher.logged("event Api_error "));
  }
  
  @Test
  public void nothingKeptShowsNoAds()
    throws Exception
  {
    File ads = Files.createTempDirectory("ads").toFile();
    // The only ad has a banner id and a category but no video or other field, and the widget is
    // then expected to show no ads at all.
    Files.write(new File(ads, "ads.json").toPath(), "[{\"bannerId\":\"b1\",\"categories\":\"Racing\"}]".getBytes());
    View widget = Launcher.widget(ads);
    assertEquals("No ads to show\nTap to retry.", ((TextView)widget.findViewById(R.id.games_error_text)).getText().toString());
    assertTrue(Launcher.logged("event No_ads_to_show_widget "));
  }
  
  @Test
  public void removalIsReported()
  {
    // Widget id 1 is removed without first being created; the event is expected once the main
    // looper has run.
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, AppnextAppWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Launcher.logged("event Widget_removed "));
  }
}
