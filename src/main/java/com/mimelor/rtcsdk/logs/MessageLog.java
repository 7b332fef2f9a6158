/*
 * Appends received messages to a log file on external storage, one line per message: a millisecond
 * timestamp followed by the message as JSON. Every instance writes to its own file, named by its
 * creation time in milliseconds. Those numeric names are what let init's background pruning sort
 * the files oldest first and delete them. init schedules that pruning on a low-priority pool
 * thread, so it can run alongside writes.
 */
package com.mimelor.rtcsdk.logs;

import android.os.Environment;

import com.mimelor.sdk.net.Convert;
import com.mimelor.sdk.threadpool.Priority;
import com.mimelor.sdk.threadpool.ThreadManger;

import io.rong.imlib.model.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

public class MessageLog {
    private static final int MAX_FILE_COUNT = 10;
    private static final String PATH = "/sdcard/lolly/messages/";

    private static MessageLog instance;
    public static void init() {
        ThreadManger.getInstance().execute(Priority.LOW, new Runnable() {
            @Override
            public void run() {
                clearLog();
            }
        });
    }
    public static MessageLog getInstance() {
        if (instance == null) {
            instance = new MessageLog();
        }
        return instance;
    }

    private MessageLog() {
        // A millisecond name makes each instance's file new. It also lets clearLog compare file
        // names as numbers.
        fileName = ""+System.currentTimeMillis();
    }

    private static void clearLog() {
        File dir = new File(PATH);
        String[] files = dir.list();
        if (files == null) {
            return;
        }
        int size = files.length;
        // Pruning starts once the folder holds MAX_FILE_COUNT files or more.
        if (size >= MAX_FILE_COUNT) {
            // sort
            for (int j = size; j >= MAX_FILE_COUNT; j--) {
                for (int i = 0; i < j - 1; i++) {
                    // Every entry in the folder must be a numeric name, or parseLong throws
                    // NumberFormatException out of clearLog.
                    long l1 = Long.parseLong(files[i]);
                    long l2 = Long.parseLong(files[i + 1]);
                    if (l1 < l2) {
                        String temp = files[i];
                        files[i] = files[i + 1];
                        files[i + 1] = temp;
                    }
                }
                String currentLog = files[j - 1];
                new File(PATH + currentLog).delete();
            }
        }
    }

    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    String fileName ;
    public void writeMessage(Message message) {
        StringBuilder sb = new StringBuilder();
        sb.append("[" + fmt.format(System.currentTimeMillis()) + "]:");
        sb.append(Convert.toJson(message));

        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            // When external storage isn't mounted, the message is dropped without any error.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dir = new File(PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Opened in append mode, so every message goes onto the end of this instance's
                // file.
                fos = new FileOutputStream(PATH + fileName, true);
                osw = new OutputStreamWriter(fos);
                osw.append("\n");
                osw.append(sb.toString());

                osw.flush();
                fos.close();
            }
        } catch (Exception e) {
        }
    }
}
