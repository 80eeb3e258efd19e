// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.util;

import com.drararix.commons.time.converter.DateTimeConverterUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    public static String timeFormat(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date localDateTimeToDate(LocalDateTime localDateTime) {
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate dateToLocalDate(Date date) {
        return DateTimeConverterUtil.toLocalDateTime(date).toLocalDate();
    }
}
