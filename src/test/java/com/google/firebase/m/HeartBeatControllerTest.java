/*
 * Drives DefaultHeartBeatController through its own component registration: two heartbeats from
 * different user agents are read back by decoding the header, then a locked user gets no-op calls,
 * then the header comes back empty once unlocked. The agent field feeds the user agent publisher,
 * so changing it between calls changes what is stored. Each task is awaited on a separate thread.
 * The header is decoded by undoing the controller's Base64 and gzip steps in reverse order.
 */
package com.google.firebase.m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatControllerTest
{
  /** Tasks.await refuses the main thread, which runs the test. */
  private static final ExecutorService WAITER = Executors.newSingleThreadExecutor();
  private String agent;

  @Test
  public void headerCarriesEachAgentOnceThenNothingWhileLocked() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    FirebaseApp app = FirebaseApp.initializeApp(context,
        new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build(), "hb");
    // One HeartBeatConsumer goes into the set because registerHeartBeat queues nothing when the
    // set is empty.
    DefaultHeartBeatController controller = ComponentRuntime.builder(Runnable::run)
        .addComponent(Component.of(context, Context.class))
        .addComponent(Component.of(app, FirebaseApp.class))
        .addComponent(Component.of(() -> agent, UserAgentPublisher.class))
        .addComponent(Component.intoSet(new HeartBeatConsumer() {}, HeartBeatConsumer.class))
        .addComponent(DefaultHeartBeatController.component())
        .build()
        .get(DefaultHeartBeatController.class);

    agent = "a/1";
    await(controller.registerHeartBeat());
    agent = "b/2";
    await(controller.registerHeartBeat());
    // Storage keeps days as UTC yyyy-MM-dd strings, so LocalDate in UTC gives the same text, and
    // each agent gets the one date of this run.
    String today = "[\"" + LocalDate.now(ZoneOffset.UTC) + "\"]";
    assertEquals(Map.of("a/1", today, "b/2", today), heartbeats(await(controller.getHeartBeatsHeader())));

    UserManager users = context.getSystemService(UserManager.class);
    // While locked, registerHeartBeat returns a completed task without storing c/3, and the header
    // is the empty string.
    shadowOf(users).setUserUnlocked(false);
    agent = "c/3";
    await(controller.registerHeartBeat());
    assertEquals("", await(controller.getHeartBeatsHeader()));
    shadowOf(users).setUserUnlocked(true);
    // Empty: the first header cleared the store and the locked registerHeartBeat() stored nothing.
    assertEquals(Map.of(), heartbeats(await(controller.getHeartBeatsHeader())));
  }

  private static <T> T await(Task<T> task) throws Exception {
    return WAITER.submit(() -> Tasks.await(task)).get();
  }

  private static Map<String, String> heartbeats(String header) throws Exception {
    // URL-safe decoding accepts the unpadded output that the controller's URL_SAFE, NO_WRAP and
    // NO_PADDING flags produce.
    byte[] json = new GZIPInputStream(new ByteArrayInputStream(Base64.getUrlDecoder().decode(header))).readAllBytes();
    JSONObject payload = new JSONObject(new String(json, "UTF-8"));
    assertEquals("2", payload.getString("version"));
    JSONArray list = payload.getJSONArray("heartbeats");
    Map<String, String> found = new HashMap<>();
    for (int i = 0; i < list.length(); i++) {
      // The dates array stays as JSON text so it compares directly with today, which is built the
      // same way.
      found.put(list.getJSONObject(i).getString("agent"), list.getJSONObject(i).getJSONArray("dates").toString());
    }
    return found;
  }
}
