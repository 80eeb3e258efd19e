/*
 * Contract for choosing one DataSource out of a list of candidates.
 */
package com.drararix.core.db.strategy;

import java.util.List;

import javax.sql.DataSource;

public interface DynamicDataSourceStrategy {

    DataSource determineDataSource(List<DataSource> dataSources);

}
