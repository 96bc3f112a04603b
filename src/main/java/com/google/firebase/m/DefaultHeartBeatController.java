/*
 * Stores heartbeats, each a wall-clock time plus a user-agent string, and later drains them into
 * one compressed, text-encoded header value. component() wires the app context, the app's
 * persistence key, the consumer set and a user-agent provider into the private constructor. That
 * constructor builds a storage supplier and a background executor. storeHeartBeat and
 * encodeHeartBeats both lock on the controller, so a store cannot land between the read and the
 * delete of a drain. The Task-returning methods first check that the device user is unlocked, and
 * if not they complete at once with "" or null, touching no storage.
 */
package com.google.firebase.m;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatController;
import com.google.firebase.heartbeatinfo.HeartBeatResult;
import com.google.firebase.inject.Provider;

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

public class DefaultHeartBeatController
  implements HeartBeatController, HeartBeatInfo
{
  private static final ThreadFactory THREAD_FACTORY = runnable -> new Thread(runnable, "heartbeat-information-executor");
  /**
   * With the private constructor, each get() runs the lambda and builds a new
   * HeartBeatInfoStorage, so the object is made only when a heartbeat is stored or read.
   */
  private final Provider<HeartBeatInfoStorage> storageProvider;
  private final Set<HeartBeatConsumer> consumers;
  private final Executor backgroundExecutor;
  private final Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentProvider;
  private final Context applicationContext;
  
  private DefaultHeartBeatController(Context context, String str, Set<HeartBeatConsumer> providers, Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentProvider) 
  {
    // Core size 0, maximum 1 and an unbounded queue mean tasks run one at a time on at most one
    // thread, in submission order. The idle thread ends after 30 seconds.
    this(() -> new HeartBeatInfoStorage(context, str), providers,
         new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY),
         userAgentProvider, context);
  }
  
  /**
   * Takes every collaborator directly, so a caller can pass its own storage provider and executor;
   * the private constructor delegates here.
   */
  DefaultHeartBeatController(Provider<HeartBeatInfoStorage> storageProvider, Set<HeartBeatConsumer> heartBeatProviders, Executor executor, Provider<com.google.firebase.platforminfo.UserAgentPublisher> userAgentProvider, Context appContext)
  {
    this.storageProvider = storageProvider;
    this.consumers = heartBeatProviders;
    this.backgroundExecutor = executor;
    this.userAgentProvider = userAgentProvider;
    this.applicationContext = appContext;
  }
  
  /**
   * The controller is registered under three interfaces. FirebaseApp is used only for its
   * persistence key. UserAgentPublisher is taken as a provider, so storeHeartBeat reads the user
   * agent afresh on each call.
   */
  public static Component<DefaultHeartBeatController> component() {
    return Component
      .builder(DefaultHeartBeatController.class, HeartBeatController.class, HeartBeatInfo.class)
      .add(Dependency.required(Context.class))
      .add(Dependency.required(com.google.firebase.FirebaseApp.class))
      .add(Dependency.setOf(HeartBeatConsumer.class))
      .add(Dependency.requiredProvider(com.google.firebase.platforminfo.UserAgentPublisher.class))
      .factory(container -> new DefaultHeartBeatController(container.get(Context.class), container.get(com.google.firebase.FirebaseApp.class).getPersistenceKey(),
          container.setOf(HeartBeatConsumer.class), container.getProvider(com.google.firebase.platforminfo.UserAgentPublisher.class)))
      .build();
  }
  
  /**
   * Reading the list and deleting it under one lock keeps storeHeartBeat() from writing between
   * them. Output is JSON such as {"heartbeats":[{"agent":"x","dates":[...]}],"version":"2"},
   * gzipped and then Base64-encoded.
   */
  private String encodeHeartBeats() throws IOException, JSONException {
    synchronized (this) {
      HeartBeatInfoStorage storage = storageProvider.get();
      List<HeartBeatResult> list = storage.getAllHeartBeats();
      storage.deleteAllHeartBeats();
      // An empty list still produces a payload, {"heartbeats":[],"version":"2"}, gzipped and
      // encoded like any other.
      JSONArray array = new JSONArray();
      for (int i = 0; i < list.size(); i++) {
        HeartBeatResult entry = list.get(i);
        
        // Each stored entry becomes one object holding its user agent and its dates.
        JSONObject object = new JSONObject();
        object.put("agent", entry.getUserAgent());
        object.put("dates", new JSONArray(entry.getUsedDates()));
        array.put(object);
      }
      
      JSONObject object = new JSONObject();
      object.put("heartbeats", array);
      object.put("version", "2");
      // Bytes flow from gos through bios into bytesOs. URL_SAFE, NO_WRAP and NO_PADDING keep '+',
      // '/', '=' and line breaks out of the text.
      ByteArrayOutputStream bytesOs = new ByteArrayOutputStream();
      
      // Gzip closes first and writes its trailer through Base64, so bytesOs is read only after
      // this block.
      try (Base64OutputStream bios = new Base64OutputStream(bytesOs, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
           GZIPOutputStream gos = new GZIPOutputStream(bios)) {
        gos.write(object.toString().getBytes("UTF-8"));
      } 
      
      // Base64 output is plain ASCII, so reading the bytes as UTF-8 yields exactly the encoded
      // characters.
      return bytesOs.toString("UTF-8");
    } 
  }
  
  private Void storeHeartBeat() {
    synchronized (this) {
      HeartBeatInfoStorage storage = storageProvider.get();
      // The timestamp is taken inside the lock, right before the write, so stored times follow the
      // order in which stores ran.
      long now = System.currentTimeMillis();
      String userAgent = userAgentProvider.get().getUserAgent();
      storage.storeHeartBeat(now, userAgent);
      return null;
    } 
  }
  
  /**
   * Task that completes with a string; this controller completes it with the encoded heartbeat
   * payload.
   */
  @Override
  public com.google.android.gms.tasks.Task<String> getHeartBeatsHeader() {
    // While the user is locked, the call returns "" without draining, and stored heartbeats stay
    // for a later call.
    if (!androidx.core.os.UserManagerCompat.isUserUnlocked(applicationContext)) {
      return com.google.android.gms.tasks.Tasks.forResult("");
    }
    // If encodeHeartBeats throws an IOException or JSONException, the task completes with that
    // failure instead of a string.
    return com.google.android.gms.tasks.Tasks.call(backgroundExecutor, () -> encodeHeartBeats());
  }
  
  /**
   * Runs storeHeartBeat on the calling thread, with no unlock check and no executor.
   */
  public Void recordHeartBeat() {
    return storeHeartBeat();
  }
  
  public com.google.android.gms.tasks.Task<Void> registerHeartBeat() {
    // With an empty consumer set, the task completes with null and nothing is posted.
    if (consumers.size() <= 0) {
      return com.google.android.gms.tasks.Tasks.forResult(null);
    }
    if (!androidx.core.os.UserManagerCompat.isUserUnlocked(applicationContext)) {
      return com.google.android.gms.tasks.Tasks.forResult(null);
    }
    // The task goes to the same executor that getHeartBeatsHeader uses.
    return com.google.android.gms.tasks.Tasks.call(backgroundExecutor, new RecordHeartBeatTask(this));
  }
}
