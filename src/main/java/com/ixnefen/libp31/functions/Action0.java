/*
 * Callback with no arguments; @Keep keeps it through code shrinking.
 */
package com.ixnefen.libp31.functions;

import android.support.annotation.Keep;

@Keep
public interface Action0 {
  void call();
}
