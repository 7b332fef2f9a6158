/*
 * Holds a copy-on-write list of listeners of type I. Subclasses iterate over it to pass each event
 * to every registered listener.
 */
package com.ixnefen.libp31;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class CallbackList<I> {
    protected final List<I> callbacks = new CopyOnWriteArrayList<>();

    void add(I callback) {
        callbacks.add(callback);
    }

    void removeCallback(I callback) {
        callbacks.remove(callback);
    }

    void clear() {
        callbacks.clear();
    }
}
