package com.appnext.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.ResultReceiver;

/** Stand-in for the ad network SDK's download tracker: checks once whether the package is installed. */
public class DownloadTracker
{
  private final String packageName;
  private final ResultReceiver receiver;
  
  public DownloadTracker(String packageName, String marketUrl, String reportUrl, String bannerId, String placementId, String tid, ResultReceiver receiver)
  {
    this.packageName = packageName;
    this.receiver = receiver;
  }
  
  public void start(Context context)
  {
    boolean installed = true;
    try
    {
      context.getPackageManager().getPackageInfo(packageName, 0);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      installed = false;
    }
    Bundle result = new Bundle();
    result.putString("package", packageName);
    receiver.send(installed ? 1 : 0, result);
  }
}
