/*
 * Returns a result code and an optional banner list under EVENT_RESPONSE_BANNER_LIST.
 */
package com.mimelor.lolly.home.event;

import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.home.jsonbean.Banner;

import java.util.List;

/**
 * 返回广告数据的
 */

public class ResponseBannerListEvent extends EventFactory.FissionEvent{
    public int code;

    //广告信息
    public List<Banner> bannerList;

    /**
     * Code-only form, which leaves bannerList null, so a receiver has to test it as well as the
     * code.
     */
    public ResponseBannerListEvent(int code){
        super(EventFactory.Home.EVENT_RESPONSE_BANNER_LIST);
        this.code = code;
    }

    public ResponseBannerListEvent(int code, List<Banner> list){
        super(EventFactory.Home.EVENT_RESPONSE_BANNER_LIST);
        this.code = code;
        this.bannerList = list;
    }

}
