/*
 * Downloads the newest entry of a JSON feed on a worker thread, stores its title in the shared
 * preferences and posts a NotificationTask to the handler's thread. savedTitle holds the title
 * read before this run, so the task can compare it with the new one even though run has already
 * overwritten the stored value.
 */
package com.taldezo.kalender;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Implement a Runnable to execute the fetch method
class FeedFetcher implements Runnable {
  final Handler handler;
  final Context context;
  final String savedTitle;
  /**
   * Stays null when the download or parsing fails, which NotificationTask treats as nothing to
   * show.
   */
  String title;
  String snippet;

  FeedFetcher(SimpleAppWidget simpleAppWidget, String savedTitle, Context context, Handler handler) {
    this.savedTitle = savedTitle;
    this.context = context;
    this.handler = handler;
  }

  public void run() {
    HttpFetcher client = new HttpFetcher();
    String url = System.getProperty("kalender.feed", "https://calendar-feed.example") + "/feeds/posts/default/-/MASEHI/?alt=json&max-results=1";
    String response = client.download(url);
    System.out.println("bijak harian");
    if (response != null) {
      try {
        JSONObject feed = new JSONObject(response).getJSONObject("feed");
        JSONArray entries = feed.getJSONArray("entry");
        JSONObject entry = entries.getJSONObject(0);
        title = entry.getJSONObject("title").getString("$t");
        System.out.println(title);
        String content = entry.getJSONObject("content").getString("$t");
        // At most 40 characters are kept: content of 100 characters gives its first 40 followed by
        // " ...".
        snippet = content.substring(0, Math.min(40, content.length())) + " ...";
        System.out.println(snippet);
        System.out.println("judulHaditsnya");
        System.out.println(savedTitle);
        SharedPreferences.Editor myPrefs = context.getSharedPreferences("UMMULQURA", Context.MODE_PRIVATE).edit();
        myPrefs.putString("JUDULBIJAK", title);
        myPrefs.apply();
      } catch (JSONException e) {
        System.out.println(e.getMessage());
      }
    }
    // Posts the result to the UI thread
    handler.post(new NotificationTask(this, response));
  }
}
