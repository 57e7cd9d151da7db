/*
 * Formats millisecond timestamps with a caller-given pattern and turns a file's last-modified time
 * into a yyyy-MM-dd string.
 */
package com.ixvario.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * @param timestamp 时间戳（毫秒）
     * @param format    格式化时间格式,如yyyy-MM-dd,HH:mm:ss等
     */
    public static String timeFormat(final long timestamp, final String format) {
        // A new formatter is built per call because SimpleDateFormat is not thread-safe to share.
        // The device's default time zone applies.
        final SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        return formatter.format(new Date(timestamp));
    }

    public static String formatPhotoDate(long time) {
        return timeFormat(time, "yyyy-MM-dd");
    }

    public static String formatPhotoDate(String path) {
        File file = new File(path);
        if (file.exists()) {
            long time = file.lastModified();
            return formatPhotoDate(time);
        }
        // A missing file yields this fixed date instead of null, so callers always get a
        // yyyy-MM-dd string.
        return "1970-01-01";
    }
}
