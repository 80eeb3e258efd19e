/*
 * Routing helpers shared by the complex-key ShardingSphere algorithms: they resolve a cid value
 * and choose target data sources or table names from a belong_date value. A date counts as old
 * when the date plus spanTime months is still before now. Old dates go to yearly tables named
 * logical name + cid + "_" + year, or to a later data source in candidate order. Newer dates go to
 * the base table or to the first data source. Subclasses pull column values with getShardingValue
 * or getRangeShardingValue, resolve cid with getCid, then call routeDB, routeTable or
 * routeTableNotPartion; the settings come from one properties bean taken from the Spring context.
 */
package com.drararix.core.db.sharding;

import com.google.common.collect.Range;
import com.drararix.commons.core.util.SpringContextUtil;
import com.drararix.commons.time.converter.DateTimeConverterUtil;
import com.drararix.commons.util.DateUtils;
import com.drararix.commons.util.JsonUtil;
import com.drararix.core.db.tx.ConnectionFactory;
import com.drararix.core.utils.CidContext;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.shardingsphere.api.sharding.complex.ComplexKeysShardingValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseSharding {
	private static final Logger log = LoggerFactory.getLogger(BaseSharding.class);
	private SpringBootShardingRuleConfigurationProperties springBootShardingRuleConfigurationProperties;

	/**
	 * Looks up the properties bean from the Spring context on the first call and keeps it in the
	 * field, so later calls skip the lookup.
	 */
	public SpringBootShardingRuleConfigurationProperties getShardingProperties() {
		if (null == springBootShardingRuleConfigurationProperties) {
			springBootShardingRuleConfigurationProperties = SpringContextUtil.getBean(SpringBootShardingRuleConfigurationProperties.class);
		}
		return springBootShardingRuleConfigurationProperties;
	}

	/**
	 * This is the month count behind every "old date" test in this class: a date is old when
	 * date.plusMonths(span) is before now, and a date exactly at the cutoff is not old.
	 */
	public int getSpanTime() {
		return getShardingProperties().getSpanTime();
	}


	public String getExcludeCid() {
		return getShardingProperties().getExcludeCid();
	}

	/**
	 * Uses no sharding values, so the cid comes from CidContext or ConnectionFactory, with a
	 * leading "_".
	 */
	public String getCid() {
		return getCid(null, true);
	}

	/**
	 * Sources are tried in order: the first element of the collection, then the cid set in
	 * CidContext, then the cid captured by ConnectionFactory. For example, values [42] with
	 * prefixFlag true give "_42", and an empty collection with a context cid of 7 and prefixFlag
	 * false gives "7".
	 */
	public String getCid(Collection collection, boolean prefixFlag) {
		String prefix = "_";
		if (!prefixFlag) {
			prefix = "";
		}
		if (null != collection && collection.size() > 0) {
			return prefix + collection.iterator().next();
		} else if (null != CidContext.getCID()) {
			log.debug("get cid by user set cid:" + CidContext.getCID());
			return prefix + String.valueOf(CidContext.getCID());
		} else if (null != ConnectionFactory.getCID()) {
			log.debug("get cid by sql intercepted cid:" + ConnectionFactory.getCID());
			return prefix + String.valueOf(ConnectionFactory.getCID());
		}
		// With no source the result is the empty string, even when prefixFlag is set, so names
		// built from it get no separator.
		return "";
	}

	/**
	 * Copies the exact values for one column into a LinkedHashSet, which drops duplicates and
	 * keeps order; if the column is absent the set is empty.
	 */
	public Collection getShardingValue(ComplexKeysShardingValue shardingValues, String key) {
		Collection valueSet = new LinkedHashSet();
		Map<String, Collection> columnNameAndShardingValuesMap = shardingValues.getColumnNameAndShardingValuesMap();
		if (columnNameAndShardingValuesMap.containsKey(key)) {
			valueSet.addAll(columnNameAndShardingValuesMap.get(key));
		}
		return valueSet;
	}

	/**
	 * Adds the Range object itself, not its endpoints, so the result holds at most one element and
	 * callers cast that element to Range.
	 */
	public Collection getRangeShardingValue(ComplexKeysShardingValue shardingValues, String key) {
		Collection valueSet = new LinkedHashSet();
		Map<String, Collection> columnNameAndShardingValuesMap = shardingValues.getColumnNameAndRangeValuesMap();
		if (columnNameAndShardingValuesMap.containsKey(key)) {
			valueSet.add(columnNameAndShardingValuesMap.get(key));
		}
		return valueSet;
	}

	/**
	 * 给没有分表的表，添加cid 如 miscellaneous
	 */
	public Collection<String> addCid(Collection<String> availableTargetNames,String logicTableName){
		// Keeps only targets that start with the logical name, ignoring case, and inserts getCid()
		// from the context after it. For example, logical name "orders", target "ORDERS_X" and
		// context cid 7 give "orders_7_X". The cid parameter of routeTable is not used here.
		LinkedHashSet<String> list = new LinkedHashSet<>();
		availableTargetNames.forEach(e -> {
			if(e.toUpperCase().startsWith(logicTableName.toUpperCase())){
				list.add(logicTableName + getCid() + e.substring(logicTableName.length(),e.length()));
			}
		});

		return list;

	}

	/**
	 * The cid argument is appended as given, so the caller supplies any "_" separator.
	 */
	public Collection<String> routeTable(final String logicalTableName, String cid, Collection<String> availableTargetNames, Range<Date> range) {

		String prefixTableName = logicalTableName + cid;
		// With a single candidate no date test is made; that candidate is only renamed with the
		// context cid.
		if (availableTargetNames.size() == 1) {
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + availableTargetNames.toString());
			}
			return addCid(availableTargetNames,logicalTableName);
		}

		LinkedHashSet<String> list = new LinkedHashSet<>();

		LocalDateTime startTime = range.hasLowerBound() ? DateTimeConverterUtil.toLocalDateTime(range.lowerEndpoint()) : null;
		LocalDateTime endTime = range.hasUpperBound() ? DateTimeConverterUtil.toLocalDateTime(range.upperEndpoint()) : null;

		// Open lower bound: if the upper date is not old, every candidate is kept. Otherwise
		// yearly tables are collected up to the upper date's year.
		if (null == startTime) {
			if (!(endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now()))) {
				if (log.isDebugEnabled()) {
					log.debug("availableTargetNames:{}" + availableTargetNames.toString());
				}
				return addCid(availableTargetNames,logicalTableName);
			}

			// The window reaches back as many years as there are candidates. For example, three
			// candidates and an upper year Y check the years Y-3 through Y.
			int startY = endTime.getYear() - availableTargetNames.size();
			int endY = endTime.getYear();

			for (int i = startY; i <= endY; i++) {
				// Membership is tested on the name without cid, but the name returned carries the
				// cid.
				if (availableTargetNames.contains(logicalTableName + "_" + i)) {
					list.add(prefixTableName + "_" + i);
				}
			}
			return list;
		} else if (null == endTime) {
			if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
				if (log.isDebugEnabled()) {
					log.debug("availableTargetNames:{}" + availableTargetNames.toString());
				}
				int startY = startTime.getYear();
				int endY = LocalDateTime.now().getYear();
				for (int i = startY; i <= endY; i++) {
					if (availableTargetNames.contains(logicalTableName + "_" + i)) {
						list.add(prefixTableName + "_" + i);
					}
				}
				list.add(prefixTableName);
				return list;
			}
			list.add(prefixTableName);
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + JsonUtil.toJson(list));
			}
			return list;

		} else if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
			int startY = startTime.getYear();
			int endY = endTime.getYear();

			for (int i = startY; i <= endY; i++) {
				if (availableTargetNames.contains(logicalTableName + "_" + i)) {
					list.add(prefixTableName + "_" + i);
				}
			}

			// If the end is recent, the base table is added as well, but only when the bare
			// logical name is among the candidates.
			if (!(endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now()))) {
				if(availableTargetNames.contains(logicalTableName)) {
					list.add(prefixTableName);
				}
			}
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + JsonUtil.toJson(list));
			}
			return list;
		}
		// The start is recent, and with an end that is either missing or later, only the base
		// table can hold the rows.
		list.add(prefixTableName);
		if (log.isDebugEnabled()) {
			log.debug("availableTargetNames:{}" + JsonUtil.toJson(list));
		}
		return list;
	}

	/**
	 * For example, logical name "orders" and cid "_7" give "orders_7_Y" for an old date in year Y,
	 * and "orders_7" for a recent date.
	 */
	public String routeTable(final String logicalTableName, String cid, Collection<String> collection, Date preciseShardingValue) {
		String prefixTableName = logicalTableName + cid;
		LinkedHashSet<String> list = new LinkedHashSet<>();
		list.addAll(collection);
		LocalDateTime ldt = DateTimeConverterUtil.toLocalDateTime(preciseShardingValue);
		if (ldt.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
			return prefixTableName + "_" + DateUtils.timeFormat(DateUtils.localDateTimeToDate(ldt), "yyyy");
		}
		return prefixTableName;
	}

	/**
	 * The mapping value for a cid is a "#"-separated list of table names. Wrapping both sides in
	 * "#" matches whole names only. For example, the list "orders#items" for cid "7" turns "items"
	 * into "items_7", while "item" is left as it is.
	 */
	public String getTableName(String cid, String tableName) {
		if (log.isDebugEnabled()) {
			log.debug("getDbMapping:{}" + getShardingProperties().getDbMapping().toString() + cid + tableName);
		}
		String tables = getShardingProperties().getDbMapping().get(cid);
		if (null != tables && ("#" + tables + "#").indexOf("#" + tableName + "#") >= 0) {
			return tableName.concat("_").concat(String.valueOf(cid));
		}
		return tableName;
	}

	/**
	 * 按cid的表映射路由表名
	 *
	 * @param logicalTableName         逻辑表名
	 * @param availableTargetNames     数据源或表名
	 */
	public Collection<String> routeTableNotPartion(String logicalTableName, String cid,
												   Collection<String> availableTargetNames, Range<Date> range) {
		// The range and the candidates are ignored, so the result is always the single name from
		// getTableName.
		LinkedHashSet<String> list = new LinkedHashSet<>();
		list.add(getTableName(cid, logicalTableName));
		if (log.isDebugEnabled()) {
			log.debug("routeTableNotPartion:{}" + JsonUtil.toJson(list));
		}
		return list;
	}

	/**
	 * The date is ignored, so each call returns the same getTableName result.
	 */
	public String routeTableNotPartion(final String logicalTableName, String cid, Collection<String> collection, Date preciseShardingValue) {
		if (log.isDebugEnabled()) {
			log.debug("routeTableNotPartion:{}" + getTableName(cid, logicalTableName));
		}
		return getTableName(cid, logicalTableName);
	}

	/**
	 * Candidate order matters: a recent date picks index 0 and an old date picks index 1, so
	 * candidates after the second are never chosen. For example, with [ds0, ds1], a date older
	 * than spanTime months gives ds1.
	 */
	public String routeDB(Collection<String> collection, Date preciseShardingValue) {
		if (collection.size() == 1) {
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + collection.toString());
			}
			return collection.iterator().next();
		}
		List<String> list = new ArrayList<>();
		list.addAll(collection);
		LocalDateTime ldt = DateTimeConverterUtil.toLocalDateTime(preciseShardingValue);
		if (ldt.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + collection.toString(), list.get(1));
			}
			return list.get(1);
		}
		if (log.isDebugEnabled()) {
			log.debug("availableTargetNames:{}" + collection.toString(), list.get(0));
		}
		return list.get(0);
	}

	/**
	 * Returns the whole candidate collection when the range may cover both old and recent dates.
	 * Otherwise it returns only the last candidate, for wholly old ranges, or only the first, for
	 * wholly recent ones.
	 */
	public Collection<String> routeDB(Collection<String> availableTargetNames, Range<Date> range) {
		if (availableTargetNames.size() == 1) {
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + availableTargetNames.toString());
			}
			return availableTargetNames;
		}

		LinkedHashSet<String> list = new LinkedHashSet<>();

		LocalDateTime startTime = range.hasLowerBound() ? DateTimeConverterUtil.toLocalDateTime(range.lowerEndpoint()) : null;
		LocalDateTime endTime = range.hasUpperBound() ? DateTimeConverterUtil.toLocalDateTime(range.upperEndpoint()) : null;

		// Open lower bound: a recent end may include both old and recent dates, so all candidates
		// are kept; an old end means only old data, so the last candidate is used.
		if (null == startTime) {
			if (!(endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now()))) {
				if (log.isDebugEnabled()) {
					log.debug("availableTargetNames:{}" + availableTargetNames.toString());
				}
				return availableTargetNames;
			}
			Object[] objects = availableTargetNames.toArray();
			list.add(objects[objects.length - 1].toString());
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + JsonUtil.toJson(list));
			}
			return list;

		} else if (null == endTime) {

			if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {
				if (log.isDebugEnabled()) {
					log.debug("availableTargetNames:{}" + availableTargetNames.toString());
				}
				return availableTargetNames;
			}
			Object[] objects = availableTargetNames.toArray();
			list.add(objects[0].toString());
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + JsonUtil.toJson(list));
			}
			return list;

		} else if (startTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now())) {

			if (!(endTime.plusMonths(getSpanTime()).isBefore(LocalDateTime.now()))) {
				if (log.isDebugEnabled()) {
					log.debug("availableTargetNames:{}" + availableTargetNames.toString());
				}
				return availableTargetNames;
			}
			Object[] objects = availableTargetNames.toArray();
			list.add(objects[objects.length - 1].toString());
			if (log.isDebugEnabled()) {
				log.debug("availableTargetNames:{}" + JsonUtil.toJson(list));
			}
			return list;

		}

		// Both bounds with a recent start means only recent data, so the first candidate is used.
		String ds = availableTargetNames.iterator().next();
		list.add(ds);

		if (log.isDebugEnabled()) {
			log.debug("availableTargetNames:{}" + JsonUtil.toJson(list));
		}
		return list;
	}


}
