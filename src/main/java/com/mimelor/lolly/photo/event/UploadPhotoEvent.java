/*
 * Event asking for a photo upload, tagged with the photo request-upload id and carrying the
 * PhotoMessage to send.
 */
package com.mimelor.lolly.photo.event;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;

/**
 * 功能：触发上传图片
 */
public class UploadPhotoEvent extends EventFactory.FissionEvent{

    public UploadPhotoEvent(PhotoMessage photoMessage) {
        super(EventFactory.PHOTO.EVENT_REQUEST_UPLOAD_PHOTO);
        this.photoMessage = photoMessage;
    }

    public PhotoMessage photoMessage;
}
