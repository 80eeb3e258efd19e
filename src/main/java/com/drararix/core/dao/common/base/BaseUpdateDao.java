/*
 * Groups the four update-by-bid mappers, plain, selective, selective force and selective with
 * lock, into one parent type. Entity mappers get them through BaseDao, which extends this.
 */
package com.drararix.core.dao.common.base;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.common.base.update.UpdateByBidDao;
import com.drararix.core.dao.common.base.update.UpdateByBidSelectiveDao;
import com.drararix.core.dao.common.base.update.UpdateByBidSelectiveForceDao;
import com.drararix.core.dao.common.base.update.UpdateWithLockByBidSelectiveDao;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface BaseUpdateDao<T extends IBase> extends
        UpdateByBidDao<T>, UpdateByBidSelectiveDao<T>, UpdateByBidSelectiveForceDao<T>, UpdateWithLockByBidSelectiveDao<T> {
}
