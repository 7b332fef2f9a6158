/*
 * Single-method callback handed each received RongCloud Message through notify.
 */
package com.mimelor.rongcloud.listener;

import io.rong.imlib.model.Message;

public interface IMessageReceiveListener {
    void notify(Message message);
}
