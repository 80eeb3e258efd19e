package com.drararix.core.db;

import com.drararix.core.config.CidConfig;
import com.drararix.core.db.strategy.DynamicDataSourceStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Holds the data sources by name and by group. A group is the part of a name before its first
 * "_", so slave_1 and slave_2 form the group slave.
 */
public class DynamicRoutingDataSource extends AbstractRoutingDataSource {

    private final Map<String, DataSource> dataSourceMap = new LinkedHashMap<>();

    private final Map<String, List<DataSource>> groupDataSources = new LinkedHashMap<>();

    private final CidConfig cidConfig;

    private final DynamicDataSourceStrategy strategy;

    public DynamicRoutingDataSource(CidConfig cidConfig, DynamicDataSourceStrategy strategy) {
        this.cidConfig = cidConfig;
        this.strategy = strategy;
    }

    public void addDataSource(String name, DataSource dataSource) {
        dataSourceMap.put(name, dataSource);
        if (name.contains("_")) {
            groupDataSources.computeIfAbsent(name.substring(0, name.indexOf('_')), k -> new ArrayList<>()).add(dataSource);
        }
    }

    @Override
    protected DataSource determineDataSource() {
        return determineDataSource(DynamicDataSourceContextHolder.peek());
    }

    /**
     * A group name is resolved by the strategy, then a data source name, else the primary.
     */
    @Override
    protected DataSource determineDataSource(String dataSourceName) {
        String name = groupDataSources.containsKey(dataSourceName) || dataSourceMap.containsKey(dataSourceName)
                ? dataSourceName : primary;
        if (groupDataSources.containsKey(name)) {
            return strategy.determineDataSource(groupDataSources.get(name));
        }
        return dataSourceMap.get(name);
    }

    /**
     * The first commons.dbroute.cids entry whose comma-separated cids hold the cid, else null.
     */
    @Override
    protected String determineDataSource(Long cid) {
        if (null == cid || null == cidConfig.getCids()) {
            return null;
        }
        for (Map.Entry<String, String> entry : cidConfig.getCids().entrySet()) {
            for (String each : entry.getValue().split(",")) {
                if (each.trim().equals(String.valueOf(cid))) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }
}
