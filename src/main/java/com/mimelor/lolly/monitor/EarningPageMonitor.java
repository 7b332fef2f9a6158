/*
 * Reports clicks on the earnings page through ClickMonitor with the prefix EarningPage_. Each
 * obtainMonitor call returns a new instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 收益页面监控
 */
public class EarningPageMonitor extends ClickMonitor {

    /**
     * 获取监控
     *
     * @return
     */
    public static EarningPageMonitor obtainMonitor() {
        return new EarningPageMonitor();
    }


    private void RechargePage(String type) {
        // For example, returnEarningPage gives EarningPage_Return.
        super.content = "EarningPage_" + type;
        monitor();
    }

    public void returnEarningPage() {
        RechargePage("Return");
    }


}
