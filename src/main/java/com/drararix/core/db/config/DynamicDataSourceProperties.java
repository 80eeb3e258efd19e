/*
 * Holds the settings Spring Boot binds from properties under spring.datasource.dynamic: the name
 * of the primary data source, one DataSourceProperty per named data source, the class used as the
 * data source selection strategy, an order value, P6SPY and sharding switches, and nested Druid
 * settings. Every field starts with a default, so a value that is not configured keeps it: primary
 * is "master", the strategy is LoadBalanceDynamicDataSourceStrategy and both switches are off.
 */
package com.drararix.core.db.config;

import com.drararix.core.db.strategy.DynamicDataSourceStrategy;
import com.drararix.core.db.strategy.LoadBalanceDynamicDataSourceStrategy;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;
import org.springframework.core.Ordered;

/**
 * Ordered.HIGHEST_PRECEDENCE is Integer.MIN_VALUE, the value that sorts first under Spring
 * ordering, and it is the default for order.
 */
@ConfigurationProperties(prefix = "spring.datasource.dynamic")
public class DynamicDataSourceProperties {

    /**
     * 默认库名
     */
    private String primary = "master";
    /**
     * 每个库的配置属性
     */
    private Map<String, DataSourceProperty> datasource = new LinkedHashMap<>();
    /**
     * 动态数据源选择策略
     */
    private Class<? extends DynamicDataSourceStrategy> strategy = LoadBalanceDynamicDataSourceStrategy.class;
    /**
     * 排序
     */
    private Integer order = Ordered.HIGHEST_PRECEDENCE;
    /**
     * P6SPY开关
     */
    private Boolean p6spy = false;

    /**
     * sharding开关
     */
    private Boolean sharding = false;
    /**
     * druid配置
     */
    @NestedConfigurationProperty
    private DruidConfig druid = new DruidConfig();

    public String getPrimary() {
        return primary;
    }

    public Map<String, DataSourceProperty> getDatasource() {
        return datasource;
    }

    public Class<? extends DynamicDataSourceStrategy> getStrategy() {
        return strategy;
    }

    public Integer getOrder() {
        return order;
    }

    public Boolean getP6spy() {
        return p6spy;
    }

    public Boolean getSharding() {
        return sharding;
    }

    public DruidConfig getDruid() {
        return druid;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    /**
     * The default map is a LinkedHashMap, which keeps data sources in their configured order; a
     * map passed in here replaces it, and its own iteration order applies from then on.
     */
    public void setDatasource(Map<String, DataSourceProperty> datasource) {
        this.datasource = datasource;
    }

    public void setStrategy(Class<? extends DynamicDataSourceStrategy> strategy) {
        this.strategy = strategy;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setP6spy(Boolean p6spy) {
        this.p6spy = p6spy;
    }

    public void setSharding(Boolean sharding) {
        this.sharding = sharding;
    }

    public void setDruid(DruidConfig druid) {
        this.druid = druid;
    }
}
