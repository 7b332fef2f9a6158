/*
 * Reports clicks on the mass message page through ClickMonitor with the prefix MassMessagePage_.
 * Each public method sends its own fixed label. Each obtainMonitor call returns a new instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 群发消息页面监控
 */
public class MassMessagePageMonitor extends ClickMonitor {

    /**
     * 获取监控
     *
     * @return
     */
    public static MassMessagePageMonitor obtainMonitor() {
        return new MassMessagePageMonitor();
    }


    private void MassMessagePage(String type) {
        // For example, SendMessage gives MassMessagePage_SendMessage.
        super.content = "MassMessagePage_" + type;
        monitor();
    }


    public void Return() {
        MassMessagePage("Return");
    }

    public void TakePhoto() {
        MassMessagePage("TakePhoto");
    }

    public void Pic() {
        MassMessagePage("Pic");
    }

    public void SendMessage() {
        MassMessagePage("SendMessage");
    }

    public void Brow() {
        MassMessagePage("Brow");
    }
}
