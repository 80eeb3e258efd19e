/*
 * Declares three reads. findAll for a cid and ds take their SQL from the BaseSelectProvider
 * methods of the same names. groupCid has a fixed statement that is only a hint comment, with the
 * cids text put in through ${}, which splices the text into the statement instead of binding it as
 * a parameter. groupCid returns each result row as a map of column name to string.
 */
package com.drararix.core.dao.common.base.select;

import com.drararix.commons.core.base.IBase;
import com.drararix.core.dao.provider.base.BaseSelectProvider;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;

import tk.mybatis.mapper.annotation.RegisterMapper;

@RegisterMapper
public interface FindAllDao<T extends IBase> {

    /**
     * 查询所有
     *
     * @param cid
     * @return
     */
    @SelectProvider(
            type = BaseSelectProvider.class,
            method = "dynamicSQL"
    )
    public List<T> findAll(@Param("cid") Long cid);

    /**
     * ds takes no arguments and returns one string per result row.
     */
    @SelectProvider(
            type = BaseSelectProvider.class,
            method = "dynamicSQL"
    )
    public List<String> ds();

    /**
     * group-by分片
     * @param cids
     * @return
     */
    @Select("/*+mycat:drararix{\"cmd\":\"cidgroupByDs\",\"data\":\"${cids}\"}*/")
    List<Map<String, String>> groupCid(@Param("cids") String cids);

}
