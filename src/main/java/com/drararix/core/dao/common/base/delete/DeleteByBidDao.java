/*
 * Declares delete and doRealDelete of one record identified by a cid and a bid, with SQL built
 * from BaseDeleteProvider.
 */
package com.drararix.core.dao.common.base.delete;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.BaseDeleteProvider;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.annotation.RegisterMapper;

/**
 * Each method names dynamicSQL, but the mapper library uses the BaseDeleteProvider method whose
 * name matches the mapper method, so renaming a method here needs the same rename there.
 */
@RegisterMapper
public interface DeleteByBidDao<T extends IBase> {


    /**
     * 删除 根据BID
     *
     * @param cid
     * @param bid
     * @return
     */
    @DeleteProvider(
            type = BaseDeleteProvider.class,
            method = "dynamicSQL"
    )
    public int delete(@Param("cid") Long cid, @Param("bid") String bid);

    /**
     * 物理删除 根据BID
     *
     * @param cid
     * @param bid
     * @return
     */
    @DeleteProvider(
            type = BaseDeleteProvider.class,
            method = "dynamicSQL"
    )
    int doRealDelete(@Param("cid") Long cid, @Param("bid") String bid);
}
