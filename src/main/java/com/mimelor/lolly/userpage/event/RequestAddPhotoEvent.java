/*
 * Carries a request to add a photo: the photo itself, a list of photo ids and the position to add
 * it at, tagged with the add-photo request event type. The values are stored as given and only
 * read back.
 */
package com.mimelor.lolly.userpage.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.userpage.model.Photo;

import java.util.List;

public class RequestAddPhotoEvent extends EventFactory.FissionEvent {
    Photo mPhoto;
    List<Integer> mIds;
    int mAddPos;

    public RequestAddPhotoEvent(Photo photo, List<Integer> photoIds, int addPos) {
        super(EventFactory.UserInfo.EVENT_REQUEST_ADD_PHOTO);
        mPhoto = photo;
        mIds = photoIds;
        mAddPos = addPos;
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    public List<Integer> getIds() {
        return mIds;
    }

    public int getAddPos() {
        return mAddPos;
    }
}
