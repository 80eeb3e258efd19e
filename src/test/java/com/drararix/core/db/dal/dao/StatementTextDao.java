package com.drararix.core.db.dal.dao;

import org.apache.ibatis.annotations.Select;

/**
 * Returns the text of the statement as the database received it.
 */
public interface StatementTextDao {

    @Select("SELECT INFO FROM information_schema.PROCESSLIST WHERE ID = CONNECTION_ID()")
    String statementText();
}
