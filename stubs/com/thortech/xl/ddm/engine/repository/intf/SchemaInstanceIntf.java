// Stand-in for com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.engine.repository.intf;

import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf;

import java.util.List;
import java.util.Map;

/** One object that a deployment-manager import brings in, with its attributes and related objects. */
public interface SchemaInstanceIntf {

    ApiSchemaMetaDataIntf getMetaData();

    String getDisplayValue();

    String getUniqueIdentifier();

    String getTableName();

    String getSubType();

    /** The import state of the object. */
    int getState();

    Map<String, AttributeDataInstanceIntf> getAttributeValueMap();

    List<SchemaInstanceIntf> getChildrenList();

    List<SchemaInstanceIntf> getParentList();
}
