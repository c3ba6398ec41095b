package com.appnext.core;

/** Stand-in for the ad network SDK's click helper: the answer to resolving an ad's market link. */
public class AppnextCK
{
  public interface IMarket
  {
    void onMarket(String marketUrl);
    
    void error(String message);
  }
}
