/*
 * Draws the widget with today's weekday, Gregorian date and a Hijri date, then arms an alarm for
 * the next midnight whose broadcast redraws it. The Hijri date comes from today's Julian day,
 * shifted to a modified Julian day and placed within the month-start table that MainActivity
 * stores under ARRAY. Depending on the STATUSBIJAK flag, an update also starts FeedFetcher on a
 * worker thread. Every broadcast received, the alarm included, updates all placed instances.
 */
package com.taldezo.kalender;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleAppWidget extends AppWidgetProvider {

  /**
   * Renders the instance with id i; onUpdate calls it once per id, so the fetch and alarm below
   * repeat for each instance.
   */
  private void updateWidget(Context context, AppWidgetManager appWidgetManager, int i) {
    int tanggal, masehi;
    Calendar kalenderIni = Calendar.getInstance();
    // Calendar numbers Sunday as 1 through Saturday as 7; MONTH below is zero-based.
    int hari = kalenderIni.get(Calendar.DAY_OF_WEEK);
    String namaHari = null, namaMasehi = null;
    switch (hari) {
      case 1:
        namaHari = "Ahad";
        break;
      case 2:
        namaHari = "Senin";
        break;
      case 3:
        namaHari = "Selasa";
        break;
      case 4:
        namaHari = "Rabu";
        break;
      case 5:
        namaHari = "Kamis";
        break;
      case 6:
        namaHari = "Jumat";
        break;
      case 7:
        namaHari = "Sabtu";
        break;
    }
    tanggal = kalenderIni.get(Calendar.DAY_OF_MONTH);
    String teksTanggal = Integer.toString(tanggal);
    masehi = kalenderIni.get(Calendar.MONTH);
    switch (masehi) {
      case 0:
        namaMasehi = "Januari";
        break;
      case 1:
        namaMasehi = "Februari";
        break;
      case 2:
        namaMasehi = "Maret";
        break;
      case 3:
        namaMasehi = "April";
        break;
      case 4:
        namaMasehi = "Mei";
        break;
      case 5:
        namaMasehi = "Juni";
        break;
      case 6:
        namaMasehi = "Juli";
        break;
      case 7:
        namaMasehi = "Agustus";
        break;
      case 8:
        namaMasehi = "September";
        break;
      case 9:
        namaMasehi = "Oktober";
        break;
      case 10:
        namaMasehi = "Nopember";
        break;
      case 11:
        namaMasehi = "Desember";
        break;
    }

    SharedPreferences sharedPref = context.getSharedPreferences("UMMULQURA", Context.MODE_PRIVATE);
    // ARRAY must hold integers separated by commas, in ascending order. Until MainActivity has
    // stored it there is nothing to show; the alarm that MainActivity then sets refreshes again.
    String mstrStringArray = sharedPref.getString("ARRAY", "");
    if (mstrStringArray.isEmpty()) {
      return;
    }
    // split drops trailing empty pieces, so "100,130," yields two entries; a piece that is not a
    // plain integer, including one with spaces, makes parseInt throw NumberFormatException and the
    // update fails.
    String[] monthStartTexts = mstrStringArray.split(",");
    int length = monthStartTexts.length;
    int[] monthStarts = new int[length];
    for (int x = 0; x < monthStartTexts.length; x++) {
      monthStarts[x] = Integer.parseInt(monthStartTexts[x]);
    }

    // Index 0 is a placeholder; the month arithmetic below only yields 1 to 12.
    String[] bulanHijriah = new String[]{"", "Muharram", "Safar", "Rabiul Awal", "Rabiul Akhir", "Jumadil Awal", "Jumadil Akhir", "Rajab", "Sha'ban", "Ramadhan", "Syawal", "Dzulkaiddah", "Dzulhijjah"};
    double day = kalenderIni.get(Calendar.DAY_OF_MONTH);
    double month = kalenderIni.get(Calendar.MONTH) + 1;
    double year = kalenderIni.get(Calendar.YEAR);
    // January and February count as months 13 and 14 of the previous year, as the Julian day
    // formula requires.
    if (month < 3) {
      year -= 1;
      month += 12;
    }
    // Julian day number of today's Gregorian date
    double a = Math.floor(year / 100);
    double b = Math.floor((a / 4));
    a -= b;
    a = 2 - a;
    b = Math.floor(365.25 * (year + 4716));
    double c = Math.floor(30.6001 * (month + 1));
    a += b;
    a += c + day;
    a = a - 1524;
    // Example: with year 1999, month 13 and day 1, a becomes -13 after the century step, b is
    // 2452653, c is 428, and the total less 1524 is 2451545.
    double julianDay = a;
    b = Math.floor(((a - 1867216.25) / 36524.25));
    c = Math.floor(b / 4);
    a += b + 1;
    a = a - c;
    a += 1524;
    b = Math.floor((a - 122.1) / 365.25);
    c = Math.floor(365.25 * b);
    b = Math.floor((a - c) / 30.6001);
    c = Math.floor(30.6001 * b);

    // Modified Julian day, looked up in the table of Hijri month starts
    a = julianDay - 2400000;

    // Counts table entries not greater than today's value, stopping at the first larger one. The
    // first entry must not exceed today, otherwise monthStarts[monthCount - 1] throws.
    int monthCount = 0;
    for (int x = 0; x < length; x++) {
      // Entries 51500, 51530 and 51560 with today at 51545 give monthCount 2.
      if (monthStarts[x] > a) {
        break;
      }
      monthCount++;
    }

    // Turns the count into a month and year: monthCount 1 gives b 16261 and c floor(16260 / 12) =
    // 1355, so b becomes 1 (Muharram) and the year 1356; each further entry advances b by one,
    // wrapping after 12.
    b = monthCount + 16260;
    c = b - 1;
    c = Math.floor(c / 12);
    b = b - (12 * (c));
    String bulanBerjalan = bulanHijriah[(int) b];
    c = c + 1;
    // Counts the month's start as day 1: a start of 51540 with today at 51545 gives day 6.
    int tgl = (int) (a - monthStarts[monthCount - 1]) + 1;
    int tahun = (int) c;
    String tanggalIslam = tgl + " " + bulanBerjalan + " " + tahun + " " + "H";
    System.out.println(tanggalIslam);

    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_app_widget);
    views.setTextViewText(R.id.tanggal, teksTanggal);
    views.setTextViewText(R.id.bulan, namaMasehi);
    views.setTextViewText(R.id.hari, namaHari);
    views.setTextViewText(R.id.hijriah, tanggalIslam);

    Intent intent = new Intent(context, MainActivity.class);
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
    views.setOnClickPendingIntent(R.id.semua, pendingIntent);

    String savedTitle = sharedPref.getString("JUDULBIJAK", "");
    // Defaults to true when the key is missing, so every update fetches unless MainActivity has
    // just stored false; one update consumes that false.
    boolean statusBijak = sharedPref.getBoolean("STATUSBIJAK", true);
    if (statusBijak) {
      fetchHadith(context, savedTitle);
      System.out.println("tulis hadits bernilai true");
    } else {
      SharedPreferences.Editor myPrefs = sharedPref.edit();
      myPrefs.putBoolean("STATUSBIJAK", true);
      myPrefs.apply();
      System.out.println("status hadits false tulis true");
    }

    // The start of tomorrow in the device's time zone; re-arming on each update keeps the date
    // moving daily.
    Calendar kalenderBesok = Calendar.getInstance();
    kalenderBesok.set(Calendar.HOUR_OF_DAY, 0);
    kalenderBesok.set(Calendar.MINUTE, 0);
    kalenderBesok.set(Calendar.SECOND, 0);
    kalenderBesok.add(Calendar.DATE, 1);
    long timemillis = kalenderBesok.getTimeInMillis();
    scheduleAlarm(context, timemillis);

    appWidgetManager.updateAppWidget(i, views);
  }

  /**
   * Each call builds its own single-thread executor; shutdown lets the submitted FeedFetcher
   * finish and then ends the thread.
   */
  public void fetchHadith(Context context, String savedTitle) {
    ExecutorService executor = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());

    executor.execute(new FeedFetcher(this, savedTitle, context, handler));
    executor.shutdown();
  }

  /**
   * Same request code as MainActivity.scheduleAlarm, so whichever runs last decides the next
   * redraw.
   */
  public void scheduleAlarm(Context context, Long time) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intentAlarm = new Intent(context, SimpleAppWidget.class);
    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 4, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    } else {
      alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    System.out.println("welcome onreceive 1");
    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
    ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
    // Redraws every placed widget on any broadcast; for the standard update action,
    // super.onReceive then calls onUpdate a second time.
    onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
    super.onReceive(context, intent);
    System.out.println("welcome onreceive 2");
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    System.out.println("welcome update");
    for (int i : appWidgetIds) {
      updateWidget(context, appWidgetManager, i);
    }
  }
}
