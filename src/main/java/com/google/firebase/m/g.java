package com.google.firebase.m;

import android.content.Context;
import android.util.Base64OutputStream;

import com.google.firebase.components.n;
import com.google.firebase.components.u;
import com.google.firebase.n.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the heartbeat payload and records heartbeats. All storage access happens under this
 * object's lock.
 */
public class g
  implements j, k
{
  /**
   * Gives the single worker thread a fixed name so it can be picked out in thread dumps.
   */
  private static final ThreadFactory a = runnable -> new Thread(runnable, "heartbeat-information-executor");
  private final b_2<l> b_4;
  private final Set<h> e;
  private final Executor f;
  private final b_2<com.google.firebase.p.i> d;
  private final Context c_4;
  
  private g(Context context, String str, Set<h> providers, b_2<com.google.firebase.p.i> userAgentProvider) 
  {
    // Core size 0, max 1 and an unbounded queue run tasks one at a time in submit order. The idle
    // thread ends after 30 seconds.
    this(() -> new l(context, str), providers,
         new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), a),
         userAgentProvider, context);
  }
  
  g(b_2<l> storageProvider, Set<h> heartBeatProviders, Executor executor, b_2<com.google.firebase.p.i> userAgentProvider, Context appContext)
  {
    this.b_4 = storageProvider;
    this.e = heartBeatProviders;
    this.f = executor;
    this.d = userAgentProvider;
    this.c_4 = appContext;
  }
  
  /**
   * The dependencies declared here must cover every type the factory lambda reads from the
   * container.
   */
  public static n<g> b() {
    return n
      .b(g.class, j.class, k.class)
      .b(u.i(Context.class))
      .b(u.i(com.google.firebase.h.class))
      .b(u.k(h.class))
      .b(u.j(com.google.firebase.p.i.class))
      .f(container -> new g(container.a(Context.class), container.a(com.google.firebase.h.class).l(),
          container.b(h.class), container.c(com.google.firebase.p.i.class)))
      .d();
  }
  
  /**
   * Reading the list and calling b() under one lock keeps g() from writing between them. Output is
   * JSON such as {"heartbeats":[{"agent":"x","dates":[...]}],"version":"2"}, gzipped and then
   * Base64-encoded.
   */
  private String d() throws IOException, JSONException {
    synchronized (this) {
      l storage = b_4.get();
      List<m> list = storage.c();
      storage.b();
      JSONArray array = new JSONArray();
      for (int i = 0; i < list.size(); i++) {
        m entry = list.get(i);
        
        JSONObject object = new JSONObject();
        object.put("agent", entry.c());
        object.put("dates", new JSONArray(entry.b()));
        array.put(object);
      }
      
      JSONObject object = new JSONObject();
      object.put("heartbeats", array);
      object.put("version", "2");
      ByteArrayOutputStream bytesOs = new ByteArrayOutputStream();
      
      // Flags 11 are URL_SAFE, NO_WRAP and NO_PADDING. Gzip closes first and writes its trailer
      // through Base64, so bytesOs is read only after this block.
      try (Base64OutputStream bios = new Base64OutputStream(bytesOs, 11);
           GZIPOutputStream gos = new GZIPOutputStream(bios)) {
        gos.write(object.toString().getBytes("UTF-8"));
      } 
      
      return bytesOs.toString("UTF-8");
    } 
  }
  
  private Void g() {
    synchronized (this) {
      l storage = b_4.get();
      long now = System.currentTimeMillis();
      String userAgent = d.get().a();
      storage.e(now, userAgent);
      return null;
    } 
  }
  
  @Override
  public c.a.a.a.g.h<String> a() {
    // When the context check fails, an already-completed task is returned and storage is left
    // untouched.
    if (!b.d.d.h.a(c_4)) {
      return c.a.a.a.g.k.e("");
    }
    return c.a.a.a.g.k.c(f, () -> d());
  }
  
  public Void h() {
    return g();
  }
  
  public c.a.a.a.g.h<Void> j() {
    // Nothing is queued when no providers are registered or when the context check fails.
    if (e.size() <= 0) {
      return c.a.a.a.g.k.e(null);
    }
    if (!b.d.d.h.a(c_4)) {
      return c.a.a.a.g.k.e(null);
    }
    return c.a.a.a.g.k.c(f, new e(this));
  }
}
