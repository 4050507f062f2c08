// Stand-in for Capacitor's Android bridge; see README.
package com.getcapacitor;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Owns the WebView. The page calls postMessage on "androidBridge" with
 * {pluginId, methodName, options, callbackId}; answers come back through
 * window.Capacitor.fromNative({callbackId, success, data | error}).
 */
public class Bridge {
  private final WebView webView;
  private final Map<String, Plugin> plugins = new HashMap<>();

  Bridge(WebView webView) {
    this.webView = webView;
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new BridgeWebViewClient(this));
    webView.addJavascriptInterface(this, "androidBridge");
  }

  public WebView getWebView() {
    return webView;
  }

  void add(Plugin plugin) {
    plugins.put(plugin.getClass().getAnnotation(CapacitorPlugin.class).name(), plugin);
  }

  /** Called by the page off the main thread; the plugin method runs on the WebView's. */
  @JavascriptInterface
  public void postMessage(String message) {
    webView.post(() -> {
      try {
        JSONObject m = new JSONObject(message);
        PluginCall call = new PluginCall(this, m.getString("callbackId"), m.optJSONObject("options"));
        String pluginId = m.getString("pluginId");
        String methodName = m.getString("methodName");
        Plugin plugin = plugins.get(pluginId);
        if (plugin != null) {
          for (Method method : plugin.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(PluginMethod.class)) {
              method.invoke(plugin, call);
              return;
            }
          }
        }
        call.reject("Not implemented: " + pluginId + "." + methodName);
      } catch (Exception e) {
        Log.e("Bridge", "call failed: " + message, e);
      }
    });
  }

  void answer(JSObject result) {
    webView.evaluateJavascript("window.Capacitor.fromNative(" + result + ")", null);
  }
}
