package com.drararix.core.dao.provider.base;

import tk.mybatis.mapper.mapperhelper.MapperHelper;

/**
 * insert and insertSelective: the mapper library's own statements, all or only non-null columns.
 */
public class BaseInsertProvider extends tk.mybatis.mapper.provider.base.BaseInsertProvider {

    public BaseInsertProvider(Class<?> mapperClass, MapperHelper mapperHelper) {
        super(mapperClass, mapperHelper);
    }
}
