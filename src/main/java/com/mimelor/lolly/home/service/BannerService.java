/*
 * Answers banner-list requests from the event bus with a list built on the device, not fetched.
 * The list holds a passion banner, an H5 banner whose page URL carries the app language, and a
 * recharge banner, in that order. It is posted back through the shared EventSender as a
 * ResponseBannerListEvent with code 0. A second path fetches the list from the server instead and
 * posts code 0 with the server data, or code 1 on any failure.
 */
package com.mimelor.lolly.home.service;

import android.text.TextUtils;

import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.R;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.ResponseBannerListEvent;
import com.mimelor.lolly.home.jsonbean.Banner;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import java.util.ArrayList;
import java.util.List;

public class BannerService implements EventHandler {
    /**
     * Channel for every result event of this service; it is set once by the constructor.
     */
    private EventSender eventSender;

    public BannerService(EventSender eventSender) {
        this.eventSender = eventSender;
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        // Only the banner-list request is handled, and it is served from the local list; any other
        // event id is ignored.
        switch (event.getEventId()){
            case EventFactory.Home.EVENT_REQUEST_BANNER_LIST:
                getLocalBannerList();
                break;
            default:
                break;
        }
    }

    private void getLocalBannerList() {
        List<Banner> bannerList = new ArrayList<>();
        // With these two literals the test always holds, so the passion banner, which links
        // nowhere, always leads the list.
        if(!"product".startsWith("german")){
            Banner bannerPassion = new Banner(Banner.TYPE_LOCAL,R.drawable.banner_passion,Banner.TYPE_LINK_NO);
            bannerList.add(bannerPassion);
        }
        // The app language is added as an lg query parameter, joined with '?' or '&' depending on
        // whether a query already exists: page becomes page?lg=L, while page?t=1 becomes
        // page?t=1&lg=L. An empty or null URL is left unchanged, and the banner is still added
        // with it.
        String url = UrlManager.getUrl("static_html5_convention");
        if(!TextUtils.isEmpty(url)){
            if(!url.contains("?")){
                url +="?";
            }else{
                url +="&";
            }
            url +="lg="+MyApplication.getInstance().getAppLanguage();
        }
        Banner banner = new Banner(Banner.TYPE_LOCAL, R.drawable.banner, Banner.TYPE_LINK_H5);
        banner.setLinkH5Url(url);
        bannerList.add(banner);

        Banner bannerRecharge = new Banner(Banner.TYPE_LOCAL, R.drawable.banner_recharge, Banner.TYPE_LINK_RECHARGE);
        bannerList.add(bannerRecharge);

        // Code 0 marks success; the list here always holds exactly three banners.
        ResponseBannerListEvent event = new ResponseBannerListEvent(0,bannerList);
        eventSender.sendEvent(event);
    }

    private void getBannerList(){
        String url = UrlManager.getUrl("banner_list");
        HttpManager.get(url)
                .execute(new CallBackEx<BaseResponse<List<Banner>>>() {

                    @Override
                    public void success(BaseResponse<List<Banner>> s) {
                        LogUtils.i("fission_host", "getBannerList success s:" + String.valueOf(s.dataInfo));
                        // Only body code 0 counts as success and forwards the server list as
                        // received. Any other code, an exception or an HTTP failure each post code
                        // 1 with no list.
                        if(0 == s.code){
                            ResponseBannerListEvent event = new ResponseBannerListEvent(0,s.dataInfo);
                            eventSender.sendEvent(event);
                        }else{
                            ResponseBannerListEvent event = new ResponseBannerListEvent(1);
                            eventSender.sendEvent(event);
                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<List<Banner>>> response) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " error:" + response.getException());
                        ResponseBannerListEvent event = new ResponseBannerListEvent(1);
                        eventSender.sendEvent(event);
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<List<Banner>>> response, int statusCode) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " failed:" + response.code());
                        ResponseBannerListEvent event = new ResponseBannerListEvent(1);
                        eventSender.sendEvent(event);
                    }
                });
    }
}
