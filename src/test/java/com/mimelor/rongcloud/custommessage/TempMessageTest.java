/*
 * Round-trips a TempMessage: a fresh message gets a command id and a JSON information string, is
 * encoded, and is rebuilt with the constructor that takes the encoded form. The id and the
 * information's uid field must come back unchanged.
 */
package com.mimelor.rongcloud.custommessage;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A command sent as a TempMessage reaches the receiver with its id and information. */
@RunWith(RobolectricTestRunner.class)
public class TempMessageTest {

    @Test
    public void encodedCommandIsReadBackByTheReceiver() {
        TempMessage sent = new TempMessage();
        sent.baseMessage.setCommandId(100007);
        sent.baseMessage.setInformation("{\"uid\":\"42\"}");

        TempMessage received = new TempMessage(sent.encode());

        assertEquals(100007, received.baseMessage.getCommandId());
        assertEquals("42", received.baseMessage.getInformation().getString("uid"));
    }
}
