/*
 * Reports clicks on the complete-profile page through ClickMonitor. Every method except enter
 * sends wanshanxinxiPage_ followed by its own label. obtainMonitor hands out one shared instance.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 完善用户资料页面监控
 */
public class CompleteUserInfoMonitor extends ClickMonitor {

    /**
     * Created on the first obtainMonitor call and reused after that, so every caller writes the
     * same content field.
     */
    private static CompleteUserInfoMonitor instance = null;

    /**
     * 获取监控
     *
     * @return
     */
    public static CompleteUserInfoMonitor obtainMonitor() {
        if (instance == null) {
            instance = new CompleteUserInfoMonitor();
        }
        return instance;
    }

    private void action(String action) {
        // For example, back gives wanshanxinxiPage_back.
        super.content = "wanshanxinxiPage_" + action;
        monitor();
    }

    public void enter() {
        // The page label is sent alone here, without the wanshanxinxiPage_ prefix that the other
        // methods add.
        super.content = "wanshanxinxi";
        monitor();
    }

    public void back() {
        action("back");
    }

    public void uploadheader() {
        action("shangchuantouxiang");
    }

    public void nickName() {
        action("nicheng");
    }

    public void birthday() {
        action("shengri");
    }

    public void language() {
        action("yuyan");
    }

    public void sex() {
        action("xingbie");
    }

    public void next() {
        action("xiayibu");
    }


}
