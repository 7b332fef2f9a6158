/*
 * Reports clicks on a host's page through ClickMonitor. Each action label is added after the
 * prefix HostPage_. Each obtainMonitor call returns a new instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 主播页面监控
 */
public class HostPageMonitor extends ClickMonitor {

    /**
     * 获取监控
     *
     * @return 主播页面监控
     */
    public static HostPageMonitor obtainMonitor() {
        return new HostPageMonitor();
    }


    private void host(String type) {
        // For example, guanzhu gives HostPage_guanzhu, recorded as DataSta_Click_HostPage_guanzhu.
        super.content = "HostPage_" + type;
        monitor();
    }

    public void Returun() {
        host("Returun");
    }

    public void datumoshi() {
        host("datumoshi");
    }

    public void datufanhui() {
        host("datufanhui");
    }

    public void guanzhu() {
        host("guanzhu");
    }

    public void shipin() {
        host("shipin");
    }

    public void siliao() {
        host("siliao");
    }


}
