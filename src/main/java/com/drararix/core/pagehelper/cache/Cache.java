package com.drararix.core.pagehelper.cache;

/**
 * 缓存接口 - 分页
 *
 */
public interface Cache<K, V> {

    /**
     * 获取缓存
     *
     * @param key
     * @return
     */
    V get(K key);

    /**
     * 缓存处理
     *
     * @param key
     * @param value
     */
    void put(K key, V value);
}
