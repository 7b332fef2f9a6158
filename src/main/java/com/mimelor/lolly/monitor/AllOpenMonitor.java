/*
 * Reports that a dialog has opened by setting the inherited content to a fixed label and calling
 * the inherited monitor. Each obtainMonitor call creates a new instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 展示弹窗打开监控
 */
public class AllOpenMonitor extends OpenMonitor {

    /**
     * 获取监控
     *
     * @return
     */
    public static AllOpenMonitor obtainMonitor() {
        return new AllOpenMonitor();
    }

    public void PurchaseOpne() {
        super.content = "PrivateChatPage_ConfirmWin";
        monitor();
    }


    public void RechargeOpne() {
        super.content = "yuebuzu";
        monitor();
    }

}
