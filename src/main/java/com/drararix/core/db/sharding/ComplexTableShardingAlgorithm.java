/*
 * Picks the physical table name for a statement from its cid and belong_date sharding values. Each
 * exact date, each range and the no-value case call routeTableNotPartion, which maps the logical
 * table through the per-cid table mapping and ignores the date. Every branch therefore yields the
 * same name, and the returned set holds that one name.
 */
package com.drararix.core.db.sharding;

import com.google.common.collect.Range;
import com.drararix.commons.util.JsonUtil;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;

import org.apache.shardingsphere.api.sharding.complex.ComplexKeysShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.complex.ComplexKeysShardingValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComplexTableShardingAlgorithm extends BaseSharding implements ComplexKeysShardingAlgorithm {
	private static final Logger log = LoggerFactory.getLogger(ComplexTableShardingAlgorithm.class);
	@Override
	public Collection<String> doSharding(Collection tableNames, ComplexKeysShardingValue shardingValues) {
		LinkedHashSet<String> valueSet = new LinkedHashSet<String>();
		Collection cidValues = getShardingValue(shardingValues, "cid");
		// The cid is taken without a "_" prefix because getTableName adds its own separator.
		String cid = getCid(cidValues, false);
		Collection belongDateValue = getShardingValue(shardingValues, "belong_date");

		// Exact dates and ranges go through the same cid-based mapping, so each branch adds the
		// same name and the set keeps one copy.
		if (belongDateValue.size() > 0) {
			//=
			belongDateValue.stream().forEach(e -> valueSet.add(routeTableNotPartion(shardingValues.getLogicTableName(), cid, tableNames, (Date)e)));
			if (log.isDebugEnabled())
				log.debug("ComplexTableShardingAlgorithm doSharding:{}" + JsonUtil.toJson(valueSet));
		}

		Collection belongDateRangeValue = getRangeShardingValue(shardingValues, "belong_date");

		if (belongDateRangeValue.size() > 0) {
			//> <
			belongDateRangeValue.stream().forEach(e -> valueSet.addAll(routeTableNotPartion(shardingValues.getLogicTableName(), cid, tableNames, (Range<Date>)e)));
			log.debug("ComplexTableShardingAlgorithm doSharding:{}" + JsonUtil.toJson(valueSet));
		}

		// Without belong_date values, the current time stands in as the date, which does not
		// affect the name chosen.
		if (valueSet.isEmpty()) {
			//无查询参数
			valueSet.add(routeTableNotPartion(shardingValues.getLogicTableName(), cid, tableNames, new Date()));
			log.debug("ComplexTableShardingAlgorithm doSharding:{}" + JsonUtil.toJson(valueSet));
		}
		return valueSet;
	}
}
