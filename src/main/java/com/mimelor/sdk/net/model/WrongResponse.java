package com.mimelor.sdk.net.model;

/**
 * Response whose dataInfo is a plain string; converted into a BaseResponse.
 */
public class WrongResponse {
    private static final long serialVersionUID = -1477609349345966116L;
    public int code;
    public long timestmap;
    public String dataInfo;

    /**
     * Copies the fields into a raw BaseResponse whose dataInfo is the string, for callers
     * expecting BaseResponse<String>.
     */
    public BaseResponse toBaseResponse() {
        BaseResponse response = new BaseResponse<>();
        response.code = this.code;
        response.timestmap = this.timestmap;
        response.dataInfo = this.dataInfo;
        return response;
    }


}
