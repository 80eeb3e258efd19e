/*
 * Groups the delete-by-bid and delete-by-bid-list mappers, so a mapper gets both kinds of delete
 * from one parent.
 */
package com.drararix.core.dao.common.base;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.common.base.delete.DeleteByBidDao;
import com.drararix.core.dao.common.base.delete.DeleteByBidListDao;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface BaseDeleteByBidListByBidDao<T extends IBase> extends
        DeleteByBidDao<T>, DeleteByBidListDao<T> {
}
