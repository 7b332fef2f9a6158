/*
 * Records ranking tab clicks, where method names differ from labels: DailyHomePage records
 * TopPage_Daily and WeeklyUserCentPage records TopPage_Weekly.
 */
package com.mimelor.lolly.monitor;

public class TopMonitor extends ClickMonitor {

    public static TopMonitor obtainMonitor() {
        return new TopMonitor();
    }

    private void topPage(String type) {
        super.content = "TopPage_" + type;
        monitor();
    }

    public void DailyHomePage() {
        topPage("Daily");
    }

    public void WeeklyUserCentPage() {
        topPage("Weekly");
    }
}
