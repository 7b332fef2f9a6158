/*
 * Base class with an empty notify, so subclasses override it only when they need it.
 */
package com.mimelor.rongcloud.listener;

import io.rong.imlib.model.Message;

/**
 * 消息接收适配类
 */

public abstract class MessageReceiveAdapter implements IMessageReceiveListener {
    @Override
    public void notify(Message message) {
        // default implement
    }
}
