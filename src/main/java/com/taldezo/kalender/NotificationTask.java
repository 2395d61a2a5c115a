/*
 * Runs on the handler's thread after a fetch and decides whether the new title warrants a
 * notification. One is shown only when the fetch produced a title that differs from the title
 * stored before the fetch, and that stored title was not empty, so the first fetch only records a
 * title. Tapping the notification opens MainActivity with its parent stack.
 */
package com.taldezo.kalender;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

// Runs on the UI thread after the feed has been fetched
class NotificationTask implements Runnable {
  final String response;
  final FeedFetcher feedFetcher;

  NotificationTask(FeedFetcher feedFetcher, String response) {
    this.feedFetcher = feedFetcher;
    this.response = response;
  }

  public void run() {
    // if null is received then there has been an error during the fetch.
    if (response != null && feedFetcher.title != null) {
      if (!feedFetcher.title.equals(feedFetcher.savedTitle)) {
        // An empty saved title means no earlier title was known, so no notification is raised.
        if (!feedFetcher.savedTitle.equals("")) {
          Intent notificationIntent = new Intent(feedFetcher.context, MainActivity.class);
          TaskStackBuilder stackBuilder = TaskStackBuilder.create(feedFetcher.context);
          stackBuilder.addParentStack(MainActivity.class);
          stackBuilder.addNextIntent(notificationIntent);
          PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
          Notification.Builder builder = new Notification.Builder(feedFetcher.context);
          Notification n = builder.setContentTitle("Kata Bijak Hari Ini")
                  .setContentText(feedFetcher.snippet).setSmallIcon(R.drawable.ic_launch)
                  .setAutoCancel(true).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                  .setShowWhen(true).setContentIntent(pendingIntent).build();
          NotificationManager notificationManager = (NotificationManager) feedFetcher.context.getSystemService(Context.NOTIFICATION_SERVICE);
          // From O onward a channel is required; creating one with an id that already exists does
          // not add a second channel.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "com.taldezo.kalender";
            builder.setChannelId(id);
            NotificationChannel channel = new NotificationChannel(id, "notif", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
          }
          // The id is always 0, so each new notification replaces the previous one instead of
          // stacking.
          notificationManager.notify(0, n);
        }
      }
    }
  }
}
