/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.mimelor.lolly;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.mimelor.lolly.permission.C2D_MESSAGE";
    }
}
