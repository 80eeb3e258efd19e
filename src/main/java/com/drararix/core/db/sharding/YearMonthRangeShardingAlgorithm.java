/*
 * Expands a Date range into one table name per calendar month from the lower to the upper bound
 * inclusive. Each name is the first target's prefix up to its last underscore plus yyyyMM. The
 * generated names are not filtered against availableTargetNames, and both bounds must be present
 * because Guava's endpoint getters throw IllegalStateException on an unbounded side.
 */
package com.drararix.core.db.sharding;

import com.google.common.collect.Range;
import com.drararix.commons.util.DateUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.shardingsphere.api.sharding.standard.RangeShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YearMonthRangeShardingAlgorithm implements RangeShardingAlgorithm<Date> {
    private Logger logger = LoggerFactory.getLogger(YearMonthRangeShardingAlgorithm.class);

    @Override
    public Collection<String> doSharding(Collection<String> availableTargetNames, RangeShardingValue<Date> shardingValue) {
        logger.info("availableTargetNames : " + availableTargetNames);
        logger.info(shardingValue.toString());

        Range<Date> valueRange = shardingValue.getValueRange();

        LocalDate lowerDate = DateUtils.dateToLocalDate(valueRange.lowerEndpoint());
        LocalDate upperDate = DateUtils.dateToLocalDate(valueRange.upperEndpoint());

        List<String> tableList = new ArrayList<>();
        // Moving both dates to day 1 makes month stepping land exactly on the upper month.
        // Example: the 31st of one month to the 15th of the next yields two tables, whereas
        // stepping from the 31st would pass the 15th and yield one.
        lowerDate = lowerDate.withDayOfMonth(1);
        upperDate = upperDate.withDayOfMonth(1);
        // With no targets the prefix stays empty, so the names are bare yyyyMM values.
        String prefix = "";
        Iterator<String> iterator = availableTargetNames.iterator();
        if (iterator.hasNext()) {
            String tableName = iterator.next();
            prefix = tableName.substring(0, tableName.lastIndexOf("_") + 1);
        }
        // A lower bound after the upper bound skips the loop and returns an empty list.
        while (lowerDate.compareTo(upperDate) <= 0) {
            tableList.add(prefix + lowerDate.format(DateTimeFormatter.ofPattern("yyyyMM")));
            lowerDate = lowerDate.plusMonths(1L);

        }
        return tableList;
    }

}
