/*
 * Callback interface with a single method that asks for a reload.
 */
package com.selledor.administrator.feinnorecyclerview.action;

public interface ReloadListener {
    void reload();
}
