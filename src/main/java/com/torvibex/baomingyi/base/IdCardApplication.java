/*
 * Application subclass whose onCreate only runs the default startup.
 */
package com.torvibex.baomingyi.base;

import android.app.Application;

public class IdCardApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();

  }
}
