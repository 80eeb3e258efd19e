/*
 * Routes a Date sharding value to a physical table. A value whose date plus getSpanTime() months
 * is not yet before now goes to the current table, named the logical name plus getCid(). Older
 * values go to a yearly table, the same name followed by "_" and the four-digit year. The range
 * method checks which yearly tables exist using names without the getCid() part, but returns names
 * with it inserted. The precise method builds its name without consulting availableTargetNames.
 */
package com.drararix.core.db.sharding;

import com.google.common.collect.Range;
import com.drararix.commons.time.converter.DateTimeConverterUtil;
import com.drararix.commons.util.DateUtils;
import com.drararix.commons.util.JsonUtil;

import java.sql.Date;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.shardingsphere.api.sharding.standard.PreciseShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 为所有需要分表的表设置
 * 跨度时间内的数据放入当前表;超过跨度时间的数据按年份分表
 */
public class TableShardingAlgorithm extends BaseSharding
        implements PreciseShardingAlgorithm<Date>, RangeShardingAlgorithm<Date> {
    private static final Logger log = LoggerFactory.getLogger(TableShardingAlgorithm.class);

    @Override
    public Collection<String> doSharding(Collection<String> availableTargetNames,
            RangeShardingValue<Date> rangeShardingValue) {
        // A single target is passed through addCid with the logical table name instead of being
        // computed.
        if (availableTargetNames.size() == 1) {
            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", availableTargetNames.toString());
            }
            return addCid(availableTargetNames, rangeShardingValue.getLogicTableName());
        }
        Collection<String> result = new ArrayList<>();
        Range<Date> range = rangeShardingValue.getValueRange();
        LocalDateTime startTime = range.hasLowerBound() ? DateTimeConverterUtil
                .toLocalDateTime(range.lowerEndpoint()) : null;
        LocalDateTime endTime = range.hasUpperBound() ? DateTimeConverterUtil.toLocalDateTime(range.upperEndpoint())
                : null;

        // No lower bound: if the upper end is still recent, every target is returned through
        // addCid. Otherwise only yearly tables up to the end year are collected.
        if (null == startTime) {
            if (!endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
                if (log.isDebugEnabled()) {
                    log.debug("availableTargetNames:{}", availableTargetNames.toString());
                }
                return addCid(availableTargetNames, rangeShardingValue.getLogicTableName());
            }
            // With no start year, the lookback is bounded by the target count. Example: four
            // targets and an end in year Y scan years Y-4 through Y, keeping only those whose
            // "logical_year" table exists.
            int startY = endTime.getYear() - availableTargetNames.size();
            int endY = endTime.getYear();
            for (int i = startY; i <= endY; i++) {
                if (availableTargetNames
                        .contains(rangeShardingValue.getLogicTableName() + "_" + i)) {
                    result.add(rangeShardingValue.getLogicTableName() + getCid() + "_" + i);
                }
            }
            return result;
        }
        // No upper bound: an old start needs every table. A recent start means only the current
        // table is needed.
        if (null == endTime) {
            if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
                if (log.isDebugEnabled()) {
                    log.debug("availableTargetNames:{}", availableTargetNames.toString());
                }
                return addCid(availableTargetNames, rangeShardingValue.getLogicTableName());
            }
            result.add(rangeShardingValue.getLogicTableName() + getCid());

            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", JsonUtil.toJson(result));
            }
            return result;
        }

        // Example: with a span of 5, a start two years ago and an end last month, every existing
        // yearly table from the start year to the current year is added, and the current table is
        // added as well because the end is recent.
        if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
            int startY = startTime.getYear();
            int endY = endTime.getYear();
            for (int i = startY; i <= endY; i++) {
                if (availableTargetNames
                        .contains(rangeShardingValue.getLogicTableName() + "_" + i)) {
                    result.add(rangeShardingValue.getLogicTableName() + getCid() + "_" + i);
                }
            }
            if (!endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
                if (availableTargetNames
                        .contains(rangeShardingValue.getLogicTableName())) {
                    result.add(rangeShardingValue.getLogicTableName() + getCid());
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", JsonUtil.toJson(result));
            }
            return result;
        } else {
            // A start within the span is treated as making the whole range recent, so only the
            // current table is used.
            result.add(rangeShardingValue.getLogicTableName() + getCid());

            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", JsonUtil.toJson(result));
            }
            return result;

        }
    }

    /**
     * 超过跨度时间的数据按年份分表，否则使用当前表
     */
    @Override
    public String doSharding(Collection<String> availableTargetNames, PreciseShardingValue<Date> preciseShardingValue) {

        List<String> list = new ArrayList<>();
        list.addAll(availableTargetNames);

        // Example: a date in year Y that is older than the span yields the logical name plus
        // getCid() plus "_Y". A recent date yields the name without a year.
        LocalDateTime ldt = DateTimeConverterUtil.toLocalDateTime(preciseShardingValue.getValue());
        if (ldt.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
            return preciseShardingValue.getLogicTableName() + getCid() + "_" + DateUtils
                    .timeFormat(DateUtils.localDateTimeToDate(ldt), "yyyy");
        }
        return preciseShardingValue.getLogicTableName() + getCid();
    }
}
