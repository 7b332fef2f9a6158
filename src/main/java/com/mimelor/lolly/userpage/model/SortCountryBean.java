/*
 * Country entry that adds a public, mutable sort-letter string, which callers set after
 * construction; the constructor only forwards name, dial code and code to the parent.
 */
package com.mimelor.lolly.userpage.model;

public class SortCountryBean extends CountryBean {

    /**
     * 显示数据拼音的首字母
     */
    public String sortLetters;

    public SortCountryBean(String name, String dial_code, String code) {
        super(name, dial_code, code);
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
