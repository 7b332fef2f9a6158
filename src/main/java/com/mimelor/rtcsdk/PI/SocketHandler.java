/*
 * Wraps a Socket.IO client with a websocket-only socket to a signaling URL. It passes each
 * Register and Forward event, with its raw arguments, to one Callback. Outgoing SocketMessage
 * objects are sent as JSON strings. connect() registers with the server once the socket reports
 * connected, and disconnect() removes every listener before closing.
 */
package com.mimelor.rtcsdk.PI;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixnefen.libp31.PSLog;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Arrays;

public class SocketHandler {
  public static final String EVENT_REGISTER = "Register";
  public static final String EVENT_FORWARD = "Forward";
  private static final String TAG = "SocketHandler";
  /**
   * Only these event names reach the Callback; other server events have no listener here.
   */
  private static final String[] EVENTS = new String[] {EVENT_REGISTER, EVENT_FORWARD};
  private Socket mSocket;
  private String mUserID;
  private long mRoomID;
  private Callback mCallback;

  public SocketHandler(
      String userID,
      long roomID,
      Context context,
      int ndSelect,
      int sigServerPort,
      Callback callbackUtil) {
    mUserID = userID;
    mRoomID = roomID;
    mCallback = callbackUtil;
    try {
      IO.Options opt = new IO.Options();
      // forceNew gives this handler its own connection instead of a shared one, and reconnection
      // lets the client retry after a drop.
      opt.forceNew = true;
      opt.reconnection = true;
      opt.transports = new String[] {"websocket"};
      mSocket = IO.socket(getSigServerUrl(context, ndSelect, sigServerPort), opt);

      // event is final, so each listener reports the name it was registered for.
      for (final String event : EVENTS) {
        mSocket.on(
            event,
            new Emitter.Listener() {
              @Override
              public void call(Object... args) {
                PSLog.s(TAG, "receive event " + event + " " + Arrays.toString(args));
                mCallback.onMessage(event, args);
              }
            });
      }
    } catch (URISyntaxException e) {
      PSLog.e(TAG, "Failed to obtain socket from Socket.io");
    }
  }

  public void emit(String event, int type, long roomID, String to, String data, int re) {
    PSLog.s(TAG, "send event " + event);
    SocketMessage message = new SocketMessage();
    message.Type = type;
    message.From = mUserID;
    message.To = to;
    message.Data = data;
    message.Re = re;
    // RoomID is sent as a string, so roomID 42 becomes "42".
    message.RoomID = String.valueOf(roomID);
    mSocket.emit(event, JSON.toJSONString(message));
  }

  public void emit(String event, int type, String to, String data, int re) {
    PSLog.e(TAG, "send event " + event);
    SocketMessage message = new SocketMessage();
    message.Type = type;
    message.From = mUserID;
    message.To = to;
    message.Data = data;
    message.Re = re;
    // Works like the other overload but uses the room id given to the constructor.
    message.RoomID = String.valueOf(mRoomID);
    mSocket.emit(event, JSON.toJSONString(message));
  }

  public void connect() {
    mSocket.on(
        Socket.EVENT_CONNECT,
        new Emitter.Listener() {
          @Override
          public void call(Object... args) {
            PSLog.s(TAG, "receive event Connect");
            emit(EVENT_REGISTER, -1, null, null, -1);
          }
        });
    mSocket.connect();
  }

  public void disconnect() {
    // off() with no arguments also removes the Register and Forward listeners added in the
    // constructor, so this handler delivers no events afterward.
    mSocket.off();
    mSocket.disconnect();
  }

  String getSigServerUrl(Context context, int ndSelect, int sigServerPort) {
    // ndSelect follows the "sig" host prefix and sigServerPort follows the colon, so ndSelect 2
    // with port 8080 gives host sig2 on port 8080. context is not used.
    return "http://sig" + ndSelect + ".rtc-service.example:" + sigServerPort;
  }

  public interface Callback {
    void onMessage(String event, Object... args);
  }

  /**
   * Public fields let fastjson write and read it. Type picks the handling, and IROOM is the only
   * value SignalingClient acts on.
   */
  public static class SocketMessage {
    public static final int IROOM = 0;
    public static final int OPERATE_ROOM = 1;
    public String Data;
    public String From;
    public String RoomID;
    public String To;
    public int Type;
    public int Re;

    public SocketMessage() {}
  }
}
