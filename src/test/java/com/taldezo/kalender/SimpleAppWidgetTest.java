/*
 * Checks what the widget shows and schedules after an alarm refresh by comparing it with
 * java.time's Gregorian and Hijrah dates for today. It also checks that a widget updated before
 * the Hijri table arrives gets its Hijri line once arraynya stores the table and the alarm fires.
 * The name arrays hold the words the widget is expected to use.
 */
package com.taldezo.kalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SimpleAppWidgetTest {
  /**
   * Indexed by the day-of-week value modulo 7: Sunday is 7, giving 0 and Ahad, and Monday is 1,
   * giving Senin.
   */
  private static final String[] HARI = {"Ahad", "Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu"};
  private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
      "Agustus", "September", "Oktober", "Nopember", "Desember"};
  /**
   * Indexed by the Hijri month less one, so month 9 gives Ramadhan.
   */
  private static final String[] HIJRIAH = {"Muharram", "Safar", "Rabiul Awal", "Rabiul Akhir",
      "Jumadil Awal", "Jumadil Akhir", "Rajab", "Sha'ban", "Ramadhan", "Syawal", "Dzulkaiddah", "Dzulhijjah"};

  @Test
  public void alarmRefreshShowsTodayInBothCalendarsAndSkipsTheFirstFetch() throws InterruptedException {
    MainActivity activity = Host.launch();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
    widgets.bindAppWidgetId(1, new ComponentName(activity, SimpleAppWidget.class));
    // Port 1 on loopback, where this test runs no server, so a fetch could only fail.
    System.setProperty("kalender.feed", "http://127.0.0.1:1");
    Host.arraynya(activity, "Sabar");
    // This is the first refresh after arraynya, the one that skips the fetch.
    Host.fireNextAlarm(activity);

    LocalDate today = LocalDate.now();
    HijrahDate hijri = HijrahDate.from(today);
    View widget = widgets.getViewFor(1);
    assertEquals(HARI[today.getDayOfWeek().getValue() % 7], Host.text(widget, R.id.hari));
    assertEquals(Integer.toString(today.getDayOfMonth()), Host.text(widget, R.id.tanggal));
    assertEquals(BULAN[today.getMonthValue() - 1], Host.text(widget, R.id.bulan));
    assertEquals(hijri.get(ChronoField.DAY_OF_MONTH) + " " + HIJRIAH[hijri.get(ChronoField.MONTH_OF_YEAR) - 1]
        + " " + hijri.get(ChronoField.YEAR) + " H", Host.text(widget, R.id.hijriah));

    widget.findViewById(R.id.semua).performClick();
    assertEquals(MainActivity.class.getName(),
        shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    // The refresh keeps the current milliseconds, so the alarm lies within a second after midnight.
    long midnight = today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    // midnight + 500 with 500 ms either side is the range from midnight to midnight + 1000; a
    // refresh at 14:03:07.250 expects 00:00:00.250.
    assertEquals(midnight + 500, Host.nextAlarm(activity).getTriggerAtMs(), 500);

    // The fetch, had it run, would post its result to the main looper even though it fails.
    assertTrue(activity.getSharedPreferences("UMMULQURA", Context.MODE_PRIVATE).getBoolean("STATUSBIJAK", false));
    Thread.sleep(500);
    // The main looper is still idle after 500 ms, so nothing was posted and no fetch ran.
    assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    System.clearProperty("kalender.feed");
  }

  @Test
  public void widgetPlacedBeforeTheTableArrivesWaitsForIt() {
    Context context = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
    widgets.bindAppWidgetId(1, new ComponentName(context, SimpleAppWidget.class));
    // Sends an update broadcast for widget 1 before MainActivity has run, so no table has been
    // stored yet.
    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, SimpleAppWidget.class)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
    // Idling the main looper delivers the broadcast to the provider.
    shadowOf(Looper.getMainLooper()).idle();

    MainActivity activity = Host.launch();
    Host.arraynya(activity, "Sabar");
    Host.fireNextAlarm(activity);
    assertTrue(Host.text(widgets.getViewFor(1), R.id.hijriah).endsWith(" H"));
  }
}
