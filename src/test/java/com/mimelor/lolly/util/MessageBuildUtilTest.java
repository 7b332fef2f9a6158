/*
 * Checks that MessageBuildUtil's two builders for an in-call text agree. The string form is
 * compared verbatim, while the BaseMessage form is parsed back from its toString with fastjson and
 * read field by field.
 */
package com.mimelor.lolly.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.mimelor.rongcloud.BaseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The in-call text message: its string form and its BaseMessage form go out as the same command. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageBuildUtilTest {

    @Test
    public void bothFormsCarryCommand110001AndTheText() {
        String text = MessageBuildUtil.buildVideoTextMsg("hello");
        BaseMessage object = MessageBuildUtil.buildVideoTextMsgObject("hello");

        // An exact string comparison, so a change in key order or spacing of the built JSON fails
        // here even when the content is unchanged.
        assertEquals("{\"data\":{\"msg\":\"hello\"},\"name\":\"110001\"}", text);
        JSONObject sent = JSONObject.parseObject(object.toString());
        assertEquals(110001, sent.getIntValue("name"));
        assertEquals("hello", sent.getJSONObject("data").getString("msg"));
    }
}
