/*
 * Connects the Flutter side to the home-screen widget over the "flutter.native/helper" method
 * channel. "arraynya" writes the month-start table and a title to the preferences file the widget
 * reads, then sets an alarm five seconds ahead whose broadcast makes SimpleAppWidget redraw.
 * "tambahwidget" asks the launcher to pin the widget. Any other method name is ignored.
 */
package com.taldezo.kalender;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;

public class MainActivity extends FlutterActivity {

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "flutter.native/helper")
      .setMethodCallHandler((call, result) -> {
        handleMethodCall(call, result);
      });
  }

  private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("arraynya")) {
      String inisinya = call.argument("inisinya");
      String judulnya = call.argument("judulB");
      SharedPreferences.Editor myPrefs = getSharedPreferences("UMMULQURA", Context.MODE_PRIVATE).edit();
      myPrefs.putString("ARRAY", inisinya);
      myPrefs.putString("JUDULBIJAK", judulnya);
      // False makes the next widget update skip the feed fetch and set the flag back to true, so
      // the title just stored is not compared straight away.
      myPrefs.putBoolean("STATUSBIJAK", false);
      myPrefs.apply();
      // Five seconds from now: a current time of 1,000,000 ms gives 1,005,000.
      long millis = Calendar.getInstance().getTimeInMillis() + 5000;
      scheduleAlarm(millis);
    } else if (call.method.equals("tambahwidget")) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        AppWidgetManager m = getSystemService(AppWidgetManager.class);
        ComponentName myProvider = new ComponentName(this, SimpleAppWidget.class);

        // If the launcher cannot pin widgets, nothing is requested and no message is shown.
        if (m.isRequestPinAppWidgetSupported()) {
          Intent pinnedWidgetCallbackIntent = new Intent(this, SimpleAppWidget.class);
          PendingIntent successCallback = PendingIntent.getBroadcast(this, 0, pinnedWidgetCallbackIntent, 0);
          m.requestPinAppWidget(myProvider, null, successCallback);
        }
      } else {
        Toast.makeText(this, "Versi Android tidak didukung, silakan tambahkan widget lewat halaman depan.", Toast.LENGTH_LONG).show();
      }
    }
  }

  /**
   * Uses the same request code 4 and target as SimpleAppWidget.scheduleAlarm, so with
   * FLAG_UPDATE_CURRENT both resolve to one PendingIntent and each call replaces the alarm the
   * other set. Each branch uses the most precise call its API level offers; from M the alarm also
   * fires while the device idles.
   */
  public void scheduleAlarm(Long time) {
    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    Intent intentAlarm = new Intent(this, SimpleAppWidget.class);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 4, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    } else {
      alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    }
    System.out.println("alarm widget aktif");
  }
}
