/*
 * Defines the integer event ids used to tag messages sent through EventSender, and a FissionEvent
 * object that carries one id. The ids are grouped by feature into nested constant interfaces, each
 * in its own numeric block: Base 1 to 10, Video 1100s, Home 1200 to 1572, Recharge 2900s, search
 * 3200s, UserInfo 4000s, IM 5000s and PHOTO 5100s. A handler can therefore switch on the id alone.
 * Every constant is positive, which FissionEvent.checkEventId requires before EventSender will
 * dispatch an event.
 */
package com.mimelor.lolly.event;

public class EventFactory {
    /**
     * EventSender stamps this Message.what value on every message it dispatches. Being negative,
     * it lies outside every event id block, and the real event id travels in Message.obj instead.
     */
    public static final int EVENT_SENDER_SEND_WHAT = -1024;
    /**
     * Builds an event that carries nothing but an id; events with extra data, such as
     * FollowChangeEvent, extend FissionEvent instead.
     */
    public static FissionEvent simple(int eventId) {
        return new FissionEvent(eventId);
    }

    public static class FissionEvent {
        /**
         * The -1 initializer is always overwritten by the constructor, so the stored id is
         * whatever the caller passed.
         */
        private int eventId = -1;

        public FissionEvent(int eventId) {
            this.eventId = eventId;
        }

        public int getEventId() {
            return eventId;
        }

        /**
         * EventSender.sendEvent uses this as its gate: only strictly positive ids pass. Both 0 and
         * -1 are rejected, and Base.EVENT_ACTIVITY_RESUME = 1 is the smallest id that gets
         * through.
         */
        public boolean checkEventId() {
            return eventId > 0;
        }

    }

    /**
     * Profile and photo wall events; most requests are followed by their result or final id, e.g.
     * 4009 update request then 4010 result.
     */
    public interface UserInfo {
        int EVENT_REQUEST_USER_INFO_AND_PHOTO_WALL = 4000;
        int EVENT_USER_INFO_AND_PHOTO_WALL_LOAD_SUCCESS = 4001;
        int EVENT_USER_INFO_AND_PHOTO_WALL_LOAD_FAIL = 4002;
        int EVENT_DELETE_USER_INFO_PHOTO_WALL = 4003;
        int EVENT_DELETE_USER_INFO_PHOTO_WALL_FINAL = 4004;
        int EVENT_HEAD_USER_INFO_PHOTO_WALL = 4005;
        int EVENT_HEAD_USER_INFO_PHOTO_WALL_FINAL = 4006;
        int EVENT_REQUEST_ADD_PHOTO = 4007;
        int EVENT_ADD_PHOTO_RESULT = 4008;
        int EVENT_REQUEST_UPDATE_USER_INFO = 4009;
        int EVENT_RESULT_UPDATE_USER_INFO = 4010;
        int EVENT_REQUEST_SHIELD_LOCAL_USER = 4011;
        int EVENT_RESULT_SHIELD_LOCAL_USER = 4012;
    }

    /**
     * Chat message events; the ids run consecutively from 5000 to 5020 with no gaps.
     */
    public interface IM {
        int EVENT_REQUEST_SEND_GROUP_MSG = 5000;
        int EVENT_RESPONSE_SEND_GROUP_MSG = 5001;
        int EVENT_REQUEST_SEND_PIC_MSG = 5002;
        int EVENT_RESPONSE_SEND_PIC_MSG = 5003;
        int EVENT_INSERT_TEXT_MESSAGE = 5004;
        int EVENT_INSERT_TEXT_MESSAGE_RESULT = 5005;
        int EVENT_INSERT_PHOTO_MESSAGE = 5006;
        int EVENT_INSERT_PHOTO_MESSAGE_RESULT = 5007;
        int EVENT_UPDATE_MESSAGE_LIST = 5008;
        int EVENT_ADD_MESSAGE = 5009;
        int EVENT_UPDATE_MESSAGE = 5010;
        int EVENT_SCROLL_MESSAGE_LIST_TO_BOTTOM = 5011;
        int EVENT_SEND_TEXT_MESSAGE = 5012;
        int EVENT_SEND_PHOTO_MESSAGE = 5013;
        int EVENT_SEND_MESSAGE_RESULT = 5014;
        int EVENT_PAGE_MESSAGE_LIST = 5015;
        int EVENT_PAGE_MESSAGE_LIST_RESULT = 5016;
        int EVENT_RESEND_MESSAGE = 5017;
        int EVENT_DELETE_MESSAGE = 5018;
        int EVENT_PURCHASE_PHOTO_MESSAGE = 5019;
        int EVENT_CHAT_LIST_TOUCH = 5020;
    }

