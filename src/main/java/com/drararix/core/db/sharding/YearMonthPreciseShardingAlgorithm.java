/*
 * Routes a Date to a monthly table by keeping the first available target's name up to and
 * including its last underscore and appending the value's year and month as yyyyMM. Only the first
 * target is read, so all targets are assumed to share that prefix. The result is built rather than
 * picked from the collection.
 */
package com.drararix.core.db.sharding;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YearMonthPreciseShardingAlgorithm implements PreciseShardingAlgorithm<Date> {
    private Logger logger = LoggerFactory.getLogger(YearMonthPreciseShardingAlgorithm.class);

    @Override
    public String doSharding(Collection<String> availableTargetNames, PreciseShardingValue<Date> shardingValue) {
        logger.info("availableTargetNames : " + availableTargetNames);
        Iterator<String> iterator = availableTargetNames.iterator();
        if (iterator.hasNext()) {
            // If the name has no underscore, lastIndexOf gives -1, so the prefix is empty and the
            // result is just the yyyyMM number.
            String tableName = iterator.next();

            Date value = shardingValue.getValue();
            // 将[年, 月]值格式化为数字(例如:[2020, 6]会被格式化为202006)
            int yearMonth = Integer.valueOf(DateFormatUtils.format(value, "yyyyMM"));
            // 获取真实表名称的前缀部分(例如:Metadata_02，前缀为"Metadata_"，截取到最后一个下划线)
            String prefix = tableName.substring(0, tableName.lastIndexOf("_") + 1);

            // 返回分表路由信息
            return prefix + yearMonth;
        }
        // An empty target collection leaves no prefix to build from.
        throw new IllegalArgumentException();
    }
}
