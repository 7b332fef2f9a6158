/*
 * Stand-in for the IM vendor SDK's PushNotificationMessage, written for this project. In-memory
 * stand-in, not the vendor's code. One push notification: who sent what (objectName is the message
 * type, e.g. "RC:TxtMsg"), and the title and text to show.
 */
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only these nine strings: the SDK's class also reports the conversation type and the push
 * data sent with the message, which this stub cannot give.
 */
public class PushNotificationMessage implements Parcelable {

    private String objectName;
    private String senderId;
    private String senderName;
    private String targetId;
    private String targetUserName;
    private String pushFlag;
    private String pushId;
    private String pushContent;
    private String pushTitle;

    public PushNotificationMessage() {
    }

    protected PushNotificationMessage(Parcel in) {
        objectName = in.readString();
        senderId = in.readString();
        senderName = in.readString();
        targetId = in.readString();
        targetUserName = in.readString();
        pushFlag = in.readString();
        pushId = in.readString();
        pushContent = in.readString();
        pushTitle = in.readString();
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getPushFlag() {
        return pushFlag;
    }

    public void setPushFlag(String pushFlag) {
        this.pushFlag = pushFlag;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectName);
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(targetId);
        dest.writeString(targetUserName);
        dest.writeString(pushFlag);
        dest.writeString(pushId);
        dest.writeString(pushContent);
        dest.writeString(pushTitle);
    }

    public static final Parcelable.Creator<PushNotificationMessage> CREATOR =
            new Parcelable.Creator<PushNotificationMessage>() {
                @Override
                public PushNotificationMessage createFromParcel(Parcel source) {
                    return new PushNotificationMessage(source);
                }

                @Override
                public PushNotificationMessage[] newArray(int size) {
                    return new PushNotificationMessage[size];
                }
            };
}
