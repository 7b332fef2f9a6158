/*
 * Two-level bean matching the reply: code at the top and the address inside data. Each field has a
 * getter and setter for the JSON mapper.
 */
package com.mimelor.lolly.jsonbean;

/**
 * Reply of the public-IP lookup (ip.taobao.com getIpInfo): {"code":0,"data":{"ip":"…",…}}.
 * Parsed with fastjson, so it keeps setters and public no-argument constructors.
 */
public class IpModelResponse {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static, so the parser can create it without an outer IpModelResponse instance.
     */
    public static class Data {
        private String ip;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }
}
