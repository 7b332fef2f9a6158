/*
 * Two strings set through setters; the class has no getters or other behaviour.
 */
package com.mimelor.recordupload;

/**
 * One recorded action: its type and, for transactions, the id it belongs to.
 */
public class RecordBean {

    private String type;

    private String content;

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
