/*
 * Declares a generic insert of one record, with SQL built from BaseInsertProvider.
 */
package com.drararix.core.dao.common.base.insert;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.BaseInsertProvider;

import org.apache.ibatis.annotations.InsertProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface InsertDao<T extends IBase> {

    /**
     * The provider's insert method, found by name, produces the statement.
     */
    @InsertProvider(
            type = BaseInsertProvider.class,
            method = "dynamicSQL"
    )
    public int insert(T record);
}