    /**
     * Photo upload request and response, 5100 and 5101, placed just above the IM block.
     */
    public interface PHOTO{
        int EVENT_REQUEST_UPLOAD_PHOTO = 5100;
        int EVENT_RESPONSE_UPLOAD_PHOTO = 5101;
    }

    /**
     * Lifecycle and screen-wide events take the lowest ids, 1 to 10, the smallest values
     * checkEventId accepts.
     */
    public interface Base {
        int EVENT_ACTIVITY_RESUME = 1;
        int EVENT_ACTIVITY_PAUSE = 2;
        int EVENT_KEYBOARD_SHOW = 3;
        int EVENT_KEYBOARD_HIDE = 4;
        int EVENT_SHOW_LOADING = 5;
        int EVENT_DISMISS_LOADING = 6;
        int EVENT_BACK_PRESS = 7;
        int EVENT_ACTIVITY_RESULT = 8;
        int EVENT_BROADCAST_SEND = 9;
        int EVENT_BROADCAST_RECEIVE = 10;
    }

    /**
     * Live video room events from 1100 to 1115; 1111 is not assigned.
     */
    public interface Video {
        int EVENT_REC_MSG_TEXT = 1100;
        int EVENT_SEND_MSG_TEXT = 1101;
        int EVENT_SHOW_INPUT = 1102;
        int EVENT_HIDE_INPUT = 1103;
        int EVENT_REQUEST_GIFT_LIST = 1104;
        int EVENT_RESPONSE_GIFT_LIST = 1105;
        int EVENT_REC_MSG_GIFT = 1106;
        int EVENT_SEND_GIFT = 1107;
        int EVENT_SHOW_GIT_LIST = 1108;
        int EVENT_HIDE_GIT_LIST = 1109;
        int EVENT_THREE_SEC_HIDE_MES = 1110;
        int EVENT_SEND_GIFT_RESULT = 1112;
        int EVENT_ONE_MIN_RECHARGE = 1113;
        int EVENT_HALF_MIN_RECHARGE = 1114;
        int EVENT_CLOSE_FAST_RECHARGE = 1115;
    }

    // home 页模块
    public interface Home {
        /**
         * Home holds several screens, each sub-block starting at its own base: 1200 host list,
         * 1250 search, 1300 rank, 1400 messages, 1500 follow and fans, 1525 countries, 1550 income
         * and 1561 settings. A new id must be picked inside a block's free range to avoid
         * colliding with a neighbour.
         */
        int EVENT_REQUEST_HOST_LIST = 1200;
        int EVENT_RESPONSE_HOST_LIST = 1201;
        int EVENT_REQUEST_HOST_INFO = 1202;
        int EVENT_RESPONSE_HOST_INFO = 1203;
        int EVENT_REC_MSG_HOST_STATE = 1204;
        int EVENT_REQUEST_BANNER_LIST = 1205;
        int EVENT_RESPONSE_BANNER_LIST = 1206;
        int EVENT_HOST_FILTRATE = 1207;
        int EVENT_HOST_REQUEST_DISTURB = 1208;
        int EVENT_HOST_RESULT_DISTURB = 1209;

