// Stand-in for com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.repositories.api.intf;

import java.util.Map;

/** One object that a deployment-manager import brings in through an API handler. */
public interface ApiSchemaInstanceIntf {

    String getDisplayValue();

    /** The object's attributes by name. */
    Map<String, Object> getAttributeValues();
}
