/*
 * Records two self page clicks, labelled "SelfPage_" plus Return or xiugaiziliao, by setting the
 * inherited content and then calling monitor().
 */
package com.mimelor.lolly.monitor;

public class SelfPageMonitor extends ClickMonitor {

    public static SelfPageMonitor obtainMonitor() {
        return new SelfPageMonitor();
    }

    private void selfPage(String type) {
        super.content = "SelfPage_" + type;
        monitor();
    }

    public void ReturnSelfPage() {
        selfPage("Return");
    }

    public void xiugaiziliaoSelfPage() {
        selfPage("xiugaiziliao");
    }
}
