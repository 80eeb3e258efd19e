/*
 * Mapper for PlainDO, with all its operations inherited from BaseDao.
 */
package com.drararix.example.dal.dao;

import com.drararix.core.dao.common.base.BaseDao;
import com.drararix.example.dal.model.PlainDO;

public interface PlainDao extends BaseDao<PlainDO> {
}
