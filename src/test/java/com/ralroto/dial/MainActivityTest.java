/*
 * Robolectric tests that launch MainActivity from the package's launcher intent, then drive it the
 * way its page and its links would. Speaker calls are posted to the bridge's JavaScript interface
 * as page messages, and the answer is read back from the last JavaScript the WebView evaluated.
 * URL handling is driven through the installed WebViewClient with proxy requests. Audio routing is
 * checked on the shadow AudioManager, and started activities on the shadow application. Every
 * field is rebuilt by launch before each test, so no state carries between tests.
 */
package com.ralroto.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowWebSettings;

import java.lang.reflect.Proxy;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private Intent launcher;
  private MainActivity activity;
  private AudioManager audio;
  private WebView webView;

  @Before
  public void launch() {
    // Set before the activity is built, so the WebView created in onCreate starts from this agent.
    // The later test expects "; wv" and " Version/4.0" to be removed from it.
    ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15; wv) Version/4.0 Chrome/130.0");
    launcher = app.getPackageManager().getLaunchIntentForPackage("com.ralroto.dial");
    // setup() runs create, start and resume, so BridgeActivity.onCreate has registered the plugins
    // and set the WebView as content.
    activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    audio = activity.getSystemService(AudioManager.class);
    // The bridge's WebView is the only child that setContentView puts under the content frame.
    webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** Posts the page's message to the bridge; returns the data that the page receives. */
  private JSONObject call(String method, String options) throws Exception {
    ((Bridge) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(
        "{\"pluginId\":\"Speaker\",\"methodName\":\"" + method + "\",\"options\":" + options + ",\"callbackId\":\"7\"}");
    // postMessage only queues the plugin call with webView.post, so the main looper must be idled
    // before the answer exists.
    shadowOf(Looper.getMainLooper()).idle();
    String js = shadowOf(webView).getLastEvaluatedJavascript();
    // The answer has the form window.Capacitor.fromNative({...}), so the text between the first
    // '(' and the last ')' is the JSON. A rejected call has no "data", and getJSONObject throws,
    // which fails the test.
    return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("data");
  }

  private boolean open(String url) {
    // Every interface method returns the parsed Uri, so only getUrl gives a usable answer. A
    // boolean method such as isForMainFrame would fail on the cast.
    WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    // True means the client handled the URL itself; false hands it back to the WebView to load.
    return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request);
  }

  @Test
  public void launcherStartsMainActivityWithBridgeWebView() {
    assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    assertEquals(R.style.AppTheme_NoActionBarLaunch, (int) shadowOf(activity).callGetThemeResId());
    assertEquals("Dial", activity.getString(R.string.app_name));
    // MainActivity is expected to install its own client as a direct subclass of the bridge's
    // client.
    assertEquals(BridgeWebViewClient.class, shadowOf(webView).getWebViewClient().getClass().getSuperclass());
  }

  @Test
  public void speakerSetWithoutBuiltInDevicesUsesLegacyApi() throws Exception {
    // No communication devices are given to the shadow, so the plugin is expected to use
    // setSpeakerphoneOn and the communication mode.
    JSONObject r = call("set", "{\"on\":true}");
    assertEquals("legacy", r.getString("api"));
    assertTrue(r.getBoolean("actual"));
    assertTrue(audio.isSpeakerphoneOn());
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
  }

  @Test
  public void speakerSetChoosesMatchingCommunicationDevice() throws Exception {
    // The earpiece is listed first, so picking the speaker for on:true shows the choice goes by
    // device type, not by list position.
    shadowOf(audio).setAvailableCommunicationDevices(Arrays.asList(
        AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(),
        AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()));
    JSONObject r = call("set", "{\"on\":true}");
    assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, r.getInt("deviceType"));
    assertEquals("communication-device", r.getString("api"));

    // Empty options give requested false, and routing is expected to return to the earpiece.
    r = call("set", "{}");
    assertFalse(r.getBoolean("requested"));
    assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, audio.getCommunicationDevice().getType());
  }

  @Test
  public void speakerGetReportsRouting() throws Exception {
    // Before any set, -1 marks that no communication device is reported.
    assertEquals(-1, call("get", "{}").getInt("deviceType"));
    call("set", "{\"on\":true}");
    JSONObject r = call("get", "{}");
    assertTrue(r.getBoolean("speakerOn"));
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, r.getInt("mode"));
  }

  @Test
  public void upiForwardDropsWebViewMarkersFromUserAgent() {
    assertEquals("Mozilla/5.0 (Linux; Android 15) Chrome/130.0", webView.getSettings().getUserAgentString());
  }

  @Test
  public void upiForwardLaunchesPaymentLinksAndHandsBackTheRest() {
    assertTrue(open("upi://pay?pa=shop@bank"));
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("upi://pay?pa=shop@bank", started.getDataString());
    assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    assertTrue(open("intent://pay#Intent;scheme=upi;component=com.other/.Pay;end"));
    started = shadowOf(app).getNextStartedActivity();
    assertEquals("upi://pay", started.getDataString());
    assertNull(started.getComponent());

    assertFalse(open("https://example.com/"));
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void upiForwardWithoutPaymentAppFallsBackOrLeavesLinkToWebView() {
    // With this setting, startActivity throws when nothing resolves the intent, which stands for a
    // device without a payment app.
    shadowOf(app).checkActivities(true);
    // The percent-encoded fallback is expected to be decoded and loaded once the main looper runs.
    assertTrue(open("intent://pay#Intent;scheme=upi;S.browser_fallback_url=https%3A%2F%2Fpay.example%2F;end"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("https://pay.example/", shadowOf(webView).getLastLoadedUrl());

    assertTrue(open("upi://pay"));
    // This intent URI lacks its ";end" terminator and is expected to go back to the WebView.
    assertFalse(open("intent://pay#Intent;scheme=upi"));
  }
}
