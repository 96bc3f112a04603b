package com.google.firebase.m;

public interface j {
  /**
   * Task that completes with a string; g completes it with the encoded heartbeat payload.
   */
  c.a.a.a.g.h<String> a();
}
