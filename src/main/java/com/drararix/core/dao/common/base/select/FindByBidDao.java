/*
 * Declares findByBid and findByBidExt, two lookups of one record by cid and bid, each resolved to
 * the BaseSelectProvider method that shares its name.
 */
package com.drararix.core.dao.common.base.select;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.BaseSelectProvider;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.SelectProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

/**
 * Both methods return a single T, so MyBatis returns null when nothing matches and throws
 * TooManyResultsException when more than one row comes back.
 */
@RegisterMapper
public interface FindByBidDao<T extends IBase> {

    /**
     * 查询 BID
     *
     * @param cid
     * @param bid
     * @return
     */
    @SelectProvider(
            type = BaseSelectProvider.class,
            method = "dynamicSQL"
    )
    public T findByBid(@Param("cid") Long cid, @Param("bid") String bid);



    /**
     * 查询 bid
     *
     * @param cid
     * @param bid
     * @return
     */
    @SelectProvider(
            type = BaseSelectProvider.class,
            method = "dynamicSQL"
    )
    T findByBidExt(@Param("cid") Long cid, @Param("bid") String bid);

}
