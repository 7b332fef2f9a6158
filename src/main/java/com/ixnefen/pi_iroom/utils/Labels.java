/*
 * Turns role flags, the play or push mode and message result codes into fixed strings for log
 * lines.
 */
package com.ixnefen.pi_iroom.utils;

import com.ixnefen.pi_iroom.PIiRoom;
import com.ixnefen.pi_iroom.core.PIiRoomMessage;

public final class Labels {

    private Labels() {
    }

    /**
     * PIiRoom.ROLE_VIEWER means audience; any other value maps to NORMAL.
     */
    public static String roleLabel(int role) {
        return roleLabel(role == PIiRoom.ROLE_VIEWER);
    }

    public static String roleLabel(boolean audience) {
        // The int overload funnels into this boolean form, so both give the same two labels.
        return audience ? "VIEWER" : "NORMAL";
    }

    public static String playLabel(boolean play) {
        // True means the stream is played and false means it is pushed.
        return play ? "PLAY" : "PUSH";
    }

    /**
     * Maps the PIiRoomMessage.MSG_ result codes to labels; other values give UNKNOWN.
     */
    public static String resultLabel(int result) {
        String text;
        switch (result) {
            case PIiRoomMessage.MSG_VALID:
                text = "VALID";
                break;

            case PIiRoomMessage.MSG_ERR_IGNORE:
                text = "ERR_IGNORE";
                break;

            case PIiRoomMessage.MSG_ERR_REPORT:
                text = "ERR_REPORT";
                break;

            default:
                text = "UNKNOWN";
        }
        return text;
    }
}
