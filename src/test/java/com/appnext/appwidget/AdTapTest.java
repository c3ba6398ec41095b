/*
 * Drives taps on a bound widget through Launcher and checks which activity starts, what its page
 * loads and what is logged under the widget's log tag. Each test binds a widget against the ads
 * folder, or against an unreachable server when given null. The started intent is then followed
 * into a built activity.
 */
package com.appnext.appwidget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.appnext.resources.R;
import com.appnext.webview.WebAppInterface;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.class)
public class AdTapTest
{
  private final Application app = RuntimeEnvironment.getApplication();
  
  /** Starts the activity that the last tap started, and waits until its page is loaded or it closes. */
  private Activity follow(Class<? extends Activity> type)
    throws InterruptedException
  {
    // Only the next started intent is taken, and the assertion fails if a different activity was
    // started.
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    Activity activity = Robolectric.buildActivity(type, intent).setup().get();
    // Only the two interstitial activities carry a page to wait for. waitFor's result is ignored,
    // so a page that never loads shows up in the assertions that follow.
    if (activity instanceof CustomInterstitialActivity || activity instanceof AllInterstitialActivity) {
      Launcher.waitFor(() -> activity.isFinishing() || shadowOf(Launcher.page(activity)).getLastLoadedUrl().contains("Appnext.load"));
    }
    return activity;
  }
  
  private void assertHomeStarted(Activity activity)
  {
    // Back on the activity is expected to start the home screen.
    activity.onBackPressed();
    assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
  }
  
  @After
  public void settle()
    throws InterruptedException
  {
    Launcher.settle();
  }
  
  @Test
  public void allOpensTheAppWall()
    throws Exception
  {
    View widget = Launcher.widget(new File("stubs/server/ads"));
    widget.findViewById(R.id.all).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Activity wall = follow(AllInterstitialActivity.class);
    // The page extra must embed SCRIPT_URL.
    assertTrue(wall.getIntent().getStringExtra("page").contains(AppnextAppWidgetProvider.SCRIPT_URL));
    // The app wall must be loaded through a javascript: URL whose ad list includes banner b12.
    assertTrue(shadowOf(Launcher.page(wall)).getLastLoadedUrl().matches("javascript:\\(function\\(\\) \\{ Appnext.loadAppWall\\(\\[.*\"b12\".*\\]\\); }\\)\\(\\)"));
    assertHomeStarted(wall);
    
    // Rebinding with null makes the ad request fail, so the wall closes and an ads error is
    // logged.
    Launcher.widget(null).findViewById(R.id.all).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(follow(AllInterstitialActivity.class).isFinishing());
    assertTrue(Launcher.logged("error ads error"));
  }
  
