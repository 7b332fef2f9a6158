/*
 * Reports filter, sort, search and banner clicks on the main page through ClickMonitor, using the
 * prefix MainPage_. obtainMonitor hands out one shared instance, so every caller writes the same
 * content field.
 */
package com.mimelor.lolly.monitor;

/**
 * function: 主页面监控
 */
public class MainPageMonitor extends ClickMonitor {

    /**
     * Created on the first obtainMonitor call and reused after that.
     */
    private static MainPageMonitor instance = null;

    /**
     * 获取监控
     *
     * @return
     */
    public static MainPageMonitor obtainMonitor() {
        if (instance == null) {
            instance = new MainPageMonitor();
        }
        return instance;
    }

    private void action(String action) {
        super.content = "MainPage_" + action;
        monitor();
    }

    public void filter() {
        action("shaixuan");
    }

    public void selectEnglish() {
        action("yingyu");
    }

    public void selectArabic() {
        action("ayu");
    }

    public void selectTurkey() {
        action("tuerqi");
    }

    public void selectAllBroadcasters() {
        action("quanbuzhubo");
    }

    public void selectAvailableOnly() {
        action("zhikanyoukong");
    }

    public void selectNearest() {
        action("julizuijin");
    }


    public void selectHottest() {
        action("zuirezhubo");
    }

    public void selectNew() {
        action("zuixinjiaru");
    }

    public void confirm() {
        action("queren");
    }

    public void search() {
        action("search");
    }

    /**
     * The banner id is appended without a separator, so banner(3) gives MainPage_Banner3.
     */
    public void banner(int id) {
        action("Banner" + id);
    }

    public void host() {
        action("host");
    }

    public void switchState() {
        action("zhuangtai");
    }
}
