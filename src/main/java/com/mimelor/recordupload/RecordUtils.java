/*
 * Stores events as JSON through Convert and reads them back by name; save, read and delete lock on
 * the class, while getFiles does not.
 */
package com.mimelor.recordupload;

import com.mimelor.sdk.PieSDK;
import com.mimelor.sdk.net.Convert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Saved events, one JSON file each, in the app's private "record" folder. Files are named by
 * the callers and passed around by name.
 */
public class RecordUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static File dir() {
        File dir = new File(PieSDK.getmContext().getFilesDir(), "record");
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the whole event over any earlier content of the file.
     */
    public static synchronized void saveRecordByJsonToFile(BaseEvent event, String fileName) {
        // FileOutputStream truncates an existing file, and an IOException is only printed, so
        // callers get no signal that saving failed.
        try (OutputStream out = new FileOutputStream(new File(dir(), fileName))) {
            out.write(Convert.toJson(event).getBytes(UTF8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The names of all saved files; null if the folder can't be listed.
     */
    public static String[] getFiles() {
        return dir().list();
    }

    /**
     * The saved event, or null if the file can't be read or parsed.
     */
    public static synchronized BaseEvent getRecordFromFile(String fileName) {
        File file = new File(dir(), fileName);
        // The buffer is sized from the file's length; a missing file reports 0, and the open then
        // throws FileNotFoundException, giving null.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop runs until the buffer is
            // full or the stream ends; only the bytes read are decoded.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Convert.fromJson(new String(bytes, 0, read, UTF8), BaseEvent.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void deleteRecrodFile(String fileName) {
        // The delete result is ignored; a missing file changes nothing.
        new File(dir(), fileName).delete();
    }
}
