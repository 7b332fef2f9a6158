/*
 * Sets up the photo screen's edit bar once, at construction. Init finds the bar and its two
 * buttons in the activity's layout, decides which are visible, and wires their clicks to whatever
 * ControlPicListener is set at click time. The activity's content view must already be set.
 */
package com.mimelor.lolly.checkoreditpic.view;

import android.app.Activity;
import android.view.View;

import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.userpage.model.Photo;

/**
 * The edit bar of a wall photo (mode 1 only): set it as the head photo unless it already is, and
 * delete it unless it is the only one.
 */
public class PhotoViewControlView {
    public interface ControlPicListener {
        void setHead();

        void deletePic();
    }

    private Activity activity;
    /**
     * May be set after construction or left null; clicks read it when they happen and do nothing
     * while it is null.
     */
    private ControlPicListener controlPicListener;

    public PhotoViewControlView(Activity activity, EventSender eventSender, int mode, Photo photo, boolean isHead, int photoCount) {
        this.activity = activity;
        init(mode, isHead, photoCount);
    }

    public void setControlPicListener(ControlPicListener controlPicListener) {
        this.controlPicListener = controlPicListener;
    }

    private void init(int mode, boolean isHead, int photoCount) {
        View paneControl = activity.findViewById(R.id.id_pane_control);
        View tvSetHead = activity.findViewById(R.id.id_tv_set_head);
        View tvDelete = activity.findViewById(R.id.id_tv_delete);
        // Example: mode 1, isHead false and photoCount 1 show the bar with only the set-head
        // button, since the last photo cannot be deleted.
        paneControl.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        tvSetHead.setVisibility(isHead ? View.GONE : View.VISIBLE);
        tvDelete.setVisibility(photoCount > 1 ? View.VISIBLE : View.GONE);
        tvSetHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlPicListener != null) {
                    controlPicListener.setHead();
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlPicListener != null) {
                    controlPicListener.deletePic();
                }
            }
        });
    }
}
