/*
 * Registers both plugins before super.onCreate, so the bridge that onCreate builds includes them.
 */
package com.ralroto.dial;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(SpeakerPlugin.class);
    registerPlugin(UpiForwardPlugin.class);
    super.onCreate(savedInstanceState);
  }
}
