/*
 * Callback taking one argument of type P; kept by @Keep.
 */
package com.ixnefen.libp31.functions;

import android.support.annotation.Keep;

@Keep
public interface Action1<P> {
  void call(P p);
}
