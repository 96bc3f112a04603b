package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.heartbeatinfo.HeartBeatResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Heartbeat store: each user agent is a key whose value is the set of days (yyyy-MM-dd, UTC) it
 * sent a heartbeat on.
 */
class HeartBeatInfoStorage
{
  private final SharedPreferences prefs;
  
  HeartBeatInfoStorage(Context context, String persistenceKey)
  {
    this.prefs = context.getSharedPreferences(persistenceKey, Context.MODE_PRIVATE);
  }
  
  /**
   * The set from getStringSet must not be changed, so the days are copied first.
   */
  void storeHeartBeat(long millis, String userAgent) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    Set<String> days = new HashSet<>(prefs.getStringSet(userAgent, new HashSet<>()));
    days.add(format.format(new Date(millis)));
    prefs.edit().putStringSet(userAgent, days).commit();
  }
  
  @SuppressWarnings("unchecked")
  List<HeartBeatResult> getAllHeartBeats() {
    List<HeartBeatResult> list = new ArrayList<>();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      list.add(HeartBeatResult.create(entry.getKey(), new ArrayList<>((Set<String>) entry.getValue())));
    }
    return list;
  }
  
  void deleteAllHeartBeats() {
    prefs.edit().clear().commit();
  }
}
