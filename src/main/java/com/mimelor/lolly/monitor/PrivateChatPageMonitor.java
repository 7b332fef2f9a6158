/*
 * Records private chat clicks. Each public method passes its label to privateChatPage, which sets
 * the inherited content to "PrivateChatPage_" plus the label and then calls monitor();
 * SendMessagePrivateChatPage, for example, records PrivateChatPage_SendMessage.
 */
package com.mimelor.lolly.monitor;

public class PrivateChatPageMonitor extends ClickMonitor {

    /**
     * Gives a fresh monitor each time, so one click's content never reaches another caller's.
     */
    public static PrivateChatPageMonitor obtainMonitor() {
        return new PrivateChatPageMonitor();
    }

    private void privateChatPage(String type) {
        super.content = "PrivateChatPage_" + type;
        monitor();
    }

    public void BrowPrivateChatPage() {
        privateChatPage("Brow");
    }

    public void CallPrivateChatPage() {
        privateChatPage("Call");
    }

    public void PicPrivateChatPage() {
        privateChatPage("Pic");
    }

    public void ReportPrivateChatPage() {
        privateChatPage("Report");
    }

    public void ReturnPrivateChatPage() {
        privateChatPage("Return");
    }

    public void SendMessagePrivateChatPage() {
        privateChatPage("SendMessage");
    }

    public void TakePhotoPrivateChatPage() {
        privateChatPage("TakePhoto");
    }

    public void UnLockedPrivateChatPage() {
        privateChatPage("UnLocked");
    }
}
