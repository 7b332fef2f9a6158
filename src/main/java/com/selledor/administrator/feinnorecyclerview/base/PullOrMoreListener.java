/*
 * Callbacks for loading the first page and the next page of data.
 */
package com.selledor.administrator.feinnorecyclerview.base;

public interface PullOrMoreListener {
    void firstPage();

    void nextPage();

}
