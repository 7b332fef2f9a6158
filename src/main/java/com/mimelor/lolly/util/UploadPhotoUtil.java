/*
 * Starts the system image picker; the choice comes back to the activity's onActivityResult under
 * the request code below.
 */
package com.mimelor.lolly.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class UploadPhotoUtil {

    /**
     * The request code the screens handle for a photo picked from the gallery.
     */
    private static final int REQUEST_CHOOSE_LOCAL_PHOTO = 324;

    public static void chooseLocalPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Data and type are set in one call because setData and setType each clear the other.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CHOOSE_LOCAL_PHOTO);
    }
}
