// Stand-in for Capacitor's Android bridge; see README.
package com.getcapacitor;

import org.json.JSONObject;

/** One call from the page: its options, and the way its answer goes back. */
public class PluginCall {
  private final Bridge bridge;
  private final String callbackId;
  private final JSONObject options;

  PluginCall(Bridge bridge, String callbackId, JSONObject options) {
    this.bridge = bridge;
    this.callbackId = callbackId;
    this.options = options != null ? options : new JSONObject();
  }

  public Boolean getBoolean(String name, Boolean defaultValue) {
    Object value = options.opt(name);
    return value instanceof Boolean ? (Boolean) value : defaultValue;
  }

  public void resolve(JSObject data) {
    bridge.answer(new JSObject().put("callbackId", callbackId).put("success", true).put("data", data));
  }

  public void reject(String message) {
    JSObject error = new JSObject().put("message", message);
    bridge.answer(new JSObject().put("callbackId", callbackId).put("success", false).put("error", error));
  }
}
