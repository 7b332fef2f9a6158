/*
 * Stand-in for the IM vendor SDK's MessageTag annotation, written for this project. In-memory
 * stand-in, not the vendor's code.
 *
 * value is the message type name on the wire (the object name, e.g. "RC:TxtMsg").
 * flag is a bit set: 1 = the message is kept in the conversation history, 2 = a received message
 * counts as unread. 0 means a signal that is delivered but not stored.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    /**
     * Lacks the SDK's flag constants, such as ISPERSISTED and ISCOUNTED.
     */
    int flag() default 0;
}
