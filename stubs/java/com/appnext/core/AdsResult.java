package com.appnext.core;

import java.util.ArrayList;

/** Stand-in for the ad network SDK's result of one request: the ads that passed isAdValid. */
public class AdsResult
{
  public final ArrayList<AppnextAd> ads;
  
  public AdsResult(ArrayList<AppnextAd> ads)
  {
    this.ads = ads;
  }
}
