/*
 * Wire message for room peer events, serialised to and from JSON by fastjson through getters and
 * setters whose underscore names match the JSON keys. The static factories build and serialise
 * outgoing joined, left and destroyed events. A message parsed through the public no-arg
 * constructor and setters is classified by isValid against the local uid and the rooms of
 * interest. isValid in turn asks each PushTarget and PlayTarget to validate itself.
 */
package com.ixnefen.pi_iroom.core;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

@Keep
public class PIiRoomMessage {
  public static final int MSG_VALID = 0;
  public static final int MSG_ERR_IGNORE = 1;// message for a room not in the given list
  public static final int MSG_ERR_REPORT = 2;// invalid message

  public static final int PEER_JOINED = 54;
  public static final int PEER_LEFT = 56;
  public static final int IROOM_DESTROYED = 57;

  private int type;
  private long room_id;
  private String uid;
  private List<PushTarget> push_targets;
  private List<PlayTarget> play_targets;

  public PIiRoomMessage() {
  }

  private PIiRoomMessage(int type, long roomId, String uid,
                         List<PushTarget> push_targets, List<PlayTarget> play_targets) {
    this.type = type;
    this.room_id = roomId;
    this.uid = uid;
    // Lists are copied so the message does not share the caller's lists; a null list stays null
    // rather than becoming empty.
    this.push_targets = push_targets == null ? null : new ArrayList<>(push_targets);
    this.play_targets = play_targets == null ? null : new ArrayList<>(play_targets);
  }

  /**
   * result must be non-null because its getters are called; the peers' push and play targets
   * become the message's two lists.
   */
  public static String onPeerJoined(long roomId, String uid, RoomServer.JoinRoomResult result) {
    return JSON.toJSONString(new PIiRoomMessage(PEER_JOINED, roomId, uid,
        result.getPeers_push_targets(), result.getPeers_play_targets()));
  }

  public static String onPeerLeft(long roomId, String uid) {
    return JSON.toJSONString(new PIiRoomMessage(PEER_LEFT, roomId, uid, null, null));
  }

  public static String onRoomDestroyed(long roomId) {
    return JSON.toJSONString(new PIiRoomMessage(IROOM_DESTROYED, roomId, null, null, null));
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public long getRoom_id() {
    return room_id;
  }

  public void setRoom_id(long room_id) {
    this.room_id = room_id;
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public List<PushTarget> getPush_targets() {
    return push_targets;
  }

  public void setPush_targets(List<PushTarget> push_targets) {
    this.push_targets = push_targets;
  }

  public List<PlayTarget> getPlay_targets() {
    return play_targets;
  }

  public void setPlay_targets(List<PlayTarget> play_targets) {
    this.play_targets = play_targets;
  }

  /**
   * Room membership is checked first, so a message for another room is ignored even if it is
   * malformed, and an empty roomIds array makes every message MSG_ERR_IGNORE. For example, room_id
   * 7 with roomIds {3, 7} goes on to the type check, while with {3} it returns MSG_ERR_IGNORE.
   */
  int isValid(String selfUid, long[] roomIds) {
    boolean containsRoom = false;
    for (long roomId : roomIds) {
      if (roomId == this.room_id) {
        containsRoom = true;
        break;
      }
    }
    if (!containsRoom) {
      return MSG_ERR_IGNORE;
    }
    switch (type) {
      case PEER_JOINED:
        if (TextUtils.isEmpty(uid)) {
          return MSG_ERR_REPORT;
        }
        // The push target list may be empty, but the play target list must have at least one
        // entry; one invalid target of either kind rejects the whole message.
        if (push_targets == null || play_targets == null || play_targets.isEmpty()) {
          return MSG_ERR_REPORT;
        }
        for (PushTarget pushTarget : push_targets) {
          if (!pushTarget.isValid(selfUid)) {
            return MSG_ERR_REPORT;
          }
        }
        for (PlayTarget playTarget : play_targets) {
          if (!playTarget.isValid(selfUid)) {
            return MSG_ERR_REPORT;
          }
        }
        break;
      case PEER_LEFT:
        if (TextUtils.isEmpty(uid)) {
          return MSG_ERR_REPORT;
        }
        break;
      // A destroy message needs only the matching room id; its uid and target lists are not
      // examined.
      case IROOM_DESTROYED:
        break;
      default:
        return MSG_ERR_REPORT;
    }
    return MSG_VALID;
  }
}
