/*
 * Receives connection status changes as an int; the nested ConnectStatus constants name the
 * values, with -1 meaning no network and 0 to 6 the connection states.
 */
package com.mimelor.rongcloud.listener;

public interface ISocketConnectStatusListener {
    void onChanged(int status);
    interface ConnectStatus{
        int NETWORK_UNAVAILABLE = -1;   //网络不可用
        int CONNECTED = 0;                     //连接状态(可用)
        int CONNECTING = 1;                    //连接状态(连接中)
        int DISCONNECTED = 2;                  //连接状态(断开)
        int KICKED_OFFLINE_BY_OTHER_CLIENT = 3;//连接状态(其他客户端登录)
        int TOKEN_INCORRECT = 4;               //连接状态(token不正确，会重连)
        int SERVER_INVALID = 5;                //连接状态(服务器不可用)
        int CONN_USER_BLOCKED  = 6;             // 连接用户被封禁
        
    }
}
