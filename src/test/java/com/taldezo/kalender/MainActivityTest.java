/*
 * Checks the two channel calls that MainActivity handles. arraynya stores the Hijri table and
 * quote state and schedules the widget's first refresh, and tambahwidget asks the launcher to pin
 * the widget.
 */
package com.taldezo.kalender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private MainActivity activity;

  @Before
  public void launch() {
    activity = Host.launch();
  }

  @Test
  public void arraynyaStoresTheTableAndSetsTheWidgetAlarm() {
    // Taken before the call, so the alarm expected 5000 ms later is allowed 1000 ms either way.
    long now = System.currentTimeMillis();
    Host.arraynya(activity, "Sabar");

    SharedPreferences prefs = activity.getSharedPreferences("UMMULQURA", Context.MODE_PRIVATE);
    assertEquals(Host.monthStarts(), prefs.getString("ARRAY", null));
    assertEquals("Sabar", prefs.getString("JUDULBIJAK", null));
    // The default of true makes a missing flag fail the check, so arraynya must have written it as
    // false.
    assertFalse(prefs.getBoolean("STATUSBIJAK", true));
    ScheduledAlarm alarm = Host.nextAlarm(activity);
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    // A zero window means an exact alarm rather than a batched one.
    assertEquals(0, alarm.getWindowLengthMs());
    assertEquals(now + 5000, alarm.getTriggerAtMs(), 1000);
    ShadowPendingIntent operation = shadowOf(alarm.operation);
    assertTrue(operation.isBroadcast());
    // Request code 4 and the explicit component identify the widget's refresh broadcast.
    assertEquals(4, operation.getRequestCode());
    assertEquals(SimpleAppWidget.class.getName(), operation.getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void tambahwidgetPinsTheWidgetOnlyWhereTheLauncherCan() {
    Host.arraynya(activity, "Sabar");
    AppWidgetManager widgets = activity.getSystemService(AppWidgetManager.class);
    ComponentName provider = new ComponentName(activity, SimpleAppWidget.class);
    Host.call(activity, "tambahwidget", Map.of());
    // Pinning counts as unsupported until the next step enables it, so this first call places
    // nothing.
    assertEquals(0, widgets.getAppWidgetIds(provider).length);

    shadowOf(widgets).setRequestPinAppWidgetSupported(true);
    Host.call(activity, "tambahwidget", Map.of());
    int[] placed = widgets.getAppWidgetIds(provider);
    assertEquals(1, placed.length);
    // The Hijri line ends in " H" once the table stored at the start is there to convert today's
    // date.
    assertTrue(Host.text(shadowOf(widgets).getViewFor(placed[0]), R.id.hijriah).endsWith(" H"));
  }
}
