/*
 * Declares a batch insert of a list of records whose SQL comes from InsertListProvider.
 */
package com.drararix.core.dao.common.base.insert;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.InsertListProvider;

import java.util.List;

import org.apache.ibatis.annotations.InsertProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface InsertListDao<T extends IBase> {
    /**
     * The wildcard accepts lists of any subtype of T.
     */
    @InsertProvider(type = InsertListProvider.class, method = "dynamicSQL")
    int insertList(List<? extends T> recordList);
}
