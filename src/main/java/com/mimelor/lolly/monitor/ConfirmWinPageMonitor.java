/*
 * Reports which button was pressed in a confirmation dialog through ClickMonitor, using the prefix
 * ConfirmWinPage_. Each obtainMonitor call returns a new instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 二次确认弹窗监控
 */
public class ConfirmWinPageMonitor extends ClickMonitor {

    /**
     * 获取监控
     *
     * @return
     */
    public static ConfirmWinPageMonitor obtainMonitor() {
        return new ConfirmWinPageMonitor();
    }


    private void ConfirmWinPage(String type) {
        // For example, Agree gives ConfirmWinPage_Agree.
        super.content = "ConfirmWinPage_" + type;
        monitor();
    }

    public void AgreeConfirmWinPage() {
        ConfirmWinPage("Agree");
    }

    public void CannelConfirmWinPage() {
        ConfirmWinPage("Cannel");
    }

}
