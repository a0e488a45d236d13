/*
 * Stand-in for the heaven library's DateUtil: only the time stamp this project calls.
 */
package com.github.houbb.heaven.util.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @return now, as yyyyMMddHHmmssSSS
     */
    public static String getCurrentTime17() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

}
