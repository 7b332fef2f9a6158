/*
 * Callback taking two arguments of types P1 and P2; kept by @Keep.
 */
package com.ixnefen.libp31.functions;

import android.support.annotation.Keep;

@Keep
public interface Action2<P1, P2> {
  void call(P1 p1, P2 p2);
}
