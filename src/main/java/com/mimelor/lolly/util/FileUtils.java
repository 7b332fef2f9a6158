/*
 * Stream helper that drains an InputStream into a string.
 */
package com.mimelor.lolly.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String readTextInputStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding happens once after all bytes are read, so a UTF-8 character split across
            // two 4096-byte reads comes out whole. A read failure still reaches the finally block
            // and closes the stream.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
