package com.appnext.core;

import android.content.Context;

/** Stand-in for the ad network SDK's ad: the placement and the categories that a request carries. */
public class Ad
{
  protected Context context;
  protected String placementID;
  private String categories = "";
  
  public Ad(Context context, String placementID)
  {
    this.context = context;
    this.placementID = placementID;
  }
  
  public String getCategories()
  {
    return categories;
  }
  
  public void setCategories(String categories)
  {
    this.categories = categories;
  }
  
  public String getPostback()
  {
    return "";
  }
}
