/*
 * Routes a Date sharding value to a data source by checking whether the date plus getSpanTime()
 * months falls before the current time. Such an "old" value goes to a later entry of
 * availableTargetNames, and a recent one goes to the first. The range method returns one source
 * when the whole range is on one side of that cut-off, and every source when the range crosses it
 * or is open toward the other side. Both methods pick by position, so the iteration order of
 * availableTargetNames decides which source is "first" and which is "later".
 */
package com.drararix.core.db.sharding;

import com.google.common.collect.Range;
import com.drararix.commons.time.converter.DateTimeConverterUtil;
import com.drararix.commons.util.JsonUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.shardingsphere.api.sharding.standard.PreciseShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.RangeShardingValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * shardingSphere分库规则,根据时间是否超过跨度时间(月)选择数据源
 * (跨度时间内使用第一个数据源;超过跨度时间使用后一个数据源;)
 */
public class DatabaseShardingAlgorithm extends BaseSharding
        implements PreciseShardingAlgorithm<Date>, RangeShardingAlgorithm<Date> {
    private static final Logger log = LoggerFactory.getLogger(DatabaseShardingAlgorithm.class);

    /**
     * Bounds become LocalDateTime, with null for an open side. The result is the first target when
     * the range is entirely recent, the last target when it is entirely old, and all targets
     * otherwise. Example: with a span of 5, a lower bound eight months ago shifted by five months
     * is still three months before now, so it counts as old.
     */
    @Override
    public Collection<String> doSharding(Collection<String> availableTargetNames, RangeShardingValue<Date> rangeShardingValue) {

        // With a single source there is nothing to choose, so it is returned unchanged.
        if (availableTargetNames.size() == 1) {
            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", availableTargetNames.toString());
            }
            return availableTargetNames;
        }
        Collection<String> result = new ArrayList<>();
        Range<Date> range = rangeShardingValue.getValueRange();
        LocalDateTime startTime = range.hasLowerBound() ? DateTimeConverterUtil
                .toLocalDateTime(range.lowerEndpoint()) : null;
        LocalDateTime endTime = range.hasUpperBound() ? DateTimeConverterUtil.toLocalDateTime(range.upperEndpoint())
                : null;

        // No lower bound means the range reaches back indefinitely. It can only be narrowed to the
        // old source when even its upper end is already past the span.
        if (null == startTime) {
            if (!endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
                if (log.isDebugEnabled()) {
                    log.debug("availableTargetNames:{}", availableTargetNames.toString());
                }
                return availableTargetNames;
            }

            Object[] objects = availableTargetNames.toArray();
            // The last element is taken as the source for old data, which depends on the
            // collection's iteration order.
            result.add(objects[objects.length - 1].toString());

            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", JsonUtil.toJson(result));
            }
            return result;
        }
        // No upper bound means the range reaches the present. It narrows to the first source only
        // when its start is still within the span.
        if (null == endTime) {
            if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
                if (log.isDebugEnabled()) {
                    log.debug("availableTargetNames:{}", availableTargetNames.toString());
                }
                return availableTargetNames;
            }
            Object[] objects = availableTargetNames.toArray();
            result.add(objects[0].toString());
            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", JsonUtil.toJson(result));
            }
            return result;
        }

        // With both bounds, an old start and a recent end straddle the cut-off and need every
        // source. If both ends are old, only the last source is needed.
        if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
            if (!endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
                if (log.isDebugEnabled()) {
                    log.debug("availableTargetNames:{}", availableTargetNames.toString());
                }
                return availableTargetNames;
            }

            Object[] objects = availableTargetNames.toArray();
            result.add(objects[objects.length - 1].toString());

            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", JsonUtil.toJson(result));
            }
            return result;
        } else {
            // A start that is within the span is treated as meaning the whole range is recent, so
            // only the first source is used.
            String ds = availableTargetNames.iterator().next();
            result.add(ds);
            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", JsonUtil.toJson(result));
            }
            return result;

        }
    }

    /**
     * Copies the targets into a list so they can be indexed. An old date returns index 1 and a
     * recent one returns index 0, so only the first two positions are ever chosen.
     */
    @Override
    public String doSharding(Collection<String> availableTargetNames, PreciseShardingValue<Date> preciseShardingValue) {

        if (availableTargetNames.size() == 1) {
            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", availableTargetNames.toString());
            }
            return availableTargetNames.iterator().next();
        }
        List<String> list = new ArrayList<>();
        list.addAll(availableTargetNames);

        LocalDateTime ldt = DateTimeConverterUtil.toLocalDateTime(preciseShardingValue.getValue());
        if (ldt.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
            if (log.isDebugEnabled()) {
                log.debug("availableTargetNames:{}", availableTargetNames.toString(), list.get(1));
            }
            return list.get(1);
        }
        if (log.isDebugEnabled()) {
            log.debug("availableTargetNames:{}", availableTargetNames.toString(), list.get(0));
        }
        return list.get(0);

    }

}
