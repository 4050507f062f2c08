// Stand-in for Capacitor's Android bridge; see README.
package com.getcapacitor;

import android.content.Context;

/** A native plugin; BridgeActivity hands it the bridge and the context before load(). */
public class Plugin {
  Bridge bridge;
  Context context;

  public Context getContext() {
    return context;
  }

  public Bridge getBridge() {
    return bridge;
  }

  public void load() {}
}
