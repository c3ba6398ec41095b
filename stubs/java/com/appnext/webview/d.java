package com.appnext.webview;

/** Stand-in for the ad network SDK's script provider: a makes the page that loads the given script. */
public interface d
{
  String a(String scriptUrl);
}
