package com.appnext.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/** Stand-in for the ad network SDK's base activity: its reporter, market links and download answers. */
public abstract class AppnextActivity
  extends Activity
{
  protected final f notifier = new f();
  
  protected abstract void onAdError(String error);
  
  /** A market:// link in the ad passes as it is; no other link can be resolved here. */
  protected void resolveMarketUrl(AppnextAd ad, AppnextCK.IMarket market)
  {
    if (ad.getAppURL().startsWith("market://")) {
      market.onMarket(ad.getAppURL());
    } else {
      market.error("unresolved link " + ad.getAppURL());
    }
  }
  
  protected class DownloadReceiver
    extends ResultReceiver
  {
    public DownloadReceiver(Handler handler)
    {
      super(handler);
    }
    
    protected void onReceiveResult(int installed, Bundle result)
    {
      Log.v("appnext", "download " + result.getString("package") + " installed " + (installed == 1));
    }
  }
}
