// Stand-in for Capacitor's Android bridge; see README.
package com.getcapacitor;

import android.webkit.WebViewClient;

/** The bridge's page client; a plugin's own client extends it so the bridge's callbacks stay. */
public class BridgeWebViewClient extends WebViewClient {
  public BridgeWebViewClient(Bridge bridge) {}
}
