package com.taldezo.kalender;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.StringJoiner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** Plays the host's part and the Dart side over the channel, for the tests and the start. */
final class Host {
  static MainActivity launch() {
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static void call(MainActivity activity, String method, Map<String, ?> arguments) {
    activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
        .send("flutter.native/helper", new MethodCall(method, arguments), new MethodChannel.Result() {});
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void arraynya(MainActivity activity, String judul) {
    call(activity, "arraynya", Map.of("inisinya", monthStarts(), "judulB", judul));
  }

  /** Each Hijri month's first day from 1 Muharram 1356 on: its Julian day number less 2400000. */
  static String monthStarts() {
    StringJoiner table = new StringJoiner(",");
    for (HijrahDate month = HijrahDate.of(1356, 1, 1); month.get(ChronoField.YEAR) < 1500;
        month = month.plus(1, ChronoUnit.MONTHS)) {
      table.add(Long.toString(LocalDate.from(month).toEpochDay() + 40588));
    }
    return table.toString();
  }

  static ShadowAlarmManager.ScheduledAlarm nextAlarm(Context context) {
    return shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
  }

  /** Fires the next alarm as the alarm clock would and delivers its broadcast. */
  static void fireNextAlarm(Context context) {
    shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(nextAlarm(context));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits up to 10 s for the fetch to post its result to the main looper, then runs it. */
  static void awaitFetch() throws InterruptedException {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    for (int i = 0; i < 200 && main.isIdle(); i++) {
      Thread.sleep(50);
    }
    main.idle();
  }

  static String text(View widget, int id) {
    return ((TextView) widget.findViewById(id)).getText().toString();
  }
}
