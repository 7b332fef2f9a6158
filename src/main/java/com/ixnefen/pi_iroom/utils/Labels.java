package com.ixnefen.pi_iroom.utils;

import com.ixnefen.pi_iroom.PIiRoom;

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
        return audience ? "VIEWER" : "NORMAL";
    }

    public static String playLabel(boolean play) {
        return play ? "PLAY" : "PUSH";
    }

    /**
     * Maps result codes 0 to 2 to labels; other values give UNKNOWN.
     */
    public static String resultLabel(int result) {
        String text;
        switch (result) {
            case 0:
                text = "VALID";
                break;

            case 1:
                text = "ERR_IGNORE";
                break;

            case 2:
                text = "ERR_REPORT";
                break;

            default:
                text = "UNKNOWN";
        }
        return text;
    }
}
