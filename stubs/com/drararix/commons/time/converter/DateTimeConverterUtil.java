// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.time.converter;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class DateTimeConverterUtil {

    /**
     * Works from the epoch milliseconds, so java.sql.Date and Timestamp are converted too.
     */
    public static LocalDateTime toLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }
}
