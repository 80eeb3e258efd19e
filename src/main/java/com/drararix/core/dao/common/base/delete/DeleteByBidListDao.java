/*
 * Declares a batch delete and a batch physical delete, each taking a cid and a list of bids, with
 * SQL from IdListProvider.
 */
package com.drararix.core.dao.common.base.delete;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.IdListProvider;

import java.util.List;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.annotation.RegisterMapper;

/**
 * IdListProvider also serves FindByBidListDao, and both interfaces pass the bids under the name
 * bidList; the provider method whose name matches each mapper method supplies the SQL.
 */
@RegisterMapper
public interface DeleteByBidListDao<T extends IBase> {

    /**
     * 批量删除 根据IdList
     *
     * @param cid
     * @param bidList
     * @return
     */
    @DeleteProvider(
            type = IdListProvider.class,
            method = "dynamicSQL"
    )
    public int deleteByBidList(@Param("cid") Long cid, @Param("bidList") List<String> bidList);

    /**
     * 批量物理删除 根据IdList
     *
     * @param cid
     * @param bidList
     * @return
     */
    @DeleteProvider(
            type = IdListProvider.class,
            method = "dynamicSQL"
    )
    int doRealBatchDelete(@Param("cid") Long cid, @Param("bidList") List<String> bidList);
}
