/*
 * Plain holder for one country's name, dialling code and country code. The public fields are set
 * by the constructor, and the getters mirror them under the same names.
 */
package com.mimelor.lolly.userpage.model;

/**
 * One entry of the dialling-code table (raw/diallingcode): {name, dial_code, code}.
 */
public class CountryBean {

    public String name;
    public String dial_code;
    public String code;

    public CountryBean(String name, String dial_code, String code) {
        this.name = name;
        this.dial_code = dial_code;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getDial_code() {
        return dial_code;
    }

    public String getCode() {
        return code;
    }
}
