/*
 * Spring service for ExampleDO over ExampleDao, adding one lookup that runs the inherited
 * findByBid by tenant cid and business bid under @DS("slave_1").
 */
package com.drararix.example.service;

import com.drararix.core.dao.service.BaseService;
import com.drararix.core.db.annotation.DS;
import com.drararix.example.dal.dao.ExampleDao;
import com.drararix.example.dal.model.ExampleDO;

import org.springframework.stereotype.Service;

@Service
public class ExampleService extends BaseService<ExampleDao, ExampleDO> {

    @DS("slave_1")
    public ExampleDO findOnSlave1(Long cid, String bid) {
        return findByBid(cid, bid);
    }
}
