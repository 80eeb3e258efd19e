/*
 * Mapper method that takes a record plus a list of property names. Both are bound under @Param
 * names, so UpdateByBidSelectiveForceProvider can reach them as record and forceUpdateProperties.
 * BaseService.updateForceProperties treats a positive row count as success.
 */
package com.drararix.core.dao.common.base.update;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.UpdateByBidSelectiveForceProvider;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.UpdateProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

/**
 * 强制更新为空的属性
 */
@RegisterMapper
public interface UpdateByBidSelectiveForceDao<T extends IBase> {

    @UpdateProvider(type = UpdateByBidSelectiveForceProvider.class, method = "dynamicSQL")
    int updateByBidSelectiveForce(@Param("record") T record, @Param("forceUpdateProperties") List<String> forceUpdateProperties);

}
