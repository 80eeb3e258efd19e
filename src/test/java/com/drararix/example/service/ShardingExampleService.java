package com.drararix.example.service;

import com.drararix.core.dao.service.BaseService;
import com.drararix.core.db.annotation.DS;
import com.drararix.example.dal.dao.ExampleDao;
import com.drararix.example.dal.model.ExampleDO;

import org.springframework.stereotype.Service;

/**
 * Every method runs on the ShardingSphere data source (spring.datasource.dynamic.sharding=true).
 */
@Service
@DS("sharding")
public class ShardingExampleService extends BaseService<ExampleDao, ExampleDO> {
}
