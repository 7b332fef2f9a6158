/*
 * Records one recharge page click: returnRechargePage sets content to "RechargePage_Return" and
 * then calls monitor().
 */
package com.mimelor.lolly.monitor;

public class RechargePageMonitor extends ClickMonitor {

    public static RechargePageMonitor obtainMonitor() {
        return new RechargePageMonitor();
    }

    private void rechargePage(String type) {
        super.content = "RechargePage_" + type;
        monitor();
    }

    public void returnRechargePage() {
        rechargePage("Return");
    }
}
