package com.appnext.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/** Stand-in for the ad network SDK's ad record: the fields of one ad in the server's JSON list. */
public class AppnextAd
  implements Serializable
{
  private final HashMap<String, String> fields = new HashMap<>();
  
  public AppnextAd(JSONObject json)
  {
    for (Iterator<String> keys = json.keys(); keys.hasNext();)
    {
      String key = keys.next();
      fields.put(key, json.optString(key));
    }
  }
  
  JSONObject toJson()
  {
    return new JSONObject(fields);
  }
  
  private String get(String name)
  {
    String value = fields.get(name);
    return value == null ? "" : value;
  }
  
  public String getBannerID()
  {
    return get("bannerId");
  }
  
  public String getAdTitle()
  {
    return get("title");
  }
  
  public String getAdDescription()
  {
    return get("description");
  }
  
  public String getImageURL()
  {
    return get("image");
  }
  
  public String getVideoUrl()
  {
    return get("video");
  }
  
  public String getCategories()
  {
    return get("categories");
  }
  
  public String getAdPackage()
  {
    return get("package");
  }
  
  public String getAppURL()
  {
    return get("marketUrl");
  }
  
  public String getStoreDownloads()
  {
    return get("downloads");
  }
  
  public String getStoreRating()
  {
    return get("rating");
  }
}
