package com.drararix.core.db.config;

/**
 * Holder for spring.datasource.dynamic.druid.*; no pool setting is read from it yet.
 */
public class DruidConfig {
}
