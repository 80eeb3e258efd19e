/*
 * Mapper method that updates a record by bid; BaseUpdateProvider supplies the SQL, and the result
 * is the affected row count.
 */
package com.drararix.core.dao.common.base.update;

import com.drararix.core.dao.provider.base.BaseUpdateProvider;

import org.apache.ibatis.annotations.UpdateProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface UpdateByBidDao<T> {
    @UpdateProvider(type = BaseUpdateProvider.class, method = "dynamicSQL")
    int updateByBid(T record);
}
