/*
 * Records the search page cancel click as "SearchPage_cancel" by setting the inherited content and
 * then calling monitor().
 */
package com.mimelor.lolly.monitor;

public class SearchPageMonitor extends ClickMonitor {

    public static SearchPageMonitor obtainMonitor() {
        return new SearchPageMonitor();
    }

    private void searchPage(String type) {
        super.content = "SearchPage_" + type;
        monitor();
    }

    public void cancel() {
        searchPage("cancel");
    }
}
