/*
 * Event posted with the base keyboard-show type; it carries the keyboard height given by the
 * poster, which handlers read through getKeyboardHeight.
 */
package com.mimelor.lolly.base.events;

import com.mimelor.lolly.event.EventFactory;

public class KeyboardShowEvent extends EventFactory.FissionEvent {
    int mKeyboardHeight;

    public KeyboardShowEvent(int keyboardHeight) {
        super(EventFactory.Base.EVENT_KEYBOARD_SHOW);
        this.mKeyboardHeight = keyboardHeight;
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }
}
