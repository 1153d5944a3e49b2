package com.telbeza.lonestar.helpers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /** How long after the last time the user was asked to rate the app it may be asked again. */
    private static final long RATE_APP_INTERVAL = TimeUnit.DAYS.toMillis(30);

    /**
     * @return whether the interval has passed between the last time and now.
     */
    public static boolean isDue(Date last, Date now) {
        // The check is inclusive, so exactly 30 days after the last time counts as due. A last
        // time in the future is never due.
        return now.getTime() - last.getTime() >= RATE_APP_INTERVAL;
    }
}
