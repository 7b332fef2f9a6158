/*
 * Stand-in for the IM vendor SDK's ParcelUtils, written for this project. In-memory stand-in, not
 * the vendor's code. Each value is written as a presence marker (0 = null, 1 = present) followed
 * by the value; other objects are written as their toString() text and read back as a String.
 */
package io.rong.common;

import android.os.Parcel;

public class ParcelUtils {

    private ParcelUtils() {
    }

    public static void writeToParcel(Parcel out, String value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeString(value);
        }
    }

    public static void writeToParcel(Parcel out, Integer value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeInt(value);
        }
    }

    /**
     * Any other object (e.g. a JSON object) travels as its text; read it with readFromParcel.
     */
    public static void writeToParcel(Parcel out, Object value) {
        writeToParcel(out, value == null ? null : value.toString());
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 0 ? null : in.readString();
    }

    public static Integer readIntFromParcel(Parcel in) {
        return in.readInt() == 0 ? null : Integer.valueOf(in.readInt());
    }
}
