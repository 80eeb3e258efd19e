/*
 * Mapper method whose SQL comes from BaseUpdateProvider; BaseService.updateRecord calls it when
 * isSelective is true and counts a positive row result as success.
 */
package com.drararix.core.dao.common.base.update;

import com.drararix.core.dao.provider.base.BaseUpdateProvider;

import org.apache.ibatis.annotations.UpdateProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface UpdateByBidSelectiveDao<T> {

    @UpdateProvider(type = BaseUpdateProvider.class, method = "dynamicSQL")
    int updateByBidSelective(T record);
}
