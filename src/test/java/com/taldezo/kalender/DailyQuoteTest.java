/*
 * Checks the daily-quote step of the widget refresh against a local HTTP feed server that reads
 * its posts from a temporary file each test writes. Each test stores a title through the Dart
 * call, fires two alarms and waits for the fetch, then reads the title kept in the UMMULQURA
 * preferences and the notifications posted. The feed address travels in the kalender.feed system
 * property, which is set before launch and cleared after each test.
 */
package com.taldezo.kalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import feedserver.FeedServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyQuoteTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private Path posts;
  private FeedServer server;
  private MainActivity activity;

  @Before
  public void start() throws IOException {
    posts = folder.newFile().toPath();
    // Port 0 lets the server take any free loopback port, which address() then reports.
    server = new FeedServer(0, posts);
    System.setProperty("kalender.feed", server.address());
    activity = Host.launch();
    // Binds widget id 1 to the SimpleAppWidget provider, so the manager reports one widget placed
    // for this provider.
    shadowOf(AppWidgetManager.getInstance(activity)).bindAppWidgetId(1, new ComponentName(activity, SimpleAppWidget.class));
  }

  @After
  public void stop() {
    System.clearProperty("kalender.feed");
    server.stop();
  }

  /** The Dart side stores a title; the refresh right after skips the fetch and the next one fetches. */
  private String fetchAfter(String storedTitle) throws InterruptedException {
    Host.arraynya(activity, storedTitle);
    Host.fireNextAlarm(activity);
    Host.fireNextAlarm(activity);
    Host.awaitFetch();
    // A null result means no title was ever stored.
    return activity.getSharedPreferences("UMMULQURA", Context.MODE_PRIVATE).getString("JUDULBIJAK", null);
  }

  private List<Notification> notifications() {
    return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
  }

  @Test
  public void newTitleAfterAStoredOneIsNotified() throws Exception {
    // The server answers with the last block first, so the newest post is the Sabar one.
    Files.writeString(posts, "MASEHI\nIlmu\nIlmu tanpa amal bagaikan pohon tanpa buah.\n\n"
        + "MASEHI\nSabar\nSabar itu pahit pada awalnya, tetapi buahnya lebih manis daripada madu.\n");
    assertEquals("Sabar", fetchAfter("Ilmu"));

    assertEquals(1, notifications().size());
    Notification notification = notifications().get(0);
    assertEquals("Kata Bijak Hari Ini", notification.extras.getString(Notification.EXTRA_TITLE));
    // The expected text is the content's first 40 characters, ending in bua, followed by " ...".
    assertEquals("Sabar itu pahit pada awalnya, tetapi bua ...", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("com.taldezo.kalender", notification.getChannelId());
    assertEquals(MainActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntents()[0].getComponent().getClassName());
  }

  @Test
  public void firstFetchAndTheSameTitleAgainAreStoredWithoutNotifying() throws Exception {
    Files.writeString(posts, "MASEHI\nSabar\nSabar itu indah.\n");
    assertEquals("Sabar", fetchAfter(""));
    assertEquals("Sabar", fetchAfter("Sabar"));
    assertTrue(notifications().isEmpty());
  }

  @Test
  public void failedDownloadOrEmptyFeedKeepsTheStoredTitle() throws Exception {
    Files.writeString(posts, "HIJRIAH\nAwal Bulan\nAwal bulan ditandai oleh hilal.\n");
    // The only post is labelled HIJRIAH, while the first test shows the fetch reads MASEHI posts,
    // so the feed's entry array comes back empty.
    assertEquals("Ilmu", fetchAfter("Ilmu"));
    // Every request path now starts with /hilang, which the server's pattern can't match, so it
    // answers 404.
    System.setProperty("kalender.feed", server.address() + "/hilang");
    assertEquals("Ilmu", fetchAfter("Ilmu"));
    assertTrue(notifications().isEmpty());
  }
}
