/*
 * Opens from a widget tap and shows a grey screen with a spinning progress bar. If the intent
 * carries an "ad" extra, the tap is an install click. The activity resolves the market link and
 * reports an event when the link does not contain the ad's package. It starts a download tracker,
 * opens the home screen and then the link, and finishes. Without that extra, it shows a
 * CustomInterstitial for the intent's placement and banner and finishes at once.
 */
package com.appnext.appwidget;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.appnext.ads.DownloadTracker;
import com.appnext.core.AppnextActivity;
import com.appnext.core.AppnextAd;
import com.appnext.core.AppnextCK;
import com.appnext.core.CoreUtils;
import com.appnext.resources.R;

public class TransparentActivity
  extends AppnextActivity
{
  protected void onCreate(Bundle bundle)
  {
    // Set before super.onCreate.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    super.onCreate(bundle);
    RelativeLayout layout = new RelativeLayout(this);
    layout.setBackgroundColor(Color.parseColor("#eeeeee"));
    setContentView(layout);
    ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
    progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.spinner_48_inner_holo));
    progressBar.setIndeterminate(true);
    progressBar.setProgress(0);
    layout.addView(progressBar);
    // Rotates from 360 to 0 degrees about the center, one turn per second, repeating forever.
    RotateAnimation animation = new RotateAnimation(360.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setDuration(1000L);
    animation.setRepeatCount(Animation.INFINITE);
    progressBar.setAnimation(animation);
    ((RelativeLayout.LayoutParams)progressBar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    // Only the install fill-in intent from WidgetListFactory puts an "ad" extra; the icon and play
    // intents take the interstitial branch below.
    if (getIntent().hasExtra("ad"))
    {
      // Install click: resolve the market link and open it
      final AppnextAd ad = (AppnextAd)getIntent().getSerializableExtra("ad");
      resolveMarketUrl(ad, new AppnextCK.IMarket()
      {
        public void onMarket(String marketUrl)
        {
          try
          {
            // A failure while reporting, including a null marketUrl, is swallowed so the link is
            // still opened below.
            if ((ad != null) && (!marketUrl.contains(ad.getAdPackage()))) {
              TransparentActivity.this.notifier.serverNotify(CoreUtils.buildUrl("admin.adnetwork.example", "applink"), ad.getBannerID(), "YOUR_PLACEMENT_ID", "ADW", marketUrl, "SetROpenV1");
            }
          }
          catch (Exception e) {}
          // The tracker is started only when the ad deserialized, and it uses the application
          // context so it outlives this activity.
          if (ad != null) {
            new DownloadTracker(ad.getAdPackage(), marketUrl, CoreUtils.buildUrl("admin.adnetwork.example", "applink"), ad.getBannerID(), "YOUR_PLACEMENT_ID", "ADW", new DownloadReceiver(new Handler())).start(TransparentActivity.this.getApplicationContext());
          }
          try
          {
            // Home is started before the market link, so the link opens on top of the home screen,
            // and back from it lands on home.
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TransparentActivity.this.startActivity(homeIntent);
            Intent viewIntent = new Intent("android.intent.action.VIEW");
            viewIntent.setData(Uri.parse(marketUrl));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TransparentActivity.this.startActivity(viewIntent);
            TransparentActivity.this.finish();
            return;
          }
          catch (Exception e) {}
          // Reached only when starting either intent threw, for example when no app can open the
          // URL; the activity still closes.
          TransparentActivity.this.finish();
        }
        
        public void error(String message)
        {
          // The resolution error message is reported with the "SetDOpenV1" event name, and no link
          // is opened.
          TransparentActivity.this.notifier.serverNotify(CoreUtils.buildUrl("admin.adnetwork.example", "applink"), ad.getBannerID(), "YOUR_PLACEMENT_ID", "ADW", message, "SetDOpenV1");
          TransparentActivity.this.finish();
        }
      });
      return;
    }
    // The placement and banner extras from the list row are passed on; if the intent has no extras
    // bundle, getExtras() returns null and this line throws.
    CustomInterstitial interstitial = new CustomInterstitial(this, getIntent().getExtras().getString("placementID"), getIntent().getExtras().getString("banner"));
    interstitial.setBackButtonCanClose(true);
    interstitial.setAutoPlay(true);
    interstitial.showAd();
    // Finishes right after calling showAd, so this activity is only a launch point for the
    // interstitial.
    finish();
  }
  
  @Override
  protected void onAdError(String error) {}
  
  /**
   * super.onBackPressed is not called, so back only brings the home screen forward and never
   * finishes this activity.
   */
  public void onBackPressed()
  {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.HOME");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }
}
