/*
 * Binds properties under spring.shardingsphere.encrypt onto ShardingSphere's YAML encrypt rule
 * model and adds no fields.
 */
package com.drararix.core.db.encrypt;

import org.apache.shardingsphere.encrypt.yaml.config.YamlEncryptRuleConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "spring.shardingsphere.encrypt")
public class SpringBootEncryptRuleConfigurationProperties extends YamlEncryptRuleConfiguration{
}
