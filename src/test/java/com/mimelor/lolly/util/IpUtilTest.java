/*
 * Feeds addresses to IpUtil.getMapData, which checks them against the bundled range table and
 * reports through IsChinaIpListener. The listener appends each answer to a list, which is compared
 * in one assertion right after the loop. That comparison needs every callback to have run, in call
 * order, by the time the loop ends.
 */
package com.mimelor.lolly.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** China users are told apart by the bundled range table (raw/chinaips), read as IpUtil reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IpUtilTest {

    @Test
    public void addressesAreCheckedAgainstTheChinaRangeTable() {
        final List<Boolean> answers = new ArrayList<>();
        IpUtil.IsChinaIpListener listener = new IpUtil.IsChinaIpListener() {
            @Override
            public void isChinaIp(boolean isChinaIp) {
                answers.add(isChinaIp);
            }
        };
        // 1.0.1.0/24 is Chinese, 1.0.0.0/24 in the same /16 is not; 111.0.0.0/10 is Chinese whole.
        for (String ip : new String[]{"1.0.1.7", "1.0.0.1", "111.13.100.91", "8.8.8.8"}) {
            // The application context is passed because the table is read from the app's raw
            // resources.
            IpUtil.getMapData(ip, RuntimeEnvironment.getApplication(), listener);
        }

        assertEquals(Arrays.asList(true, false, true, false), answers);
    }

    @Test
    public void rangeEndsCountAndMalformedAddressesAreNotChinese() {
        final List<Boolean> answers = new ArrayList<>();
        // The first and last address of a range both count and the one just after doesn't;
        // three-part, five-part and empty strings give false rather than an error.
        for (String ip : new String[]{"1.0.2.0", "1.0.3.255", "1.0.4.0", "1.0.1", "1.0.1.7.1", ""}) {
            IpUtil.getMapData(ip, RuntimeEnvironment.getApplication(), new IpUtil.IsChinaIpListener() {
                @Override
                public void isChinaIp(boolean isChinaIp) {
                    answers.add(isChinaIp);
                }
            });
        }

        assertEquals(Arrays.asList(true, true, false, false, false, false), answers);
    }
}
