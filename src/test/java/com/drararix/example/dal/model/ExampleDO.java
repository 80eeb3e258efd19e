/*
 * Entity for table t_example: BaseDO fields plus name, remark and a version column that tk.mybatis
 * @Version uses for optimistic locking.
 */
package com.drararix.example.dal.model;

import com.drararix.commons.core.base.dataobject.BaseDO;

import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import tk.mybatis.mapper.annotation.Version;

@Data
@EqualsAndHashCode(callSuper = true)
@Table(name = "t_example")
public class ExampleDO extends BaseDO {

    private String name;

    private String remark;

    @Version
    private Integer version;
}
