/*
 * Records message page clicks. messagePage puts "MessagePage_" before each label, so
 * videoCallMessagePage records MessagePage_videoCall, then calls monitor().
 */
package com.mimelor.lolly.monitor;

public class MessagePageMonitor extends ClickMonitor {

    /**
     * Gives a new instance on every call, so callers never share the content field.
     */
    public static MessagePageMonitor obtainMonitor() {
        return new MessagePageMonitor();
    }

    private void messagePage(String type) {
        super.content = "MessagePage_" + type;
        monitor();
    }

    public void calledRecordMessagePage() {
        messagePage("calledRecord");
    }

    public void headPicMessagePage() {
        messagePage("headPic");
    }

    public void massMessagePage() {
        messagePage("massMessage");
    }

    public void systemMessagePage() {
        messagePage("systemMessage");
    }

    public void videoCallMessagePage() {
        messagePage("videoCall");
    }
}
