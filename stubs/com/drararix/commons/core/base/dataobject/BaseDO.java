// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.core.base.dataobject;

import com.drararix.commons.core.base.IBase;

import java.util.UUID;

import lombok.Data;

/**
 * Base entity: the tenant id (cid), the business id (bid) and the record status.
 */
@Data
public class BaseDO implements IBase {

    private Long cid;

    private String bid;

    private Integer status;

    /**
     * Gives this record a new unique bid.
     */
    public void bid() {
        this.bid = UUID.randomUUID().toString().replace("-", "");
    }
}
