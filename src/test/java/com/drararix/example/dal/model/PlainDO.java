/*
 * Test entity for table t_plain: one name column on top of the cid, bid and status fields
 * inherited from BaseDO.
 */
package com.drararix.example.dal.model;

import com.drararix.commons.core.base.dataobject.BaseDO;

import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * An entity without a @Version field.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Table(name = "t_plain")
public class PlainDO extends BaseDO {

    private String name;
}
