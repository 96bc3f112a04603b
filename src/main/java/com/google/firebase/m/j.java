package com.google.firebase.m;

public interface j {
  /**
   * Task that completes with a string; g completes it with the encoded heartbeat payload.
   */
  com.google.android.gms.tasks.Task<String> a();
}
