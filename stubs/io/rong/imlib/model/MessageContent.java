/*
 * Stand-in for the IM vendor SDK's MessageContent, written for this project. In-memory stand-in,
 * not the vendor's code.
 *
 * A content type carries @MessageTag and has a public constructor taking the byte[] that encode()
 * returns; RongIMClient uses that pair to pass registered types "over the wire".
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    /**
     * The wire form of this content, read back by the type's byte[] constructor.
     */
    public abstract byte[] encode();
}
