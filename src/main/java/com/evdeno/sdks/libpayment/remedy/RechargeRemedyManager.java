/*
 * Keeps a persistent queue of Google purchases whose recharge submit has to be retried. The queue
 * is stored through SPUtils as one JSON array under the GOOGLE_PAY key, and one pending OrderInfo
 * is stored separately through SPCreateUtils. A start call loads the queue and runs its head on a
 * one-thread executor. SubmitOrderThread hands each item to a new GoogleRechargeRemedy. On each
 * result, finishOneSubmit updates storage, drops the head of the in-memory list and submits the
 * next item until the list is empty. A context and a config must be set before any start call.
 */
package com.evdeno.sdks.libpayment.remedy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evdeno.sdks.libpayment.bean.OrderInfo;
import com.evdeno.sdks.libpayment.remedy.bean.GoogleSubmit;
import com.evdeno.sdks.libpayment.remedy.bean.SubmitBase;
import com.evdeno.sdks.libpayment.remedy.imp.GoogleRechargeRemedy;
import com.evdeno.sdks.libpayment.util.LogUtils;
import com.evdeno.sdks.libpayment.util.SPCreateUtils;
import com.evdeno.sdks.libpayment.util.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RechargeRemedyManager {
    private static final String TAG = "RechargeRemedyManager";
    public static final String ORDER_NAME = "orderInfoName";

    private Context context;

    private RechargeRemedyConfig mRechargeRemedyConfig;

    /**
     * With one thread, at most one SubmitOrderThread runs at a time and later tasks wait. Each
     * thread object is used only as a Runnable.
     */
    private ExecutorService mThreadPoolExecutor = Executors.newFixedThreadPool(1);

    /**
     * Becomes true when a worker starts and goes back to false only when finishOneSubmit empties
     * the in-memory list. While it is true, new purchases are appended to mSubmitOrderList instead
     * of starting a task. It is volatile so caller threads see the worker's writes.
     */
    private volatile boolean isRuning;
    /**
     * Snapshot of the stored queue. Index 0 is always the item currently being submitted.
     */
    private ArrayList<GoogleSubmit> mSubmitOrderList;
    /**
     * Replaced for every submitted item; destory releases the latest one.
     */
    private RechargeRemedyBase mRechargeRemedyBase;

    public void setRefreshUserInfo(RefreshUserInfo refreshUserInfo) {
        mRefreshUserInfo = refreshUserInfo;
    }

    private RefreshUserInfo mRefreshUserInfo;
    /**
     * GOOGLE_PAY also serves as the storage key of the queue JSON.
     */
    public interface SubmitChannel{
        String GOOGLE_PAY = "google_pay";
        String G_PAY = "g_pay";
        String PAYMENTWALL_PAY = "paymentwall_pay";
    }

    /**
     * 初始化配置
     * @param rechargeRemedyConfig
     */
    public void setConfig(RechargeRemedyConfig rechargeRemedyConfig){
        this.mRechargeRemedyConfig = rechargeRemedyConfig;
    }



     public interface RefreshUserInfo{
        /**
         * 刷新  用户信息
         * @param userId
         * @param productId
         */
        public void reFreshFirstRecharge(String userId,int productId);
        /**
         * 更新余额
         * @param balance
         */
        public void curBalence(int balance);
    }

    /**
     * Holder idiom: the instance is built on first access, guarded by class initialisation.
     */
    public static RechargeRemedyManager getInstance(){
        return RechargeRemedyManagerInner.mRechargeRemedyManager;
    }


    /**
     * Only the first context is kept. It is later cast to Activity to post balance updates, so it
     * must be an Activity.
     */
    public void startSubmitOrder(Context context){
        if(this.context == null){
            this.context = context;
        }
        startGoogleSubmitOrder(null);
    }

    /**
     * 启动补偿充值
     *
     * @param googleSubmit
     */
    public void startGoogleSubmitOrder(GoogleSubmit googleSubmit){
        // When idle, only the stored entries are submitted and the argument is not used. When
        // busy, the argument joins the in-memory list.
        if(!isRuning){
            mSubmitOrderList = (ArrayList<GoogleSubmit>) queryList();
            // With no stored entries nothing starts and isRuning stays false.
            if(mSubmitOrderList == null || mSubmitOrderList.size() == 0){
                return;
            }
            try {
                mThreadPoolExecutor.execute(new SubmitOrderThread(mSubmitOrderList.get(0),SubmitChannel.GOOGLE_PAY));
            } catch (Exception e) {
                LogUtils.e(TAG,"出现线程池执行异常 。。。。。。。。。。"+e);
                e.printStackTrace();
            }
        }else{
            if(googleSubmit != null){
                // 加入待提交队列
                mSubmitOrderList .add(googleSubmit);
            }
        }
    }

    /**
     * 启动补偿充值  只支持 google
     * @param googleSubmit
     */
    public void startGoogleSubmitOrderSingle(GoogleSubmit googleSubmit){
        // Submits the given purchase directly without reading storage. mSubmitOrderList is left as
        // it is, and finishOneSubmit advances through it afterwards.
        if(!isRuning){
            mThreadPoolExecutor.execute(new SubmitOrderThread(googleSubmit,SubmitChannel.GOOGLE_PAY));
        }else{
            if(googleSubmit != null){
                // 加入待提交队列
                mSubmitOrderList.add(googleSubmit);
            }
        }

    }

    /**
     * Compares the exact original purchase JSON strings, so the same purchase serialized
     * differently does not match.
     */
    public boolean hasGooglRemedyOrder(String jsonPurchaseInfo){
        ArrayList<GoogleSubmit> mlist = (ArrayList<GoogleSubmit>) queryList();
        if(mlist == null || mlist.size() == 0){
            return false;
        }
        int len = mlist.size();
        for (int i = 0; i < len; i++) {
            if(mlist.get(i).getOriginalJson().equals(jsonPurchaseInfo)){
                return true;
            }
        }
        return false;
    }

    class SubmitOrderThread extends Thread{

        public  SubmitBase submitBase;
        public  String channel;

        public SubmitOrderThread(SubmitBase submitBase, String channel) {
            this.submitBase = submitBase;
            this.channel = channel;
        }

        @Override
        public void run() {
            isRuning = true;
            // Only GOOGLE_PAY has a branch here.
            switch (channel){
                case SubmitChannel.GOOGLE_PAY:
                    submitGoogleOrder((GoogleSubmit) submitBase);
                    break;
            }
        }

        private void submitGoogleOrder(final GoogleSubmit googleSubmit) {
            // The submit URL is read from the config for every item.
            mRechargeRemedyBase = new GoogleRechargeRemedy();
            mRechargeRemedyBase.start(mRechargeRemedyConfig.getGooglePay().getSubmitUrl(),googleSubmit ,new RechargeRemedyListener() {
                @Override
                public void success(SubmitBase submitBase,final int balence,final String userId) {
                    // The balance goes to the UI only when it is positive and the returned user
                    // equals the configured user; it is posted through the Activity's UI thread.
                    if(balence > 0 && userId != null && !TextUtils.isEmpty(userId)){
                        if(userId.equals(mRechargeRemedyConfig.getGooglePay().getUserId())){
                            //更新 用户余额
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mRefreshUserInfo != null){
                                        mRefreshUserInfo.curBalence(balence);
                                    }
                                }
                            });

                        }
                    }


                    // The first-recharge refresh does not check the configured user and runs on
                    // the callback's thread.
                    if(balence > 0 && userId != null){
                        if(googleSubmit.isFirst()){
                            // 更新 首冲信息
                            if(mRefreshUserInfo != null){
                                mRefreshUserInfo.reFreshFirstRecharge(userId,googleSubmit.getLocalProductId());
                            }
                        }
                    }

                    finishOneSubmit(true,submitBase,SubmitChannel.GOOGLE_PAY);
                }

                @Override
                public void fail(SubmitBase submitBase) {
                    finishOneSubmit(false,submitBase,SubmitChannel.GOOGLE_PAY);
                }
            });
        }

        /**
         * Deletes the stored entry by serial id, and on failure re-adds it, which appends it to
         * the end of the stored array. It is then retried on a later start, not within this run.
         * Example: stored [A,B], A fails, so storage becomes [B,A], memory becomes [B] and B is
         * submitted; if B succeeds, storage is [A], memory is empty and isRuning clears.
         */
        private void finishOneSubmit(boolean isFinish, SubmitBase submitBase,String channel) {
            switch (channel){
                case SubmitChannel.GOOGLE_PAY:
                    deleteToGoogle((GoogleSubmit) submitBase);
                    if(!isFinish){
                        // 表示 充值失败，重新添加到 数据库 队列之中，等待下一次 提交充值信息
                        LogUtils.e(TAG,"没有完成，需要再次添加到视频中");
                        addToGoogle((GoogleSubmit) submitBase);
                    }
                    break;
            }
            // 删除 此次完成的 提交的 信息
            if(mSubmitOrderList != null && mSubmitOrderList.size() > 0){
                // Assumes the finished item is the head of the list. The next submit runs on
                // whichever thread delivered this callback.
                mSubmitOrderList .remove(0);
                if(mSubmitOrderList != null && mSubmitOrderList.size() != 0){
                    // 继续提交队列中的下一条
                    submitGoogleOrder(mSubmitOrderList.get(0));
                }else{
                    isRuning = false;
                }
            }


        }

    }



    /**
     * Writes one serialized OrderInfo under the single key ORDER_NAME.
     */
    public synchronized boolean reSetOrderInfoToSp(OrderInfo order){
        LogUtils.e(TAG,"需要持久化一条创建的订单 - "+order.getLocalProductId() );
        String orderInfoStr = JSON.toJSONString(order);
        return SPCreateUtils.put(context,ORDER_NAME,orderInfoStr);
    }

    /**
     * Clears the whole SPCreateUtils store rather than only ORDER_NAME.
     */
    public synchronized boolean removeOrderInfoToSp(){
        LogUtils.e(TAG,"删除持久化一条创建的订单 - ");
        return SPCreateUtils.clear(context);
    }

    /**
     * 添加到 补偿的 sp 之中 ，进行 第一次提交充值
     * @param channel
     * @param submitBase
     */
    public synchronized boolean addSubmitToSp(String channel, SubmitBase submitBase){
        boolean isSave = false;
        // Only Google entries are persisted. G_PAY and PAYMENTWALL_PAY report true without storing
        // anything, and an unknown channel returns false.
        switch (channel){
            case SubmitChannel.GOOGLE_PAY:
                isSave =  addToGoogle((GoogleSubmit) submitBase);
                break;

            case  SubmitChannel.G_PAY:
            case  SubmitChannel.PAYMENTWALL_PAY :
                isSave =  true;
                break;
        }

        return isSave;
    }

    /**
     * 从 补偿的  sp 之中删除 提交成功的
     * @param channel
     * @param submitBase
     */
    public synchronized void deleteSubmitToSp(String channel, SubmitBase submitBase){
        // Other channels have nothing stored, so there is nothing to delete.
        switch (channel){
            case SubmitChannel.GOOGLE_PAY:
                deleteToGoogle((GoogleSubmit) submitBase);
                break;
            case  SubmitChannel.G_PAY:
            case  SubmitChannel.PAYMENTWALL_PAY :
                break;
        }
    }


    private void deleteToGoogle(GoogleSubmit submitBase) {
        ArrayList<GoogleSubmit> list = (ArrayList<GoogleSubmit>) queryList();
        if(list == null || list.size() == 0){
            //为空
        }else{
            int len = list.size();
            for (int i = 0; i < len; i++) {
                // The first entry with a matching serial id is removed and the array rewritten,
                // and the loop returns at once so the shifted indexes are never read. If nothing
                // matches, storage is untouched.
                if(list.get(i).getRechargeSerialId().equals(submitBase.getRechargeSerialId())){
                    list.remove(i);
                    String result_google = JSON.toJSONString(list);
                    LogUtils.e(TAG,"删除之后的json - 长度 ： "+list.size());
                    SPUtils.put(context,SubmitChannel.GOOGLE_PAY,result_google);
                    return;
                }
            }
        }

    }


    /**
     * Returns null, not an empty list, when the key is missing or empty; every caller checks for
     * null.
     */
    private List<GoogleSubmit> queryList(){
        Map<String, ?> data = SPUtils.getAll(context);
        String google_recharge = (String) data.get(SubmitChannel.GOOGLE_PAY);
        List<GoogleSubmit> list = null;
        if(google_recharge == null || TextUtils.isEmpty(google_recharge)){
            //没有
        }else{
            // 解析已保存的补偿订单
            list = JSON.parseArray(google_recharge,GoogleSubmit.class);
            // Every read logs each stored entry, including its purchase JSON.
            LogUtils.e(TAG,"操作之前的json - 长度：" +list.size());
            for (int i = 0; i < list.size(); i++) {
                LogUtils.e(TAG,"操作之前的json - ：第"+i+"条：ID - "+list.get(i).getRechargeSerialId()+" --- Pur - "+list.get(i).getOriginalJson());
            }
        }

        return list;
    }

    /**
     * A missing or empty stored string gives null.
     */
    public String queryOrderInfo(){
        Map<String, ?> data = SPCreateUtils.getAll(context);
        String orderInfo = (String) data.get(ORDER_NAME);
        if(orderInfo == null || TextUtils.isEmpty(orderInfo)){
            //没有
        }else{
            return orderInfo;
        }
        return null;
    }

    private boolean addToGoogle(GoogleSubmit submitBase) {
        ArrayList<GoogleSubmit> list = (ArrayList<GoogleSubmit>) queryList();
        if(list == null) {
            list = new ArrayList<GoogleSubmit>();
        }
        boolean isSave = false;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            // A serial id already in the queue returns true without writing, so the same purchase
            // is never queued twice.
            if(list.get(i).getRechargeSerialId().equals(submitBase.getRechargeSerialId())){
                return true;
            }
        }

        list.add(submitBase);
        String result_google = JSON.toJSONString(list);

        LogUtils.e(TAG,"添加之后的json "+" 长度 ： "+list.size()+"，添加的内容："+ submitBase);
        // The result reports whether the rewritten array was stored.
        isSave = SPUtils.put(context,SubmitChannel.GOOGLE_PAY,result_google);

        return isSave;
    }

    private static class  RechargeRemedyManagerInner{
        private static final RechargeRemedyManager mRechargeRemedyManager = new RechargeRemedyManager();
    }



    private RechargeRemedyManager() {
    }

    /**
     * 必须调用  cancle  appkill 的时候
     */
    public void destory(){
        if(mRechargeRemedyBase != null){
            mRechargeRemedyBase.destory();
            mRechargeRemedyBase = null;
        }
        mThreadPoolExecutor.shutdownNow();
    }
}
