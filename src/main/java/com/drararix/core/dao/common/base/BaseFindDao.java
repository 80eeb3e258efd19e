/*
 * Groups the find by one bid, find by a bid list and find-all mappers into one parent type for
 * IBase entities.
 */
package com.drararix.core.dao.common.base;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.common.base.select.FindAllDao;
import com.drararix.core.dao.common.base.select.FindByBidDao;
import com.drararix.core.dao.common.base.select.FindByBidListDao;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface BaseFindDao<T extends IBase> extends
        FindByBidDao<T>, FindAllDao<T>, FindByBidListDao<T> {
}
