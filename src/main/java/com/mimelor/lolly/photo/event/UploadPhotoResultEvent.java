/*
 * Event reporting the outcome of a photo upload, tagged with the photo upload-response id and
 * carrying a result code and the PhotoMessage concerned.
 */
package com.mimelor.lolly.photo.event;

import com.mimelor.lolly.chat.jsonbean.message.im.PhotoMessage;
import com.mimelor.lolly.event.EventFactory;

/**
 * 功能：上传图片的结果
 */
public class UploadPhotoResultEvent extends EventFactory.FissionEvent{



    public PhotoMessage photoMessage;
    public int code;
    public UploadPhotoResultEvent(int code , PhotoMessage photoMessage) {
        super(EventFactory.PHOTO.EVENT_RESPONSE_UPLOAD_PHOTO);
        this.code=code;
        this.photoMessage = photoMessage;
        this.code=code;
    }



}
