/*
 * Records Me page clicks. Each public method hands a fixed label to mePage, which sets the
 * inherited content to "MePage_" plus the label (FansMePage gives MePage_Fans) and then calls
 * monitor().
 */
package com.mimelor.lolly.monitor;

public class MePageMonitor extends ClickMonitor {

    public static MePageMonitor obtainMonitor() {
        return new MePageMonitor();
    }

    private void mePage(String type) {
        // Set before monitor() so that call sees this label.
        super.content = "MePage_" + type;
        monitor();
    }

    public void BlockUserMePage() {
        mePage("BlockUser");
    }

    public void EarningMePage() {
        mePage("Earning");
    }

    public void FansMePage() {
        mePage("Fans");
    }

    public void FollowingMePage() {
        mePage("Following");
    }

    public void HostApplyMePage() {
        mePage("HostApply");
    }

    public void RechargeMePage() {
        mePage("Recharge");
    }

    public void SettingMePage() {
        mePage("Setting");
    }

    public void gerenzhuyeMePage() {
        mePage("gerenzhuye");
    }
}
