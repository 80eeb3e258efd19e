/*
 * Declares a selective insert of one record through BaseInsertProvider.
 */
package com.drararix.core.dao.common.base.insert;

import com.drararix.core.dao.provider.base.BaseInsertProvider;

import org.apache.ibatis.annotations.InsertProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

/**
 * T has no IBase bound here; BaseInsertDao supplies an IBase type.
 */
@RegisterMapper
public interface InsertSelectiveDao<T> {
    @InsertProvider(
            type = BaseInsertProvider.class,
            method = "dynamicSQL"
    )
    public int insertSelective(T record);
}
