/*
 * Fills the full-screen photo view at construction. It reads the Photo from the intent, loads it
 * from a file path or a resource URL, and routes the view's finish callback to closing the
 * activity.
 */
package com.mimelor.lolly.checkoreditpic.view;

import android.app.Activity;

import com.mimelor.lolly.R;
import com.mimelor.lolly.checkoreditpic.activity.PreviewAndEditActivity;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.userpage.model.Photo;
import com.mimelor.lolly.util.UrlUtils;
import com.mimelor.lolly.views.CustomPhotoView;

/**
 * Shows the original of the photo passed in the intent, a local file when "local_res" is set;
 * a tap closes the screen.
 */
public class ShowPhotoView {
    private Activity activity;
    private CustomPhotoView cpvPhoto;

    public ShowPhotoView(Activity activity, EventSender eventSender) {
        this.activity = activity;
        init();
    }

    private void init() {
        cpvPhoto = (CustomPhotoView) activity.findViewById(R.id.id_cpv_photo);
        cpvPhoto.setFinishListener(new CustomPhotoView.FinishListener() {
            @Override
            public void finish() {
                activity.finish();
            }
        });
        // The photo extra must be present. The same url field holds either a local path or a
        // server path, depending on the local flag.
        Photo photo = (Photo) activity.getIntent().getSerializableExtra(PreviewAndEditActivity.EXTRA_KEY_PHOTO);
        if (activity.getIntent().getBooleanExtra(PreviewAndEditActivity.EXTRA_KEY_LOCAL_RES, false)) {
            cpvPhoto.setImagePath(photo.getUrl());
        } else {
            // UrlUtils turns a server path into a full resource URL.
            cpvPhoto.setImageUrl(UrlUtils.getResourceUrl(photo.getUrl()));
        }
    }
}
