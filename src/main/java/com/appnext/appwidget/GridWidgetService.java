/*
 * Gives each widget collection a WidgetListFactory built from the application context and the
 * intent that bound the service.
 */
package com.appnext.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class GridWidgetService
  extends RemoteViewsService
{
  public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent)
  {
    return new WidgetListFactory(getApplicationContext(), intent);
  }
}
