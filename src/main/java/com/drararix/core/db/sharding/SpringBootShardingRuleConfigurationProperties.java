/*
 * Binds Spring Boot properties under spring.shardingsphere.sharding onto ShardingSphere's YAML
 * sharding rule configuration. It adds the data-source routing settings read by
 * DefaultDbPreciseShardingAlgorithm: an explicit key-to-source map, a modulo and a name prefix. It
 * also holds a span in months, defaulting to 5, and an exclusion string defaulting to empty.
 */
package com.drararix.core.db.sharding;

import java.util.HashMap;
import java.util.Map;

import org.apache.shardingsphere.core.yaml.config.sharding.YamlShardingRuleConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Relaxed binding maps keys such as db-mapping-modulo and db-prefix onto the fields below.
 */
@ConfigurationProperties(prefix = "spring.shardingsphere.sharding")
public class SpringBootShardingRuleConfigurationProperties extends YamlShardingRuleConfiguration {

    /**
     * cid 到数据源名称的映射
     */
    private Map<String, String> dbMapping = new HashMap<>();

    /**
     * 通过取模获取数据源时的模数
     */
    private Integer dbMappingModulo;

    /**
     * 通过取模获取数据源时的数据源名称前缀
     */
    private String dbPrefix;
    /**
     * 跨度时间，单位为月
     */
    private Integer spanTime = 5;
    /**
     * 需要排除cid的集合
     */
    private String excludeCid = "";

    /**
     * Starts as an empty map, so lookups see no entries rather than null unless a null map is set.
     */
    public Map<String, String> getDbMapping() {
        return dbMapping;
    }

    /**
     * A null value disables modulo routing in DefaultDbPreciseShardingAlgorithm, leaving the
     * default source as the fallback.
     */
    public Integer getDbMappingModulo() {
        return dbMappingModulo;
    }

    /**
     * Concatenated directly with the remainder, so any separator must be part of the prefix
     * itself.
     */
    public String getDbPrefix() {
        return dbPrefix;
    }

    public Integer getSpanTime() {
        return spanTime;
    }

    public String getExcludeCid() {
        return excludeCid;
    }

    public void setDbMapping(Map<String, String> dbMapping) {
        this.dbMapping = dbMapping;
    }

    public void setDbMappingModulo(Integer dbMappingModulo) {
        this.dbMappingModulo = dbMappingModulo;
    }

    public void setDbPrefix(String dbPrefix) {
        this.dbPrefix = dbPrefix;
    }

    public void setSpanTime(Integer spanTime) {
        this.spanTime = spanTime;
    }

    public void setExcludeCid(String excludeCid) {
        this.excludeCid = excludeCid;
    }
}
