// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Time formatting. */
public class TimeUtil {

    public static String getSimpleTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