  @Test
  public void offlineTapsRebuildTheWidgets()
    throws Exception
  {
    View widget = Launcher.widget(new File("stubs/server/ads"));
    RemoteViewsService.RemoteViewsFactory list = Launcher.lists.get(R.id.list_popular);
    RemoteViews row = list.getViewAt(0);
    // Clearing the active network makes the device look offline for the taps that follow.
    shadowOf((ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    widget.findViewById(R.id.all).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The first argument is read before the assignment. This compares the old factory with the new
    // one and leaves the new one in list.
    assertNotSame(list, list = Launcher.lists.get(R.id.list_popular));
    // row still comes from the first factory, so this tap uses a fill-in intent built before the
    // rebuild.
    Launcher.tap(widget, R.id.list_popular, row, R.id.play);
    assertNotSame(list, Launcher.lists.get(R.id.list_popular));
    // Offline taps start no activity.
    assertNull(shadowOf(app).getNextStartedActivity());
  }
  
  @Test
  public void playOpensTheInterstitialWithTheTappedAdFirst()
    throws Exception
  {
    View widget = Launcher.widget(new File("stubs/server/ads"));
    RemoteViewsService.RemoteViewsFactory list = Launcher.lists.get(R.id.list_popular);
    // Row 1 of the popular list is tapped, and its banner must come first in the page and be
    // logged as an impression.
    Launcher.tap(widget, R.id.list_popular, list.getViewAt(1), R.id.play);
    assertTrue(Launcher.logged("event Play_click_widget"));
    CustomInterstitialActivity page = (CustomInterstitialActivity)follow(CustomInterstitialActivity.class);
    // A second tap within two seconds of the first is ignored.
    Launcher.tap(widget, R.id.list_popular, list.getViewAt(2), R.id.play);
    assertNull(shadowOf(app).getNextStartedActivity());
    
    String url = shadowOf(Launcher.page(page)).getLastLoadedUrl();
    assertTrue(url.startsWith("javascript:(function() { Appnext.loadInterstitial([{"));
    // b2, the tapped row's banner, must appear before b1.
    assertTrue(url.indexOf("\"b2\"") < url.indexOf("\"b1\""));
    assertTrue(Launcher.logged("impression b2"));
    assertEquals("false", page.getConfig().getString("remove_poster_on_auto_play"));
    assertHomeStarted(page);
    ((WebAppInterface)shadowOf(Launcher.page(page)).getJavascriptInterface("AppnextWebInterface")).gotoAppWall();
    // After gotoAppWall is called on the page's JavaScript interface, AllInterstitialActivity must
    // start and the interstitial must close.
    assertEquals(AllInterstitialActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertTrue(page.isFinishing());
  }
  
  @Test
  public void interstitialClosesOnAnUnknownBannerOrAFailure()
    throws Exception
  {
    Launcher.widget(new File("stubs/server/ads"));
    // An unknown banner id closes the interstitial without an ads error, unlike the failed request
    // below.
    new CustomInterstitial(app, AppnextAppWidgetProvider.APP_ID, "unknown").showAd();
    Activity page = follow(CustomInterstitialActivity.class);
    assertTrue(page.isFinishing());
    assertFalse(Launcher.logged("error ads error"));
    
    Launcher.widget(null);
    new CustomInterstitial(app, AppnextAppWidgetProvider.APP_ID, "b1").showAd();
    assertTrue(follow(CustomInterstitialActivity.class).isFinishing());
    assertTrue(Launcher.logged("error ads error"));
  }
  
  @Test
  public void transparentActivityWithoutAdOpensTheInterstitial()
  {
    // With no ad attached, TransparentActivity passes placementID on as id and banner as banner to
    // an auto-playing interstitial, then closes.
    Intent intent = new Intent(app, TransparentActivity.class).putExtra("placementID", "p1").putExtra("banner", "b3");
    Activity activity = Robolectric.buildActivity(TransparentActivity.class, intent).setup().get();
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals(CustomInterstitialActivity.class.getName(), started.getComponent().getClassName());
    assertEquals("b3", started.getStringExtra("banner"));
    assertEquals("p1", started.getStringExtra("id"));
    assertTrue(started.getBooleanExtra("auto_play", false));
    assertTrue(activity.isFinishing());
  }
  
  @Test
  public void installOpensTheMarketLinkAndReportsOddOnes()
    throws Exception
  {
    View widget = Launcher.widget(new File("stubs/server/ads"));
    Launcher.tap(widget, R.id.list_popular, Launcher.lists.get(R.id.list_popular).getViewAt(0), R.id.install);
    assertTrue(Launcher.logged("event Install_click_widget"));
    Activity activity = follow(TransparentActivity.class);
    // While the link opens, the activity shows a ProgressBar as the first child of its content
    // layout.
    assertTrue(((ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0) instanceof ProgressBar);
    assertTrue(Launcher.logged("notify SetROpenV1 [https://admin.adnetwork.example/applink, b1,"));
    assertTrue(Launcher.logged("download com.example.spaceracer installed false"));
    // The first started intent is the market link, and the one after it goes home.
    assertEquals("market://details?id=com.example.racer.pro", shadowOf(app).getNextStartedActivity().getDataString());
    assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    
    Launcher.tap(widget, R.id.list_popular, Launcher.lists.get(R.id.list_popular).getViewAt(1), R.id.install);
    follow(TransparentActivity.class);
    // Row 1 opens its market link without the SetROpenV1 notification that row 0 sent.
    assertFalse(Launcher.logged("notify SetROpenV1 [https://admin.adnetwork.example/applink, b2,"));
    assertEquals("market://details?id=com.example.cardmaster", shadowOf(app).getNextStartedActivity().getDataString());
    
    Launcher.tap(widget, R.id.list_popular, Launcher.lists.get(R.id.list_popular).getViewAt(2), R.id.install);
    // Row 2 closes the activity and sends SetDOpenV1 instead.
    assertTrue(follow(TransparentActivity.class).isFinishing());
    assertTrue(Launcher.logged("notify SetDOpenV1 [https://admin.adnetwork.example/applink, b3,"));
  }
}
