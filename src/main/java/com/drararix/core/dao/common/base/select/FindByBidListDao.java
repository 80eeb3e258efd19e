/*
 * Declares lookups of records by a cid and a group of bids, taking either a List or any
 * Collection, with SQL from IdListProvider.
 */
package com.drararix.core.dao.common.base.select;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.IdListProvider;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

/**
 * Both methods bind the bids under the same name bidList, and findByBidCollection lets callers
 * pass a Set or other collection without first copying it into a List.
 */
@RegisterMapper
public interface FindByBidListDao<T extends IBase> {

    /**
     * 根据IdList查询列表
     *
     * @param cid
     * @param bidList
     * @return
     */
    @SelectProvider(
            type = IdListProvider.class,
            method = "dynamicSQL"
    )
    public List<T> findByBidList(@Param("cid") Long cid, @Param("bidList") List<String> bidList);

    /**
     * 根据IdList查询列表
     *
     * @param cid
     * @param bidList
     * @return
     */
    @SelectProvider(
            type = IdListProvider.class,
            method = "dynamicSQL"
    )
    List<T> findByBidCollection(@Param("cid") Long cid, @Param("bidList") Collection<String> bidList);

}
