package com.appnext.appwidget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.appnext.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launcher.class)
public class WidgetTest
{
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
  
  @Test
  public void updateBuildsTheWidgetWithListsBehindTheirErrorViews()
  {
    System.setProperty("adnetwork.base", "http://127.0.0.1:9");
    int id = widgets.createWidget(AppnextAppWidgetProvider.class, R.layout.appnext_appwidget);
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, AppnextAppWidgetProvider.class));
    shadowOf(Looper.getMainLooper()).idle();
    View widget = widgets.getViewFor(id);
    assertEquals(View.GONE, widget.findViewById(R.id.list_games).getVisibility());
    assertEquals(View.VISIBLE, widget.findViewById(R.id.list_games_error).getVisibility());
    assertEquals(app.getColor(R.color.green), ((TextView)widget.findViewById(R.id.popular)).getCurrentTextColor());
    assertEquals(app.getColor(R.color.gray), ((TextView)widget.findViewById(R.id.games)).getCurrentTextColor());
  }
}
