package com.mimelor.lolly.home.util;

import android.content.Context;

import com.mimelor.lolly.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 描述：气泡时间格式化
 */

public class ChatTimeUtils {
    /**
     * Shared static formatters and Date are not thread-safe; call this from one thread only.
     */
    public static DateFormat timeMoreFormat = new SimpleDateFormat("MM/dd/yyyy");
    public static DateFormat timeDayFormat = new SimpleDateFormat("HH:mm");
    public static Date mDate = new Date();

    /**
     * Returns "HH:mm" for today, the yesterday string for the previous local day within 24 hours,
     * else "MM/dd/yyyy". Times in the future also get the date form.
     */
    public static String getChatTime(Context context, long times) {
        String conversionTime = null;
        long currentTime = System.currentTimeMillis() / 1000;
        long difference = currentTime - times / 1000;

        if (difference < 0) {
            // Drops the millisecond part, e.g. 1500123 becomes 1500000.
            mDate.setTime(times / 1000 * 1000);
            conversionTime = timeMoreFormat.format(mDate);
            return conversionTime;
        }

        if (difference / 3600 < 24) {
            // Day numbers are counted in the time zone the times are shown in, so the
            // "yesterday" boundary falls at local midnight.
            TimeZone zone = timeDayFormat.getTimeZone();
            long cur_day = ((currentTime + zone.getOffset(currentTime * 1000) / 1000) / 3600) / 24;
            long time_day = ((times + zone.getOffset(times)) / 1000 / 3600) / 24;
            mDate.setTime(times / 1000 * 1000);
            if (cur_day != time_day) {
                String yesterday = timeDayFormat.format(mDate);
                conversionTime = String.format(context.getResources().getString(R.string.yesterday), yesterday);
            } else {
                conversionTime = timeDayFormat.format(mDate);
            }

        } else {
            mDate.setTime(times / 1000 * 1000);
            conversionTime = timeMoreFormat.format(mDate);
        }
        return conversionTime;
    }
}
