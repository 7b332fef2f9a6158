/*
 * Integer codes passed to ResultListener.failure or compared with server responses: server success
 * and duplicate-submit values, billing results, and this library's own failure codes.
 */
package com.evdeno.sdks.libpayment;

/**
 * The library's own codes (21, 71, 72, 721, 73, 100001, 200001, 300001) do not overlap the billing
 * values -2, -1 and 1 to 8.
 */
public class ResponseCode {

    /**
     * 服务器返回成功
     */
    public static final int SERVER_API_SUCCESS = 0;

    /**
     * Codes for the submit-order response; its success value equals the top-level
     * SERVER_API_SUCCESS.
     */
    public interface SubmitOrder {
        public static final int SERVER_API_SUCCESS = 0;
        /**
         * 提交订单重复
         */
        public static final int SERVER_API_REPEAT = 6000006;

    }

    // google返回的错误码

    /**
     * User pressed back or canceled a dialog
     */
    public static final int USER_CANCELED = 1;

    /**
     * Network connection is down
     */
    public static final int SERVICE_UNAVAILABLE = 2;

    /**
     * Billing API version is not supported for the type requested
     */
    public static final int BILLING_UNAVAILABLE = 3;

    /**
     * Requested product is not available for purchase
     */
    public static final int ITEM_UNAVAILABLE = 4;

    /**
     * Invalid arguments provided to the API. This error can also indicate that the application was
     * not correctly signed or properly set up for billing in Developer Console.
     */
    public static final int DEVELOPER_ERROR = 5;

    /**
     * Fatal error during the API action
     */
    public static final int ERROR = 6;

    /**
     * Failure to purchase since item is already owned
     */
    public static final int ITEM_ALREADY_OWNED = 7;

    /**
     * Failure to consume since item is not owned
     */
    public static final int ITEM_NOT_OWNED = 8;

    /**
     * 功能不支持
     */
    public static final int FEATURE_NOT_SUPPORTED = -2;

    /**
     * 服务连接已断开
     */
    public static final int SERVICE_DISCONNECTED = -1;

    /**
     * 下单失败
     */
    public static final int CREATE_ORDER_FAILED = 71;

    /**
     * sdk 调用失败
     */
    public static final int PAYMENT_SDK_FAILED = 72;

    /**
     * 用户手动取消
     */
    public static final int PAYMENT_SDK_USER_CANCEL = 721;

    /**
     * 提交订单失败
     */
    public static final int SUBMIT_ORDER_FAILED = 73;

    /**
     * 网络失败 历史订单持久化补单失败
     */
    public static final int SUBMIT_SAVA_FAIL = 100001;

    /**
     * 网络失败 历史订单持久化错误被删除
     */
    public static final int CONSUME_HISTORT_FAIL = 200001;

    /**
     * 查询历史订单 google消耗失败的历史订单
     */
    public static final int GOOGLE_SEARCH_HISTORY=21;



    /**
     * 查询订单信息超时
     */
    public static final int SEARCH_ORDER_TIME_OUT=300001;
}
