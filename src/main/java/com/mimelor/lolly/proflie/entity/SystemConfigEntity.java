/*
 * Server config body whose navs maps URL names to URLs.
 */
package com.mimelor.lolly.proflie.entity;

import java.util.Map;

public class SystemConfigEntity {

    public String version;

    public Map<String, String> navs;
}