        // 排行榜模块
        int EVENT_RANK_CHANGE = 1300;
        int EVENT_RANK_DATA = 1301;
        int EVENT_RANK_TO_LOAD = 1302;

        // 消息模块
        int EVENT_REQUEST_ALL_MESSAGE = 1400;
        int EVENT_REQUEST_ALL_MESSAGE_FINAL = 1401;
        int EVENT_REQUEST_DELETE_MESSAGE = 1402;
        int EVENT_REQUEST_DELETE_MESSAGE_FINAL = 1403;
        int EVENT_ADD_MESSAGE_TO_LIST = 1404;
        int EVENT_UPDATESTATE_MESSAGE = 1405;
        int EVENT_UPDATESTATE_MESSAGE_FINAL = 1406;

        // 粉丝列表
        int EVENT_FOLLOWLIST_REQUEST = 1500;
        int EVENT_FOLLOWLIST_REQUEST_FINAL = 1501;
        int EVENT_FANSLIST_REQUEST = 1502;
        int EVENT_FANSLIST_REQUEST_FINAL = 1503;
        int EVENT_FOLLOW_CHANGE = 1504;
        int EVENT_FOLLOW_CHANGE_FINAL = 1505;

        // 国家列表
        int EVENT_REQUEST_COUNTRY_LIST = 1525;
        int EVENT_REQUEST_COUNTRY_LIST_FINAL = 1526;

        // 收益列表
        int EVENT_REQUEST_INCOME_LIST = 1550;
        int EVENT_REQUEST_INCOME_LIST_FINAL = 1551;

        // 设置初始化
        int EVENT_SETTING_INIT = 1561;
        int EVENT_SETTING_INIT_FINAL = 1562;
        // 设置模块
        int EVENT_CLEAR_CACHE_SUCCESS = 1563;
        int EVENT_CLEAR_CACHE_FAIL=1564;
        int EVENT_REQUEST_CLEAR_IMG = 1565;
        int EVENT_REQUEST_CLEAR_IMG_TO_SERVICE = 1566;

        /**
         * Video record and user data events continue the settings numbering, from 1567 up to 1572.
         */
        int EVENT_REQUEST_VIDEO_RECORD=1567;
        int EVENT_REQUEST_VIDEO_RECORD_FINAL=1568;
        int EVENT_REQUEST_DELETE_RECORD=1569;
        int EVENT_REQUEST_DELETE_RECORD_FINAL=1570;
        int EVENT_REQUEST_USERDATA=1571;
        int EVENT_REQUEST_USERDATA_SUCCESS=1572;

        //搜索模块
        int EVENT_SEARCH_USER=1250;
        int EVENT_SEARCH_USER_FINAL=1251;
        int EVENT_SEARCH_USER_LIST=1252;
    }

    // 充值模块
    public interface Recharge {
        /**
         * Requests use even ids and their final result the next odd id, from 2900 to 2905.
         */
        int EVENT_LOAD_CHANNEL = 2900;
        int EVENT_LOAD_CHANNEL_FINAL = 2901;
        int EVENT_PAY_PRODUCT = 2902;
        int EVENT_PAY_PRODUCT_FINAL = 2903;
        int EVENT_GET_BANLANCE = 2904;
        int EVENT_GET_BANLANCE_FINAL = 2905;
    }

    /**
     * Search start and result, 3201 and 3202.
     */
    public interface EventSearch {
        int EVENT_SEARCH = 3201;
        int EVENT_SEARCH_RESULT = 3202;
    }

    /**
     * Follow data load and its result are 3230 and 3231; 3232 requests a follow and has no paired
     * result id.
     */
    public interface UserCenterFollow {
        int EVENT_GET_USER_FOLLOW_DATA = 3230;
        int EVENT_GET_USER_FOLLOW_DATA_RESULT = 3231;
        int EVENT_TO_FOLLOW_USER = 3232;
    }
}
