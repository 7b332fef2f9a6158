/*
 * Records and reads which local product ids a user has bought, storing each list as a JSON integer
 * array in shared preferences. saveFirstSPPay appends one id under GOOGLE_PAY_SP plus a
 * caller-given key. getHasPayProduct reads the logged-in user's list and picks the key prefix from
 * the channel code.
 */
package com.mimelor.lolly.pay.utils;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.util.LogUtils;
import com.mimelor.lolly.util.PreferencesUtils;
import com.mimelor.lolly.util.StartActivityUtil;

import java.util.ArrayList;

public class PayUtils {

    private static final String TAG = "PayUtils";
    public static final String GOOGLE_PAY_SP="google_pay_sp";   //google 支付key   ,购买商品的记录   ,key:userId(区分用户)



    public static void saveFirstSPPay(Context activity,int localProductId,String spKey){
        LogUtils.e(TAG,"接货到的bean - "+localProductId);
        String pay_record=PreferencesUtils.getString(activity,GOOGLE_PAY_SP+spKey,"");
        ArrayList<Integer> history= (ArrayList) JSON.parseArray(pay_record,Integer.class);
        // A missing or empty record starts a new list, and an id already present returns without
        // writing, so each id is stored once. Example: stored [3] with id 5 writes [3,5]; id 3
        // writes nothing.
        if(history==null||history.size()==0){
            history = new ArrayList<>();
        }else if(history.contains(localProductId)){
            LogUtils.e(TAG,"接货到的bean - "+"已经添加过"+localProductId);
            return;
        }
        history.add(localProductId);
        String result_google_history= JSON.toJSONString(history);
        PreferencesUtils.putValue(activity,GOOGLE_PAY_SP+spKey,result_google_history);
        LogUtils.e(TAG,"获取的share - "+result_google_history);
    }

    /**
     *  获取已支付的充值项  , key = 渠道前缀 + userId , value 已充值的商品id列表
     *  未登录时跳转登录页并返回 null
     */
    public static ArrayList<Integer> getHasPayProduct(Activity activity, String channel){
        ArrayList<Integer> history;
        // When logged out this opens the login screen and returns null, so callers must handle
        // null.
        if (!AccountSdk.getInstance().isLogin()) {
            StartActivityUtil.startLoginActivity(activity);
            history = null;
        } else {
            String userId=(AccountSdk.getInstance().getLoginUser()).getUserId();
            String histroy="";
            // Channel "1" reads the key saveFirstSPPay writes when spKey is the user id. Channels
            // "4" and "paymentWall" use their own prefixes, and any other code leaves the string
            // empty. channel must be non-null because equals is called on it.
            if(channel.equals("1")){    //google 支付
                histroy=PreferencesUtils.getString(activity,GOOGLE_PAY_SP+userId,"");
            }else if(channel.equals("4")){
                histroy=PreferencesUtils.getString(activity,"g_pay_sp"+userId,"");
            }else if(channel.equals("paymentWall")){
                histroy=PreferencesUtils.getString(activity,"paymentwall_pay_sp"+userId,"");
            }
            LogUtils.e(TAG,"接货到的字符串 - "+histroy+",key : "+userId);
            history = (ArrayList) JSON.parseArray(histroy,Integer.class);
        }
        return history;
    }


}
