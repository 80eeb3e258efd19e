/*
 * Merges the delete, insert, find and update mapper interfaces into one generic mapper for IBase
 * entities.
 */
package com.drararix.core.dao.common.base;

import com.drararix.commons.core.base.IBase;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface BaseDao<T extends IBase> extends
        BaseDeleteByBidListByBidDao<T>, BaseInsertDao<T>,
        BaseFindDao<T>, BaseUpdateDao<T> {
}
