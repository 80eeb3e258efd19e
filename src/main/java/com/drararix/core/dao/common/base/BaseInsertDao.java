/*
 * Groups the plain, selective and list insert mappers, so a mapper gains all three insert forms
 * from one parent.
 */
package com.drararix.core.dao.common.base;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.common.base.insert.InsertDao;
import com.drararix.core.dao.common.base.insert.InsertListDao;
import com.drararix.core.dao.common.base.insert.InsertSelectiveDao;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface BaseInsertDao<T extends IBase> extends
        InsertDao<T>, InsertSelectiveDao<T>, InsertListDao<T> {
}
