/*
 * One counter is shared by every group this instance serves.
 */
package com.drararix.core.db.strategy;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

/**
 * Round robin over the data sources of a group.
 */
public class LoadBalanceDynamicDataSourceStrategy implements DynamicDataSourceStrategy {

    private final AtomicInteger index = new AtomicInteger(0);

    @Override
    public DataSource determineDataSource(List<DataSource> dataSources) {
        // floorMod keeps the index non-negative after the counter wraps; for example, five calls
        // over two sources pick 0, 1, 0, 1, 0.
        return dataSources.get(Math.floorMod(index.getAndIncrement(), dataSources.size()));
    }
}
