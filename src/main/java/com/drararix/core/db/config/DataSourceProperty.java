/*
 * Connection settings for one named data source, which YmlDynamicDataSourceProvider passes to
 * DataSourceBuilder.
 */
package com.drararix.core.db.config;

import lombok.Data;

/**
 * One data source under spring.datasource.dynamic.datasource.&lt;name&gt;.
 */
@Data
public class DataSourceProperty {

    private String driverClassName;

    private String url;

    private String username;

    private String password;
}
