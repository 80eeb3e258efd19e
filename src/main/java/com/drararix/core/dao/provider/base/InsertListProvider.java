package com.drararix.core.dao.provider.base;

import tk.mybatis.mapper.mapperhelper.MapperHelper;

/**
 * insertList: the mapper library's own statement, one INSERT with a VALUES row per element.
 */
public class InsertListProvider extends tk.mybatis.mapper.additional.insert.InsertListProvider {

    public InsertListProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }
}
