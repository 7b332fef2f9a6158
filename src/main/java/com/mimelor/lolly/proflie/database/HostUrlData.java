/*
 * Plain entity holding one key and URL pair plus an id. urlName and urlValue are public as well as
 * having accessors, so code can write them without going through the setters.
 */
package com.mimelor.lolly.proflie.database;

/**
 * greenDAO entity: one entry of the server's nav map (key to URL), table HOST_URL_DATA.
 */
public class HostUrlData {

    /**
     * A Long rather than a long, so an entity can exist without an id.
     */
    private Long id;
    public String urlName;
    public String urlValue;

    public HostUrlData(Long id, String urlName, String urlValue) {
        this.id = id;
        this.urlName = urlName;
        this.urlValue = urlValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public String getUrlValue() {
        return urlValue;
    }

    public void setUrlValue(String urlValue) {
        this.urlValue = urlValue;
    }
}
