/*
 * Wires routing together: the provider turns the properties into named DataSources, the dataSource
 * bean registers them on a DynamicRoutingDataSource and hands that instance to CidInterceptor, and
 * the advisor keeps a name on DynamicDataSourceContextHolder for the length of each advised call.
 * The routing data source reads the top of that stack when it picks a target.
 */
package com.drararix.core.db.config;

import com.drararix.commons.core.util.SpringContextUtil;
import com.drararix.core.config.CidConfig;
import com.drararix.core.dao.service.BaseService;
import com.drararix.core.db.CidInterceptor;
import com.drararix.core.db.DynamicDataSourceContextHolder;
import com.drararix.core.db.DynamicRoutingDataSource;
import com.drararix.core.db.annotation.DS;
import com.drararix.core.db.provider.DynamicDataSourceProvider;
import com.drararix.core.db.provider.YmlDynamicDataSourceProvider;
import com.drararix.core.db.sharding.SpringBootShardingRuleConfigurationProperties;
import com.drararix.core.db.strategy.AnnotationResolveDatasourceStrategy;

import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.aopalliance.intercept.MethodInterceptor;
import org.apache.shardingsphere.core.yaml.swapper.ShardingRuleConfigurationYamlSwapper;
import org.apache.shardingsphere.shardingjdbc.api.ShardingDataSourceFactory;
import org.springframework.aop.Advisor;
import org.springframework.aop.MethodMatcher;
import org.springframework.aop.support.ComposablePointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the routing data source from spring.datasource.dynamic.*, with the ShardingSphere data
 * source named "sharding" when sharding is on, and the advisor that routes @DS-annotated and
 * BaseService methods.
 */
@Configuration
@EnableConfigurationProperties({DynamicDataSourceProperties.class, CidConfig.class,
        SpringBootShardingRuleConfigurationProperties.class})
public class DynamicDataSourceConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public DynamicDataSourceProvider dynamicDataSourceProvider(DynamicDataSourceProperties properties) {
        // Used only when no other DynamicDataSourceProvider bean is defined.
        return new YmlDynamicDataSourceProvider(properties);
    }

    @Bean
    @ConditionalOnMissingBean
    public DataSource dataSource(DynamicDataSourceProvider provider, DynamicDataSourceProperties properties,
            CidConfig cidConfig, SpringBootShardingRuleConfigurationProperties shardingProperties) throws Exception {
        // The strategy class from the properties is created through its no-argument constructor,
        // so it must have one; without it bean creation fails.
        DynamicRoutingDataSource dataSource = new DynamicRoutingDataSource(cidConfig,
                properties.getStrategy().getDeclaredConstructor().newInstance());
        Map<String, DataSource> dataSources = provider.loadDataSources();
        // The sharding data source below is built from this same map, so it runs on the same data
        // source objects as the named entries, not on separate ones.
        dataSources.forEach(dataSource::addDataSource);
        if (properties.getSharding()) {
            // The name sharding has no underscore, so it is registered as a plain entry and not as
            // a group; the swapper turns the yml sharding rules into a rule configuration.
            dataSource.addDataSource("sharding", ShardingDataSourceFactory.createDataSource(dataSources,
                    new ShardingRuleConfigurationYamlSwapper().swap(shardingProperties), new Properties()));
        }
        dataSource.setPrimary(properties.getPrimary());
        // Hands this routing instance to CidInterceptor through a static setter before the bean is
        // returned.
        CidInterceptor.setDs(dataSource);
        return dataSource;
    }

    @Bean
    public SpringContextUtil springContextUtil() {
        return new SpringContextUtil();
    }

    /**
     * Around methods of @DS-annotated classes, @DS-annotated methods and BaseService methods: the
     * resolved name is pushed before the call and polled after it.
     */
    @Bean
    public Advisor dynamicDataSourceAdvisor(DynamicDataSourceProperties properties) {
        AnnotationResolveDatasourceStrategy strategy = new AnnotationResolveDatasourceStrategy();
        strategy.setProperties(properties);
        // push comes before the try and poll sits in finally, so the stack stays balanced when the
        // method throws.
        MethodInterceptor interceptor = invocation -> {
            DynamicDataSourceContextHolder.push(strategy.resolveDatasource(invocation));
            try {
                return invocation.proceed();
            } finally {
                DynamicDataSourceContextHolder.poll();
            }
        };
        // The first pointcut matches every method of a class carrying @DS, inherited annotations
        // included; the second matches methods carrying @DS; the third matches every method of any
        // class assignable to BaseService.
        ComposablePointcut pointcut = new ComposablePointcut(new AnnotationMatchingPointcut(DS.class, true))
                .union(AnnotationMatchingPointcut.forMethodAnnotation(DS.class))
                .union(new ComposablePointcut(BaseService.class::isAssignableFrom, MethodMatcher.TRUE));
        DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor(pointcut, interceptor);
        // Decides where this advice runs among other advisors on the same method.
        advisor.setOrder(properties.getOrder());
        return advisor;
    }
}
