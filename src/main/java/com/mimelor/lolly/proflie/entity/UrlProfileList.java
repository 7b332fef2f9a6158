/*
 * Names the keys looked up in the server's navs map through UrlManager.getUrl. Each constant's
 * string value, not its field name, is the key, and a key the server never sent resolves to null.
 */
package com.mimelor.lolly.proflie.entity;

/**
 * 接口静态类(后面如果还有新接口用户服务器接口，在此接口中添加)
 */
public interface UrlProfileList {
    /**
     * These first four keys are read by FrontEndProcessor.cacheConfig and handed to the account
     * SDK right after each config fetch.
     */
    String login_third = "login_third";// 第一次登录
    String user_init = "user_init";// 获取用户信息
    String user_self = "user_self";// 更新用户信息
    String user_update = "user_update";// 保存用户数据
    String photo_list = "photo_list";// 获取头像
    String user = "user";// 用户根
    String EX_RANK = "ex_rank";//直播间排名
    String photo_buy = "photo_buy";// 头像购买
    /**
     * Field names and values differ for several keys. For example, this one looks up user_up_vlog,
     * so searches for the server key must use the string.
     */
    String USER_UPLOAD_LOG = "user_up_vlog";// 上传日志
    String PHOTO_UPLOAD = "photo_upload";// 上传头像
    String PHOTO_UPDATE = "photo_update";// 更改默认头像
    String USER_KEEP_ALIVE = "user_keep_alive";// 用户在线状态
    String RESPONSE_CHECK_ALIVE = "host_check_alive";// 对方在线状态
    String user_chat_token = "user_chat_token";//登录内部IM
    String INCOME_LIST = "ex_income_list";//直播间收入
    String HOST_STATUS = "host_status";// 主播在线状态
    String RONG_URL = "rong_url";//连接融云
    String RONG_FILE = "rong_file";//融云文件
    String RONG_STATISTIC = "rong_statistic";//融云统计
    String VALUABLE_SEND_TEXT = "valuable_send_text";//留言
    String VALUABLE_SEND_PHOTO = "valuable_send_photo";//留言照片
    /**
     * MediaConfigManager.loadConfig reads this key to find where to request the media config.
     */
    String STATIC_CONFIG = "static_config";// 卡片刷新
    String STATIC_HTML5_CUSTOMERSERVICE = "static_html5_customerservice";// 联系我们H5
    String STATIC_HTML5_AGREEE = "static_html5_agreee";// 服务协议H5
    String STATIC_HTML5_CONVENTION = "static_html5_convention";// 礼仪公约H5
    String STATIC_HTML5_ANCHOR = "static_html5_anchor";// 成为主播
    String FAST_URL = "fast_url";// 欢迎弹窗
    String FANS_LIST = "ex_fans_rank";//粉丝排名
    /**
     * Another case where name and key differ: VIDEO_RECORD resolves via con_list and
     * VIDEO_RECORD_DELETE via con_delete.
     */
    String VIDEO_RECORD = "con_list";// 录像查询
    String VIDEO_RECORD_DELETE = "con_delete";// 录像删除
    String CREATE_ORDER_LIST = "recharge_create_order";// 支付宝、微信下单
    String SEARCH_USER_BALANCE = "balance_query_myself_balance";// 查询用户余额
    String GET_RECHANGE_CHANNL = "recharge_product_list";// 获取充值渠道
    /**
     * Looks up user_favorite_rank, which is distinct from USER_FAVORITE below, which uses
     * user_favorite.
     */
    String FOLLOW_LIST = "user_favorite_rank";
    String GIFT_QUERY = "gift_query";//礼物查询
    String GIFT_SEND = "gift_send";//赠送礼物
    // 收藏主播
    String USER_FAVORITE = "user_favorite";
    String BANNER_LIST = "banner_list";
    String HOST_LIST = "host_list";
    String HOST_SEARCH = "host_search";
    String BATCH_RECORD = "app_batch_record";
    String client_cmd = "con_client_cmd";// 消息
    String HOST_INFO = "host_info";// 主播信息
    String RECHARGE_GOOGLE_IAB = "recharge_google_iab";
    String PAYPAL_CREATE = "recharge_paypal_create_order";
    String PAYPAL_SUBMIT = "recharge_paypal_submit";
    String PAYPAL_STC = "recharge_paypal_get_stc_parameters";

    String HOST_APPLY = "host_apply";//申请视频主播信息上传
    String RECHANGE_GPAY = "recharge_gpay_create_order";
    String RECHANGE_GPAY_CHECK = "recharge_gpay_check_order";
}
