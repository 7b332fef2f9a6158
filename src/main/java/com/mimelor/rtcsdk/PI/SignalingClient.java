/*
 * Runs a signaling connection through SocketHandler and reports the result to the app on the main
 * thread. The state goes from disconnected to connecting on connect(). It becomes connected when
 * the server's Register event arrives, or returns to disconnected if 30 seconds pass first. Every
 * state change holds the instance lock, because socket callbacks and the timeout run on different
 * threads. Incoming Forward events addressed to this user are decoded and handed to the media
 * engine on the main thread.
 */
package com.mimelor.rtcsdk.PI;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnefen.libp31.PSLog;

public class SignalingClient implements SocketHandler.Callback {
  /**
   * Holds the client built most recently; getInstance returns null before any construction or
   * after resetInstance.
   */
  private static SignalingClient sClient;
  private final Handler mMainHandler;
  private final SocketHandler mSocketHandler;
  private final String mUid;
  private PIiRoomMediaEngine mEngine;
  private SignalCallBack mSignalCallBack;
  private static final int STATE_DISCONNECTED = 1;
  private static final int STATE_CONNECTING = 2;
  private static final int STATE_CONNECTED = 3;
  private Context mContext;
  private int mState = STATE_DISCONNECTED;

  public SignalingClient(
      String uid,
      long roomID,
      PIiRoomMediaEngine engine,
      Context context,
      int ndSelect,
      int sigport,
      SignalCallBack signalCallBack) {
    mContext = context;
    mUid = uid;
    mEngine = engine;
    mSignalCallBack = signalCallBack;
    mSocketHandler = new SocketHandler(mUid, roomID, context, ndSelect, sigport, this);
    mMainHandler = new Handler(Looper.getMainLooper());
    sClient = this;
  }

  public static SignalingClient getInstance() {
    return sClient;
  }

  public static void resetInstance() {
    sClient = null;
  }

  public void connect() {
    PSLog.s("SIG", "start connect");
    synchronized (SignalingClient.this) {
      // Only a disconnected client starts a connection, so a repeated call while connecting or
      // connected does nothing.
      if (mState != STATE_DISCONNECTED) {
        return;
      }
      mState = STATE_CONNECTING;
    }
    mSocketHandler.connect();
    // onMessage cancels this timeout when Register arrives; otherwise it fires on the main looper
    // after 30000 ms.
    mMainHandler.postDelayed(mConnectTimeoutAction, 30 * 1000);
  }

  public void sendMessage(int type, long roomID, String to, String data) {
    mSocketHandler.emit(SocketHandler.EVENT_FORWARD, type, roomID, to, data, -1);
  }

  public void disconnect() {
    mSocketHandler.disconnect();
  }

  private final Runnable mConnectTimeoutAction =
      new Runnable() {
        @Override
        public void run() {
          PSLog.e("SIG", "connect timeout");
          synchronized (SignalingClient.this) {
            // The state is checked under the lock, so a Register that already made the client
            // connected wins over a late timeout and onFailure is not reported.
            if (mState == STATE_CONNECTING) {
              mState = STATE_DISCONNECTED;
              if (mSignalCallBack != null) {
                mSignalCallBack.onFailure();
              }
            }
            return;
          }
        }
      };

  @Override
  public void onMessage(String type, Object... args) {
    switch (type) {
      case SocketHandler.EVENT_REGISTER:
        PSLog.s("SIG", "connect success");
        synchronized (SignalingClient.this) {
          // A Register that arrives when the client is not connecting is ignored, for example
          // after the timeout has already reset the state.
          if (mState != STATE_CONNECTING) {
            return;
          }
          mState = STATE_CONNECTED;
        }
        PSLog.s("SIG", "change UI");
        mMainHandler.removeCallbacks(this.mConnectTimeoutAction);
        mMainHandler.post(
            new Runnable() {
              public void run() {
                PSLog.s("SIG", "UI changed");
                mSignalCallBack.onSuccess();
              }
            });
        break;
      case SocketHandler.EVENT_FORWARD:
        final SocketHandler.SocketMessage message =
            JSON.parseObject((String) args[0], SocketHandler.SocketMessage.class);
        switch (message.Type) {
          case SocketHandler.SocketMessage.IROOM:
            // Drops echoes of our own messages and accepts those sent to this uid or with an empty
            // To, which acts as a broadcast: From "b" with To "" reaches uid "a".
            if (!TextUtils.equals(message.From, mUid)
                && (TextUtils.equals(message.To, mUid) || TextUtils.isEmpty(message.To))) {
              mMainHandler.post(
                  new Runnable() {
                    @Override
                    public void run() {
                      // mEngine is read only when the runnable runs, so a setPeer call in between
                      // decides the receiver, and null drops the data.
                      if (mEngine != null) {
                        mEngine.onMessageInput(message.Data);
                      }
                    }
                  });
            }
            break;
        }
        break;
    }
  }

  public void setPeer(PIiRoomMediaEngine engine) {
    mEngine = engine;
  }

  public void setContext(Context context) {
    mContext = context;
  }

  public void resetCallBack() {
    mSignalCallBack = null;
  }

  interface SignalCallBack {
    void onSuccess();

    void onFailure();
  }
}
