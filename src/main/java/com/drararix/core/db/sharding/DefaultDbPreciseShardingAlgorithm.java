/*
 * Chooses a data source name for a Long key using the sharding configuration bean, fetched from
 * the Spring context on every call. availableTargetNames is not consulted. The steps run in a
 * fixed order: the default source when no tables are configured, then an explicit db-mapping
 * entry, then the prefix plus the key modulo db-mapping-modulo, and otherwise the default source.
 */
package com.drararix.core.db.sharding;

import com.drararix.commons.core.util.SpringContextUtil;

import java.util.Collection;

import org.apache.shardingsphere.api.sharding.standard.PreciseShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;

/**
 * <p>1、如果插件配置项中{@link SpringBootShardingRuleConfigurationProperties#getTables()}没有数据，
 * 则使用缺省数据源 {@link SpringBootShardingRuleConfigurationProperties#getDefaultDataSourceName()}</p>
 * <p>2、如果 db-mapping 中存在键为cid的配置，则使用对应的数据源</p>
 * <p>3、如果配置了 db-mapping-modulo，则使用 db-prefix 加 cid 取模的结果作为数据源</p>
 * <p>4、否则使用缺省数据源</p>
 */
public class DefaultDbPreciseShardingAlgorithm implements PreciseShardingAlgorithm<Long> {
    @Override
    public String doSharding(Collection<String> availableTargetNames, PreciseShardingValue<Long> preciseShardingValue) {
        SpringBootShardingRuleConfigurationProperties shardingRuleConfig = SpringContextUtil.getBean(SpringBootShardingRuleConfigurationProperties.class);

        if (shardingRuleConfig.getTables() == null) {
            // 无分库
            return shardingRuleConfig.getDefaultDataSourceName();
        }

        if (shardingRuleConfig != null) {
            // 从配置指定的cid获取数据源
            Long cid = preciseShardingValue.getValue();
            // The key is looked up as its decimal string, so mapping keys must be written like
            // "42". An explicit mapping wins over modulo routing.
            if (cid != null && shardingRuleConfig.getDbMapping().containsKey(String.valueOf(cid))) {
                return shardingRuleConfig.getDbMapping().get(String.valueOf(cid));
            }
            // 通过取模获取数据源
            if (cid != null && shardingRuleConfig.getDbMappingModulo() != null) {
                // Example: with prefix "ds_" and modulo 4, key 10 gives "ds_2". Java's remainder
                // keeps the sign, so key -10 gives "ds_-2".
                return shardingRuleConfig.getDbPrefix() + cid % shardingRuleConfig.getDbMappingModulo();
            }
        }
        return shardingRuleConfig.getDefaultDataSourceName();
    }
}
