// Stand-in for Capacitor's Android bridge; see README.
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Names the plugin that the page calls. */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
  String name();
}
