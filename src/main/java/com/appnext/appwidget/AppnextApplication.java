/*
 * Starts ACRA crash reporting when the application is created. The annotation sends reports as
 * JSON over HTTP PUT with basic authentication to the configured endpoint.
 */
package com.appnext.appwidget;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formUri="https://crashreport.example:5984/acra-myapp/_design/acra-storage/_update/report", reportType = HttpSender.Type.JSON, httpMethod = HttpSender.Method.PUT, formUriBasicAuthLogin = "YOUR_USERNAME", formUriBasicAuthPassword = "YOUR_PASSWORD")
public class AppnextApplication
  extends Application
{
  public void onCreate()
  {
    super.onCreate();
    ACRA.init(this);
  }
}
