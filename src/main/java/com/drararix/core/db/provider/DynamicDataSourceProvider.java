package com.drararix.core.db.provider;

import java.util.Map;

import javax.sql.DataSource;

/**
 * 数据源创建者
 */
public interface DynamicDataSourceProvider {

    /**
     * 加载所有数据源
     *
     * @return 所有数据源，key为数据源名称
     */
    Map<String, DataSource> loadDataSources();
}
