// Stand-in for Capacitor's Android bridge; see README.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/** Shows the bridge's WebView and loads the plugins registered before onCreate. */
public class BridgeActivity extends Activity {
  private final List<Class<? extends Plugin>> pluginClasses = new ArrayList<>();

  public void registerPlugin(Class<? extends Plugin> pluginClass) {
    pluginClasses.add(pluginClass);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bridge bridge = new Bridge(new WebView(this));
    for (Class<? extends Plugin> pluginClass : pluginClasses) {
      Plugin plugin;
      try {
        plugin = pluginClass.getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
      plugin.bridge = bridge;
      plugin.context = this;
      bridge.add(plugin);
      plugin.load();
    }
    // This stub loads no page into the bare WebView, unlike Capacitor, which serves the app's web
    // assets.
    setContentView(bridge.getWebView());
  }
}
