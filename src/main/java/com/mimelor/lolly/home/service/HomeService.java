/*
 * Keeps the home host list in memory and pushes filtered, sorted copies of it to the UI as
 * ResponseHostListEvent. getHostList stores the server list and its timestamp. Host status command
 * messages from RongCloud are parsed and queued; unless a list request is in flight, they are
 * applied at once to the stored list, where each change newer than the timestamp either edits a
 * host or fetches an unknown one through getHostInfo. isLoading and the queue hold messages that
 * arrive during a list request until it ends, when every callback drains them. Filtering by
 * language and country, then sorting by the chosen order, runs on each refresh; disturb requests
 * and status messages about the user answer with ResultHostDisturbEvent.
 */
package com.mimelor.lolly.home.service;

import android.text.TextUtils;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.event.EventFactory;
import com.mimelor.lolly.event.EventHandler;
import com.mimelor.lolly.event.EventSender;
import com.mimelor.lolly.home.event.RequestHostDisturbEvent;
import com.mimelor.lolly.home.event.ResponseHostListEvent;
import com.mimelor.lolly.home.event.ResultHostDisturbEvent;
import com.mimelor.lolly.home.jsonbean.Host;
import com.mimelor.lolly.home.jsonbean.RecHostStatusMsg;
import com.mimelor.lolly.home.uibean.FilterCondition;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.proflie.manager.UrlManager;
import com.mimelor.lolly.user.service.UserService;
import com.mimelor.lolly.util.IntegerUtil;
import com.mimelor.lolly.util.JsonParserUtil;
import com.mimelor.lolly.util.LocationUtil;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.rongcloud.RongCloudService;
import com.mimelor.rongcloud.listener.MessageReceiveAdapter;
import com.mimelor.sdk.net.HttpManager;
import com.mimelor.sdk.net.callback.CallBackEx;
import com.mimelor.sdk.net.model.BaseResponse;
import com.mimelor.sdk.net.model.HttpResponse;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class HomeService implements EventHandler {
    private EventSender eventSender;
    /**
     * Unfiltered list as last received from the server, then edited in place by status messages
     * and extended by addNewHost; it stays null until the first successful load or fetched host.
     */
    private List<Host> hostList;
    /**
     * Holds the timestamp from the response body, not the device clock; queued changes at or
     * before it are skipped.
     */
    private long lastGetHostsTime;//最后一次获取主播列表时间
    /**
     * Status messages waiting to be applied, filled by the message listener and emptied by
     * doHandleHostStatus; onDestroy sets it to null.
     */
    private LinkedBlockingQueue<RecHostStatusMsg> recHostStatusMsgs;
    /**
     * Set at the start of getHostList and cleared in each of its callbacks; while it is set,
     * incoming status messages are only queued.
     */
    private boolean isLoading = false;//是否正在获取主播列表数据

    public HomeService(EventSender eventSender) {
        this.eventSender = eventSender;
        recHostStatusMsgs = new LinkedBlockingQueue<>();
        // Messages can arrive as soon as the service exists, before any list is loaded. They are
        // then checked against a null list and a zero timestamp, so every one triggers a per-host
        // fetch.
        RongCloudService.getRongCloudService().registerMessageReceiveListener(iMessageReceiveListener);
    }

    /**
     * Unregistering comes first, so nothing is queued after the queue is dropped; with the queue
     * null, any later drain returns at once.
     */
    public void onDestroy(){
        RongCloudService.getRongCloudService().unRegisterMessageReceiveListener(iMessageReceiveListener);
        if(iMessageReceiveListener != null){
            iMessageReceiveListener = null;
        }
        if(recHostStatusMsgs != null){
            recHostStatusMsgs.clear();
            recHostStatusMsgs = null;
        }
    }

    public MessageReceiveAdapter iMessageReceiveListener = new MessageReceiveAdapter() {
        @Override
        public void notify(Message message) {
            // Only RongCloud command messages are considered: the command name is parsed to an
            // integer id and the data string carries the JSON payload.
            if(message != null && "RC:CmdMsg".equals(message.getObjectName())){
                MessageContent messageContent = message.getContent();
                if(messageContent != null && messageContent instanceof CommandMessage){
                    CommandMessage commandMessage = (CommandMessage)messageContent;
                    LogUtils.i("tag_rong_cloud","receive message uid:"+message.getUId() +",targetId:"+message.getTargetId()+",objectName:"+ message.getObjectName()+ ",senderUserId:"+ message.getSenderUserId()
                            +",messageId:"+ message.getMessageId() + ",sendTime:"+ message.getSentTime()+ ",receivedTime:"+ message.getReceivedTime()+",name:"+ commandMessage.getName()+",data:"+commandMessage.getData());
                    // Only command 200001 is handled; every other id is ignored.
                    int commandId = IntegerUtil.format(commandMessage.getName());
                    switch (commandId){
                        case 200001:
                            //主播在线状态修改
                            handleHostStatusMsg(commandMessage);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };


    public void getHostList(){
        // Set before the request, so status messages arriving meanwhile are queued instead of
        // being applied to the old list.
        isLoading = true;
        String url = UrlManager.getUrl("host_list");
        HttpManager.get(url)
                .execute(new CallBackEx<BaseResponse<List<Host>>>() {

                    @Override
                    public void success(BaseResponse<List<Host>> s) {
                        LogUtils.i("fission_host", "handleGetHostListEvent success s:" + String.valueOf(s.dataInfo));
                        if(0 == s.code){
                            // List and timestamp are replaced together, so queued changes are
                            // compared with the time of the list they will edit.
                            lastGetHostsTime = s.timestmap;
                            hostList = s.dataInfo;
                            // The UI gets the filtered copy while hostList keeps every host, so a
                            // later filter change can re-filter without a new request.
                            List<Host> resultHostList  = filtrateAndOrder(s.dataInfo,UserService.getUserService().getFilterCondition());
                            ResponseHostListEvent event = new ResponseHostListEvent(0,resultHostList);
                            eventSender.sendEvent(event);
                        }else{
                            ResponseHostListEvent event = new ResponseHostListEvent(1);
                            eventSender.sendEvent(event);
                        }
                        // The flag is cleared and the queue drained on every outcome, so messages
                        // queued during a failed load still apply to the previous list.
                        isLoading = false;
                        doHandleHostStatus();
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<List<Host>>> response) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " error:" + response.getException());
                        ResponseHostListEvent event = new ResponseHostListEvent(1);
                        eventSender.sendEvent(event);
                        isLoading = false;
                        doHandleHostStatus();
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<List<Host>>> response, int statusCode) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " failed:" + response.code());
                        ResponseHostListEvent event = new ResponseHostListEvent(1);
                        eventSender.sendEvent(event);
                        isLoading = false;
                        doHandleHostStatus();
                    }
                });
    }

    public void getHostInfo(int hostId){
        // The host id is appended directly to the configured URL. Only a success with a non-null
        // host changes anything; failures are only logged, and a later status message for the same
        // host triggers another fetch.
        String url = UrlManager.getUrl("host_info")+hostId;
        HttpManager.get(url)
                .execute(new CallBackEx<BaseResponse<Host>>() {
                    @Override
                    public void success(BaseResponse<Host> s) {
                        LogUtils.i("fission_host", "handleGetHostListEvent success s:" + String.valueOf(s.dataInfo));
                        if(0 == s.code){
                            Host host = s.dataInfo;
                            if(host != null){
                                // addNewHost appends without checking for an existing id, then
                                // refreshes the UI.
                                addNewHost(host);
                            }
                        }
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<Host>> response) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " error:" + response.getException());
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<Host>> response, int statusCode) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " failed:" + response.code());
                    }
                });
    }

    private void modifyHostStatus(final RequestHostDisturbEvent event) {
        // The disturb value is appended to the URL. The reply state is CLOSE only when that value
        // equals CLOSE; any other value reports OPEN.
        String url = UrlManager.getUrl("host_status")+event.disturb;
        final int finalBtnState;
        if(event.disturb == ResultHostDisturbEvent.CLOSE)
            finalBtnState = ResultHostDisturbEvent.CLOSE;
        else
            finalBtnState = ResultHostDisturbEvent.OPEN;

        HttpManager.get(url)
                .execute(new CallBackEx<BaseResponse<String>>() {

                    @Override
                    public void success(BaseResponse<String> s) {
                        LogUtils.i("fission_host", "handleGetHostListEvent success s code:" + s.code);
                        // Any HTTP success reports code 0, and the body code is only logged. The
                        // true flag marks a reply to a request, unlike the false sent for status
                        // messages about the user.
                        ResultHostDisturbEvent disturbEvent = new ResultHostDisturbEvent(0,true,finalBtnState);
                        eventSender.sendEvent(disturbEvent);
                    }

                    @Override
                    public void exception(HttpResponse<BaseResponse<String>> response) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " error:" + response.getException());
                        ResultHostDisturbEvent disturbEvent = new ResultHostDisturbEvent(1,true,finalBtnState);
                        eventSender.sendEvent(disturbEvent);
                    }

                    @Override
                    public void failed(HttpResponse<BaseResponse<String>> response, int statusCode) {
                        LogUtils.e("fission_host", "url:"+response.getHttpRequest().getUrl() + '\n' + " failed:" + response.code());
                        ResultHostDisturbEvent disturbEvent = new ResultHostDisturbEvent(1,true,finalBtnState);
                        eventSender.sendEvent(disturbEvent);
                    }
                });
    }

    @Override
    public void handleEvent(EventFactory.FissionEvent event) {
        // Each of the three home events triggers one action: loading the list, changing the
        // disturb state, or re-filtering the stored list. Other ids are ignored, and the disturb
        // case casts the event without a check.
        switch (event.getEventId()){
            case EventFactory.Home.EVENT_REQUEST_HOST_LIST:
                getHostList();
                break;
            case EventFactory.Home.EVENT_HOST_REQUEST_DISTURB:
                modifyHostStatus((RequestHostDisturbEvent) event);
                break;
            case EventFactory.Home.EVENT_HOST_FILTRATE:
                refreshUIAfterFilt();
                break;
            default:break;
        }
    }

    /**
     * 根据筛选条件过滤并排序主播列表
     */
    private List<Host> filtrateAndOrder(List<Host> hostList, FilterCondition condition){
        // With no condition or no list, the input is returned as is, the same object, so the UI
        // may receive hostList itself.
        if(condition != null && hostList != null){
            List<Host> lsHosts = new ArrayList<Host>();
            for (Host host : hostList) {
                boolean conditionTemp = false;
                // Hosts with no language never match.
                if(host.getLanguage() == null||host.getLanguage().size()<1){
                    continue;
                }
                // A host matches when any condition language equals any host language. For
                // condition languages [3] and a host with [5, 3], the match is found at j = 1 and
                // both loops stop.
                for (int i = 0; i < condition.getLanguages().size(); i++) {
                    int languageItem = condition.getLanguages().get(i);
                    for (int j = 0; j < host.getLanguage().size(); j++) {
//                    主播语言与筛选语言匹配并且不能是自己的国家/地区，就符合筛选条件
                        if (host.getLanguage().get(j).getAsInt() == languageItem) {
                            conditionTemp = true;
                            break;
                        }
                    }
                    if (conditionTemp) {
                        break;
                    }
                }
                if (conditionTemp) {
//                    屏蔽和自己相同国家的主播
                    UserBean userBean = (UserBean) AccountSdk.getInstance().getLoginUser();
                    // The logged-in user is read again for each matched host and must be present,
                    // since getCountry is called on it.
                    String country = userBean.getCountry();
                    // A host is hidden only when its local shield is 1, its country is non-empty
                    // and that country equals the user's; with shielding off or no country, it
                    // stays.
                    if (host.getLocalShield() == 1 && !TextUtils.isEmpty(host.getCountry()) && host.getCountry().equals(country)) {
                        conditionTemp = false;//不符合筛选条件
                    } else {
                        conditionTemp = true;
                    }
                }
                if (conditionTemp) {
//                    符合筛选条件
                    lsHosts.add(host);
                }
            }
            //对主播排序
            if(condition.getState() == 0){
//                排序不同的状态分别排列
                List<Host> onLineList = new ArrayList<Host>();
                List<Host> busynessList = new ArrayList<Host>();
                List<Host> closedList = new ArrayList<Host>();
                // With condition state 0, matched hosts are split by their own state into the
                // online, busy and closed lists, and each list is sorted on its own. An online
                // host therefore always precedes a busy one, whatever the order. Hosts with no
                // attribute or any state other than 0, 1 or 2 are dropped.
                int len = lsHosts.size();
                for(int i = 0;i < len;i++){
                    // Hosts without an attribute have no state and are left out, like unknown states.
                    if(lsHosts.get(i).getHostAttribute() == null)
                        continue;
                    if(lsHosts.get(i).getHostAttribute().getState() == 0)
                        onLineList.add(lsHosts.get(i));
                    else if(lsHosts.get(i).getHostAttribute().getState() == 1)
                        busynessList.add(lsHosts.get(i));
                    else if(lsHosts.get(i).getHostAttribute().getState() == 2)
                        closedList.add(lsHosts.get(i));
                }

                // lsHosts is rebuilt from the groups in that order, and empty groups are skipped.
                lsHosts.clear();
                if(onLineList.size() > 0)
                    lsHosts.addAll(sortHost(onLineList, condition));
                if(busynessList.size() > 0)
                    lsHosts.addAll(sortHost(busynessList, condition));
                if(closedList.size() > 0)
                    lsHosts.addAll(sortHost(closedList, condition));
            }else{
                // Any other condition state sorts all matched hosts together, whatever their
                // state, including those with no attribute.
                lsHosts = sortHost(lsHosts,condition);
            }
            return lsHosts;
        }
        return hostList;
    }

    /**
     * 对列表排序
     */
    private List<Host> sortHost(List<Host> lsHosts, FilterCondition condition){
        // Nearest, most popular or latest joined come first. Any other order value leaves the list
        // unsorted.
        switch (condition.getOrder()) {
            case 0:
//              距离
                Collections.sort(lsHosts,new Comparator<Host>() {
                    @Override
                    public int compare(Host lhs, Host rhs) {
                        // Ascending distance from the user's coordinates, so the nearest host
                        // comes first; the user's position is read again on every comparison.
                        double lhd = LocationUtil.getDistanceByGisXY(lhs.getCoordinateX(), lhs.getCoordinateY(), UserService.getUserService().getCoordinateX(), UserService.getUserService().getCoordinateY());
                        double rhd = LocationUtil.getDistanceByGisXY(rhs.getCoordinateX(), rhs.getCoordinateY(), UserService.getUserService().getCoordinateX(), UserService.getUserService().getCoordinateY());
                        if(lhd>rhd)
                            return 1;
                        else if(lhd==rhd)
                            return 0;
                        else
                            return -1;
                    }
                });
                break;
            case 1:
//              人气
                Collections.sort(lsHosts,new Comparator<Host>() {
                    @Override
                    public int compare(Host lhs, Host rhs) {
                        // Descending popularity, with a missing attribute counting as 0: comparing
                        // 10 with 25 returns 1, so the host with 25 comes first.
                        int lhi = lhs.getHostAttribute() == null ? 0 : lhs.getHostAttribute().getPopular();
                        int rhi = rhs.getHostAttribute() == null ? 0 : rhs.getHostAttribute().getPopular();

                        if(lhi<rhi)
                            return 1;
                        else if(lhi==rhi)
                            return 0;
                        else
                            return -1;
                    }
                });
                break;
            case 2:
//              入驻时间
                Collections.sort(lsHosts,new Comparator<Host>() {
                    @Override
                    public int compare(Host lhs, Host rhs) {
                        // Descending join time, so the most recently joined host comes first.
                        long lhl = lhs.getJoinTime();
                        long rhl = rhs.getJoinTime();
                        if(lhl < rhl)
                            return 1;
                        else if(lhl == rhl)
                            return 0;
                        else
                            return -1;
                    }
                });
                break;
        }
        // Sorting happens in place, and the same list object is returned, so callers may use
        // either reference.
        return lsHosts;
    }

