/*
 * Event posted with the base keyboard-hide type; it carries the keyboard height given by the
 * poster, which handlers read through getKeyboardHeight.
 */
package com.mimelor.lolly.base.events;

import com.mimelor.lolly.event.EventFactory;

public class KeyboardHideEvent extends EventFactory.FissionEvent {
    int mKeyboardHeight;

    public KeyboardHideEvent(int keyboardHeight) {
        super(EventFactory.Base.EVENT_KEYBOARD_HIDE);
        this.mKeyboardHeight = keyboardHeight;
    }

    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }
}
