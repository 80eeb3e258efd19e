/*
 * Spring service for PlainDO over PlainDao with an empty body, so all its operations come from
 * BaseService.
 */
package com.drararix.example.service;

import com.drararix.core.dao.service.BaseService;
import com.drararix.example.dal.dao.PlainDao;
import com.drararix.example.dal.model.PlainDO;

import org.springframework.stereotype.Service;

@Service
public class PlainService extends BaseService<PlainDao, PlainDO> {
}