//    刷新单个Host状态
    private boolean changeHostStatus(int hostId, short state){
        // Flag 1 makes the shared routine update the host's state.
        return changeHostStatus(hostId, (short) 1,state,null);
    }

    private boolean changeHostCountry(int hostId, short localShield, String country){
        // Flag 2 makes the shared routine replace local shielding and country; the shield value
        // travels in the state parameter.
        return changeHostStatus(hostId, (short) 2,localShield,country);
    }

    /**
     * Finds the first host with the id and edits it. The edit is skipped when that host has no
     * attribute, for country changes too, yet true is still returned, since true only means the
     * host exists. False means the host is unknown, and the caller fetches it.
     */
    private boolean changeHostStatus(int hostId, short flag ,short state,String country){
        boolean isChanged = false;
        if(hostList != null){
            for(Host host:hostList){
                if(host.getHostId() == hostId){
                    if(host.getHostAttribute() != null){
                        if(flag == 1){
                            host.getHostAttribute().setState(state);
                        }else if(flag == 2){
                            host.setLocalShield(state);
                            host.setCountry(country);
                        }

                    }
                    isChanged = true;
                    break;
                }
            }
        }
        return isChanged;
    }

//    添加新主播
    private void addNewHost(Host host){
        // The list is created on demand, since a host can be fetched before any list load
        // succeeds.
        if(hostList == null){
            hostList = new ArrayList<>();
        }
        hostList.add(host);
        refreshUIAfterFilt();
    }

