/*
 * Spring configuration that pulls in the dynamic data source setup and the MyBatis setup as
 * auto-configuration classes.
 */
package com.drararix.core.autoconfiguration;

import com.drararix.core.config.MybatisConfig;
import com.drararix.core.db.config.DynamicDataSourceConfiguration;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.context.annotation.Configuration;

@Configuration
@ImportAutoConfiguration({DynamicDataSourceConfiguration.class, MybatisConfig.class})
public class DbAutoConfiguration {
}
