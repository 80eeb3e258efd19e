/*
 * Picks data sources for a statement from its cid and belong_date sharding values. A cid listed in
 * the excludeCid setting is always sent to the first data source. Otherwise each exact date and
 * each date range goes through routeDB from BaseSharding, and the results are combined in a
 * LinkedHashSet, which drops duplicates.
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

public class ComplexDBShardingAlgorithm extends BaseSharding implements ComplexKeysShardingAlgorithm {
	private static final Logger log = LoggerFactory.getLogger(ComplexDBShardingAlgorithm.class);

	/**
	 * The cid comes from the first "cid" sharding value, or else from the context fallbacks in
	 * getCid, with no "_" prefix.
	 */
	public Collection<String> doSharding(Collection dbNames, ComplexKeysShardingValue shardingValues) {
		LinkedHashSet<String> valueSet = new LinkedHashSet<String>();
		Collection cidValues = getShardingValue(shardingValues, "cid");
		String cid = getCid(cidValues, false);
		String excludeCid = getExcludeCid();

		// excludeCid is a comma-separated list, and wrapping both sides in commas matches whole
		// entries only. For example, "3,7" with cid "7" matches, while cid "37" does not. An empty
		// cid skips this test.
		if (null != cid && cid.length() > 0 && null != excludeCid
				&& ("," + excludeCid + ",").indexOf("," + cid + ",") >= 0) {
			//排除的cid 需要连接master 查询
			valueSet.add(dbNames.iterator().next().toString());
			if (log.isDebugEnabled()) {
				log.debug("use master cid=>" + cid + "  excludeCid =>" + excludeCid + JsonUtil.toJson(valueSet));
			}
			return valueSet;
		} else {
			log.debug("cid=>" + cid + "  excludeCid =>" + excludeCid);
		}
		// Exact dates and ranges can both be present; their targets are combined.
		Collection belongDateValue = getShardingValue(shardingValues, "belong_date");
		if (belongDateValue.size() > 0) {
			//=
			belongDateValue.stream().forEach(e -> valueSet.add(routeDB(dbNames, (Date) e)));
			if (log.isDebugEnabled()) {
				log.debug("ComplexDBShardingAlgorithm doSharding:{}" + JsonUtil.toJson(valueSet));
			}
		}

		Collection belongDateRangeValue = getRangeShardingValue(shardingValues, "belong_date");
		if (belongDateRangeValue.size() > 0) {
			//between
			belongDateRangeValue.stream().forEach(e -> valueSet.addAll(routeDB(dbNames, (Range) e)));
			if (log.isDebugEnabled()) {
				log.debug("ComplexDBShardingAlgorithm doSharding:{}" + JsonUtil.toJson(valueSet));
			}
		}

		// When there are no belong_date values, the first data source is used.
		if (valueSet.isEmpty()) {
			//无查询参数
			valueSet.add(dbNames.iterator().next().toString());
			if (log.isDebugEnabled()) {
				log.debug("ComplexDBShardingAlgorithm doSharding:{}" + JsonUtil.toJson(valueSet));
			}
		}
		// Logs at info level whenever the result is more than one data source or lacks the first
		// one.
		if (valueSet.size() > 1 || !valueSet.contains(dbNames.iterator().next().toString())) {
			log.info("use history db " + valueSet.size() + " " + JsonUtil.toJson(valueSet));
		}
		return valueSet;
	}


}
