/*
 * Plain holder for list filter settings: a list of integer language values plus short state and
 * order values, each set and read through its own accessor.
 */
package com.mimelor.lolly.home.uibean;

import java.util.List;

public class FilterCondition {
    private List<Integer> languages;
    private short state;
    private short order;

    public List<Integer> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Integer> languages) {
        this.languages = languages;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    public short getOrder() {
        return order;
    }

    public void setOrder(short order) {
        this.order = order;
    }
}
