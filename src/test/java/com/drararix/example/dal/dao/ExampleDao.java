/*
 * Mapper for ExampleDO, with all its operations inherited from BaseDao.
 */
package com.drararix.example.dal.dao;

import com.drararix.core.dao.common.base.BaseDao;
import com.drararix.example.dal.model.ExampleDO;

public interface ExampleDao extends BaseDao<ExampleDO> {
}
