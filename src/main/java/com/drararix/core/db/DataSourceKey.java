package com.drararix.core.db;

/**
 * <pre>
 *
 * 数据源枚举键，可根据情况自定义
 *
 * </pre>
 */
public enum DataSourceKey {

    master, slave_1
}
