/*
 * Mapper method for the locked bid update, with SQL from BaseUpdateProvider;
 * BaseService.updateWithLockByBid returns true only when it reports at least one changed row.
 */
package com.drararix.core.dao.common.base.update;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.BaseUpdateProvider;

import org.apache.ibatis.annotations.UpdateProvider;

/**
 * <p>
 * 可进行乐观锁的更新
 */
public interface UpdateWithLockByBidSelectiveDao<T extends IBase> {

    @UpdateProvider(type = BaseUpdateProvider.class, method = "dynamicSQL")
    int updateWithLockByBidSelective(T t);
}
