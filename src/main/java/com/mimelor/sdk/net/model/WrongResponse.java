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
        BaseResponse lzyResponse = new BaseResponse<>();
        lzyResponse.code = this.code;
        lzyResponse.timestmap = this.timestmap;
        lzyResponse.dataInfo = this.dataInfo;
        return lzyResponse;
    }


}
