/*
 * Runs one whole pass of the app for a person to watch: serve the posts, store the table and
 * title, pin a widget, fire its alarm and wait for the fetch. It then taps the widget and prints
 * the date it shows, the activity the tap starts, the next alarm time, the stored title and any
 * notifications.
 */
package com.taldezo.kalender;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import feedserver.FeedServer;

import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric hosts the app, the feed server's stand-in serves the posts file
 * (-Dkalender.posts, the sample in stubs/ by default), and the Dart side stores the Hijri table and
 * the title given with -Dkalender.judul, then asks for the widget. It prints what a person sees.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void start() throws Exception {
    // Without -Dkalender.posts the path is taken relative to the working directory.
    FeedServer server = new FeedServer(0, Paths.get(System.getProperty("kalender.posts", "stubs/feedserver/posts.txt")));
    System.setProperty("kalender.feed", server.address());
    MainActivity activity = Host.launch();
    AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
    // Without pin support tambahwidget places no widget, as MainActivityTest checks, and the
    // lookup below would find none.
    shadowOf(widgets).setRequestPinAppWidgetSupported(true);
    Host.arraynya(activity, System.getProperty("kalender.judul", ""));
    Host.call(activity, "tambahwidget", Map.of());
    Host.fireNextAlarm(activity);
    Host.awaitFetch();
    server.stop();

    // Takes the first id of this provider, which is the widget pinned above.
    View widget = shadowOf(widgets).getViewFor(widgets.getAppWidgetIds(new ComponentName(activity, SimpleAppWidget.class))[0]);
    widget.findViewById(R.id.semua).performClick();
    System.out.println("\nWidget:       " + Host.text(widget, R.id.hari) + ", " + Host.text(widget, R.id.tanggal) + " "
        + Host.text(widget, R.id.bulan) + " | " + Host.text(widget, R.id.hijriah));
    System.out.println("Tap opens:    " + shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    // The trigger time is shown in the system's default time zone.
    System.out.println("Next refresh: " + LocalDateTime.ofInstant(
        Instant.ofEpochMilli(Host.nextAlarm(activity).getTriggerAtMs()), ZoneId.systemDefault()));
    // An empty string is printed when no title is stored.
    System.out.println("Quote title:  " + activity.getSharedPreferences("UMMULQURA", Context.MODE_PRIVATE).getString("JUDULBIJAK", ""));
    for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
      System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE) + ": "
          + n.extras.getString(Notification.EXTRA_TEXT));
    }
  }
}
