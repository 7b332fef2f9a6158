/*
 * Packs the files in the powerinfo subdirectory of a given root into a timestamped zip and posts
 * it as a multipart form to a URL obtained from the native getUrl. It can also delete those log
 * files. Each public operation runs on its own new thread and reports one status code through
 * LogManagerCallback on that thread. The archive is written in the root directory, one level above
 * the log directory, so it is never added to its own archive or removed by deleteLogs. Loading the
 * class also loads urlnativelib.
 */
package com.ixnefen.psloglib;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PSLogManager {
    /**
     * Used both as the copy buffer length and as the BufferedInputStream size.
     */
    private static final int BUFFER_SIZE = 256;
    /**
     * Both uploadLogs and deleteLogs require the caller's coopid to equal this exactly.
     */
    private static final String COOP_ID = "COOP_ID_PLACEHOLDER";
    /**
     * Status codes delivered to the callback; upload and cleanup use the same set.
     */
    public static final int SUCCESS = 0;
    public static final int INVALID_ARGUMENTS = 1;
    public static final int COOP_ID_MISMATCH = 2;
    public static final int INVALID_DIRECTORY = 3;
    public static final int NO_LOG_FILES = 4;
    public static final int COMPRESS_FAILED = 5;
    public static final int UPLOAD_FAILED = 6;

    private String rootPath;
    private String logDir;
    private LogManagerCallback callback;

    static {
        System.loadLibrary("urlnativelib");
    }

    /**
     * A slash is appended to the given root, so "/data/app" gives rootPath "/data/app/" and logDir
     * "/data/app/powerinfo/". The callback may be null, in which case results are dropped.
     */
    public PSLogManager(String logRootDir, LogManagerCallback callback) {
        this.rootPath = logRootDir + "/";
        this.logDir = logRootDir + "/powerinfo/";
        this.callback = callback;
    }

    public void uploadLogs(final String coopid, final String devicetype, final String devicegroup,
                           final int ndSelect, final int rsPort) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Empty arguments are checked before the coopid comparison, so an empty coopid
                // reports INVALID_ARGUMENTS rather than a mismatch.
                if (TextUtils.isEmpty(coopid)
                        || TextUtils.isEmpty(devicetype)
                        || TextUtils.isEmpty(devicegroup)) {
                    notifyUploadResult(INVALID_ARGUMENTS);
                    return;
                } else if (!coopid.equals(COOP_ID)) {
                    notifyUploadResult(COOP_ID_MISMATCH);
                    return;
                } else {
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                    String formattedDate = simpleDateFormat.format(date);
                    // The name uses the device's default time zone; with devicetype "X 1" and
                    // devicegroup "g" it becomes "<timestamp>_Android_X1_g.zip" once spaces are
                    // removed.
                    String filename = formattedDate + "_Android_" + devicetype + "_" + devicegroup + ".zip";
                    filename = filename.replace(" ", "");
                    int compressResult = zipLogFiles(filename);
                    String path = rootPath + filename;
                    File file = new File(path);
                    // The file's existence is checked before the compress result, so a missing
                    // archive always reports COMPRESS_FAILED whatever code zipLogFiles returned.
                    if (!file.exists() || !file.isFile()) {
                        notifyUploadResult(COMPRESS_FAILED);
                        return;
                    } else if (compressResult != SUCCESS) {
                        notifyUploadResult(compressResult);
                        file.delete();
                        return;
                    } else {
                        OkHttpClient client = new OkHttpClient.Builder().build();
                        // The file is sent in the form field "file", with its full local path as
                        // the file name.
                        MultipartBody body = new MultipartBody.Builder()
                                .addFormDataPart("file", path,
                                        RequestBody.create(
                                                MediaType.parse("Content-Type: multipart/form-data"), file))
                                .setType(MultipartBody.FORM)
                                .build();
                        String url = getUrl(ndSelect, rsPort);
                        Request request = new Request.Builder().url(url).post(body).build();
                        String src = "";
                        try {
                            Response response = client.newCall(request).execute();
                            src = response.body() == null ? "" : response.body().string();
                            // Success is judged only by this substring in the response body, not
                            // by the HTTP status.
                            if (!src.contains("/storage/upload_file/")) {
                                file.delete();
                                notifyUploadResult(UPLOAD_FAILED);
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            file.delete();
                            notifyUploadResult(UPLOAD_FAILED);
                            return;
                        }
                        // Once an archive reaches the upload stage, it is deleted on every
                        // outcome.
                        file.delete();
                        notifyUploadResult(SUCCESS);
                    }
                }
            }
        }).start();
    }

    public void deleteLogs(final String coopid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both an empty and a non-matching coopid are reported as COOP_ID_MISMATCH.
                if (TextUtils.isEmpty(coopid) || !coopid.equals(COOP_ID)) {
                    notifyCleanResult(COOP_ID_MISMATCH);
                    return;
                } else if (TextUtils.isEmpty(logDir)) {
                    notifyCleanResult(INVALID_DIRECTORY);
                    return;
                } else {
                    File dir = new File(logDir);
                    if (!dir.isDirectory()) {
                        notifyCleanResult(INVALID_DIRECTORY);
                    } else {
                        File[] files = dir.listFiles();
                        // Only regular files are removed and subdirectories are left. SUCCESS is
                        // reported even if an individual delete fails.
                        for (File file: files) {
                            if (file.isFile() && file.exists()) {
                                file.delete();
                            }
                        }
                        notifyCleanResult(SUCCESS);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns one of the status codes and writes the archive to rootPath plus filename.
     */
    private int zipLogFiles(String filename) {
        if (TextUtils.isEmpty(logDir)) {
            return INVALID_DIRECTORY;
        }
        File dir = new File(logDir);
        if (!dir.isDirectory()) {
            return INVALID_DIRECTORY;
        } else {
            File[] files = dir.listFiles();
            // An empty log directory yields NO_LOG_FILES and no archive is created.
            if (files == null || files.length <= 0) {
                return NO_LOG_FILES;
            }
            filename = rootPath + filename;

            try {
                ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
                byte[] buf = new byte[BUFFER_SIZE];
                for (File file : files) {
                    // Subdirectories are skipped, so the archive is flat.
                    if (!file.isFile()) {
                        continue;
                    }
                    String filepath = logDir + file.getName();
                    FileInputStream fis = new FileInputStream(filepath);
                    BufferedInputStream bis = new BufferedInputStream(fis, BUFFER_SIZE);
                    // The entry name is the text after the last slash, which is the bare file
                    // name.
                    ZipEntry zipEntry = new ZipEntry(filepath.substring(filepath.lastIndexOf("/") + 1));
                    zos.putNextEntry(zipEntry);
                    int count;
                    while ((count = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
                        zos.write(buf, 0, count);
                    }
                    bis.close();
                }
                zos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return COMPRESS_FAILED;
            }
        }
        return SUCCESS;
    }

    private void notifyUploadResult(int result) {
        if (callback != null) {
            callback.onUploadResult(result);
        }
    }

    private void notifyCleanResult(int result) {
        if (callback != null) {
            callback.onCleanResult(result);
        }
    }

    @Keep
    public interface LogManagerCallback {
        void onUploadResult(int rs);
        void onCleanResult(int rs);
    }

    /**
     * Implemented in urlnativelib, which is loaded in the static initializer; it supplies the
     * upload endpoint for the given channel and port.
     */
    private native String getUrl(int channelId, int rsPort);
}
