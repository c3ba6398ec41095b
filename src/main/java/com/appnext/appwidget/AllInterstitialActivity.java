package com.appnext.appwidget;

import android.content.Intent;
import android.os.Bundle;

import com.appnext.ads.interstitial.InterstitialActivity;

import java.util.ArrayList;

public class AllInterstitialActivity
  extends InterstitialActivity
{
  String bannerId = "";
  
  protected void onCreate(Bundle savedInstanceState)
  {
    // Read before super.onCreate so bannerId is set when the parent's setup runs. The intent must
    // carry extras.
    bannerId = getIntent().getExtras().getString("banner");
    super.onCreate(savedInstanceState);
  }
  
  protected void b()
  {
    // The callbacks load URLs into a, so the request starts on the UI thread. Nothing happens
    // while a is null.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        if (a != null)
        {
          OfferWallApi.getInstance().a(AllInterstitialActivity.this, null, c_3, new com.appnext.core.b.a_2()
          {
            public void a(ArrayList ads)
            {
              String str = OfferWallApi.getInstance().a(ads);
              AllInterstitialActivity.this.a.loadUrl("javascript:(function() { Appnext.loadAppWall(" + str + "); })()");
            }
            
            public void a(String str)
            {
              AllInterstitialActivity.this.a(str);
              AllInterstitialActivity.this.a(c_3, str, "ads error");
              AllInterstitialActivity.this.finish();
            }
          });
        }
      }
    });
  }
  
  /**
   * Back does not finish this activity. It sends the home screen to the front in a new task.
   */
  public void onBackPressed()
  {
    Intent startMain = new Intent("android.intent.action.MAIN");
    startMain.addCategory("android.intent.category.HOME");
    startMain.setFlags(268435456);
    startActivity(startMain);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // a is cleared of its layout only if it exists.
    if (a != null) {
      a.loadUrl("javascript:(function() { Appnext.Layout.destroy('internal'); })()");
    }
  }
}
