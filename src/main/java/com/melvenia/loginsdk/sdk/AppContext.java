/*
 * Keeps the application Context behind a weak reference so that static code can reach it.
 * ApiClient reads it for the device id and network type.
 */
package com.melvenia.loginsdk.sdk;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AppContext {

  private static WeakReference contextRef;

  public static void setContext(Context context) {
    contextRef = new WeakReference(context);
  }

  public static Context getContext() {
    // Null before setContext is called, or after the Context has been garbage collected.
    return contextRef != null ? (Context) contextRef.get() : null;
  }

}
