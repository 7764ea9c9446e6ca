// Stand-in for com.thortech.xl.vo.PolicyChildTableRecord, from the legacy operations API (no registry serves it).
package com.thortech.xl.vo;

import java.io.Serializable;
import java.util.Map;

/** One child form row that an access policy sets: field name to value. */
public class PolicyChildTableRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map recordData;

    public PolicyChildTableRecord(Map recordData) {
        this.recordData = recordData;
    }

    public Map getRecordData() {
        return recordData;
    }
}
