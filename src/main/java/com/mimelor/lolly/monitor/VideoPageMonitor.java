/*
 * Records video call screen clicks. Each public method passes a label to videoPage, which sets
 * content to "VideoPage_" plus the label and calls monitor(); FoggyOpenVideoPage, for example,
 * records VideoPage_FoggyOpen.
 */
package com.mimelor.lolly.monitor;

public class VideoPageMonitor extends ClickMonitor {

    public static VideoPageMonitor obtainMonitor() {
        return new VideoPageMonitor();
    }

    private void videoPage(String type) {
        super.content = "VideoPage_" + type;
        monitor();
    }

    public void CloseCallVideoPage() {
        videoPage("CloseCall");
    }

    public void FoggyCloseVideoPage() {
        videoPage("FoggyClose");
    }

    public void FoggyOpenVideoPage() {
        videoPage("FoggyOpen");
    }

    public void RechargeVideoPage() {
        videoPage("Recharge");
    }

    public void SendGiftVideoPage() {
        videoPage("SendGift");
    }

    public void SendMessageVideoPage() {
        videoPage("SendMessage");
    }
}
