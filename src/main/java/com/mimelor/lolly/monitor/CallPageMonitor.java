/*
 * Reports clicks on the call page through ClickMonitor, so each event name becomes
 * DataSta_Click_CallPage_ followed by the action. Each obtainMonitor call returns a new instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 通话页面监控
 */
public class CallPageMonitor extends ClickMonitor {

    /**
     * 获取监控
     *
     * @return
     */
    public static CallPageMonitor obtainMonitor() {
        return new CallPageMonitor();
    }


    /**
     * Sets content before monitor reads it; for example, Close gives CallPage_Close.
     */
    private void CallPage(String behavior) {
        super.content = "CallPage_" + behavior;
        monitor();
    }


    public void CloseCallPage() {
        CallPage("Close");
    }

    public void FoggyOpenCallPage() {
        CallPage("FoggyOpen");
    }

    public void FoggyCloseCallPage() {
        CallPage("FoggyClose");
    }
}
