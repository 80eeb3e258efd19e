/*
 * Turns the yml data source map into DataSource objects under the same names, and the
 * LinkedHashMap keeps the yml iteration order.
 */
package com.drararix.core.db.provider;

import com.drararix.core.db.config.DynamicDataSourceProperties;
import com.p6spy.engine.spy.P6DataSource;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.jdbc.DataSourceBuilder;

/**
 * Creates one pooled data source per spring.datasource.dynamic.datasource.&lt;name&gt;, wrapped by
 * P6Spy when spring.datasource.dynamic.p6spy is true.
 */
public class YmlDynamicDataSourceProvider implements DynamicDataSourceProvider {

    private final DynamicDataSourceProperties properties;

    public YmlDynamicDataSourceProvider(DynamicDataSourceProperties properties) {
        this.properties = properties;
    }

    @Override
    public Map<String, DataSource> loadDataSources() {
        Map<String, DataSource> dataSources = new LinkedHashMap<>();
        properties.getDatasource().forEach((name, property) -> {
            // DataSourceBuilder chooses the pool type found on the classpath; driver, url,
            // username and password are the four settings given to it.
            DataSource dataSource = DataSourceBuilder.create().driverClassName(property.getDriverClassName())
                    .url(property.getUrl()).username(property.getUsername()).password(property.getPassword()).build();
            // The wrapped form is what gets registered, so the sharding data source built from
            // this map also sees the P6Spy wrapper.
            dataSources.put(name, properties.getP6spy() ? new P6DataSource(dataSource) : dataSource);
        });
        return dataSources;
    }
}