//    筛选完毕后刷新Host列表
    private void refreshUIAfterFilt(){
        // Always re-filters the full stored list with the current condition, so a filter change or
        // a single host edit is shown without a new request. Nothing is sent while no list exists.
        List<Host> lsTempHosts = filtrateAndOrder(hostList,UserService.getUserService().getFilterCondition());
        if(lsTempHosts != null){
//            Event发送给UI处理
            eventSender.sendEvent(new ResponseHostListEvent(0,lsTempHosts));
        }
    }

    /**
     * 处理主播上下线广播消息
     */
    private void handleHostStatusMsg(CommandMessage commandMessage){
        // A null result skips both the queue and the check against the user's own id.
        RecHostStatusMsg hostStatusMsg = JsonParserUtil.getBean(commandMessage.getData(),RecHostStatusMsg.class);
        if(hostStatusMsg != null){
            recHostStatusMsgs.offer(hostStatusMsg);//先放入队列，用于处理正在获取主播数据过程中的消息
            // While a list load is running, the message only waits; the load's callback drains it
            // later.
            if(!isLoading){
                doHandleHostStatus();
            }
        }
        String selfUid = AccountSdk.getInstance().getSelfUid();
        // When the message concerns the logged-in user, state 2 reports CLOSE and state 0 reports
        // OPEN, with false marking it as not a reply; any other state sends nothing. This runs at
        // once, even while a load is in progress.
        if(hostStatusMsg != null && !TextUtils.isEmpty(selfUid) && selfUid.equals(String.valueOf(hostStatusMsg.getHostId()))){
            if(hostStatusMsg.getState() == 2){
                ResultHostDisturbEvent event = new ResultHostDisturbEvent(0,false,ResultHostDisturbEvent.CLOSE);
                eventSender.sendEvent(event);
            }else if(hostStatusMsg.getState() == 0){
                ResultHostDisturbEvent event = new ResultHostDisturbEvent(0,false,ResultHostDisturbEvent.OPEN);
                eventSender.sendEvent(event);
            }
        }
    }

    /**
     * 处理上下线Host
     */
    private void doHandleHostStatus(){
        // Drains the queue until poll returns null, then refreshes the UI once if any stored host
        // changed, so a burst of messages costs a single re-filter.
        boolean needRefreshUI = false;
        while(true){
            if(recHostStatusMsgs != null){
                RecHostStatusMsg hostStatusMsg = recHostStatusMsgs.poll();
                if(hostStatusMsg != null){
                    // Only changes newer than the list's timestamp apply: with lastGetHostsTime
                    // 1000, a change at 1000 is skipped as already in the list, while one at 1001
                    // is applied. Message types other than 1 and 2 are ignored.
                    if(lastGetHostsTime<hostStatusMsg.getChangeTime()){
                        if(hostStatusMsg.getMessageType() == 1){
                            boolean con = changeHostStatus(hostStatusMsg.getHostId(),hostStatusMsg.getState());
                            // An unknown host is fetched instead; its refresh comes from
                            // addNewHost once the reply arrives.
                            if(con){needRefreshUI=true;}else{getHostInfo(hostStatusMsg.getHostId());}
                        }else if(hostStatusMsg.getMessageType() == 2){
                            boolean con = changeHostCountry(hostStatusMsg.getHostId(),hostStatusMsg.getState(),hostStatusMsg.getCountry());
                            if(con){needRefreshUI=true;}else{getHostInfo(hostStatusMsg.getHostId());}
                        }
                    }
                }else{
                    if(needRefreshUI){
                        refreshUIAfterFilt();
                    }
                    break;
                }
            }else{
                break;
            }
        }
    }
}
