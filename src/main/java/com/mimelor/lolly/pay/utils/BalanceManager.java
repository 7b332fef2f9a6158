/*
 * Keeps the logged-in user's balance on the account SDK's user object and pushes each new value to
 * registered listeners. One lazily created instance is shared app-wide, and listeners sit in one
 * list in registration order. Both balance updates are synchronized on that instance. When no user
 * is logged in, they open the login screen and change nothing.
 */
package com.mimelor.lolly.pay.utils;

import com.zenlenix.account.AccountSdk;
import com.mimelor.lolly.MyApplication;
import com.mimelor.lolly.jsonbean.UserBean;
import com.mimelor.lolly.util.StartActivityUtil;

import java.util.ArrayList;

/**
 * 功能：管理当前用户余额，余额变化时通知监听者
 */
public class BalanceManager {


    private static final String TAG = "BalanceManager";
    ArrayList<BalanceListener> mBalanceListeners=new ArrayList<>();

    public static BalanceManager getInstance(){
        return BalanceListInner.manager;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and with it the instance, only on the
     * first getInstance call, and class initialization runs once.
     */
    private  static class BalanceListInner{
        private static final  BalanceManager manager=new BalanceManager();
    }

    /**
     *  true 表示累加  ,false表示递减
     *  @param isAdd    是否是累加
     *  @param balence  改变的金额
     */
    public synchronized void changeBalance(boolean isAdd,int balence){
        if(!AccountSdk.getInstance().isLogin()){
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        }else {
            // The login user is cast to UserBean, so the SDK must hold that type. Example: balance
            // 100, isAdd false and balence 30 store 70. Nothing stops the result going below zero.
            int curBalence=((UserBean)AccountSdk.getInstance().getLoginUser()).getBalance();
            if(isAdd){
                curBalence+=balence;
            }else {
                curBalence-=balence;
            }
            ((UserBean)AccountSdk.getInstance().getLoginUser()).setBalance(curBalence);
            if(mBalanceListeners.size()>0){
                int len=mBalanceListeners.size();
                // Each listener receives the new total, not the change, in the order it
                // registered.
                for (int i=0;i<len;i++){
                    mBalanceListeners.get(i).curBalance(curBalence);
                }
            }
        }
    }

    /**
     * 改变当前余额
     * @param curBalence
     */

    public synchronized void changeBalance(int curBalence){
        if(!AccountSdk.getInstance().isLogin()){
            StartActivityUtil.startLoginActivity(MyApplication.getInstance());
        }else {
            ((UserBean)AccountSdk.getInstance().getLoginUser()).setBalance(curBalence);
            if(mBalanceListeners.size()>0){
                int len=mBalanceListeners.size();
                for (int i=0;i<len;i++){
                    mBalanceListeners.get(i).curBalance(curBalence);
                }
            }
        }
    }

    /**
     * Duplicates are not checked, so a listener registered twice gets every update twice.
     */
    public void register(BalanceListener balanceListener){
        mBalanceListeners.add(balanceListener);
    }
    public void unRegister(BalanceListener balanceListener){
        if(mBalanceListeners.size()>0){
            mBalanceListeners.remove(balanceListener);
        }
    }
    public interface BalanceListener{
        void curBalance(int balance);
    }
    private BalanceManager(){

    }


}
