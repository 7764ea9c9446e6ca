// Stand-in for com.thortech.xl.ddm.repositories.api.handler.ApiHandler, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.repositories.api.handler;

import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf;

/** Imports objects of one kind through the project's own API. */
public interface ApiHandler {

    void createObject(ApiSchemaInstanceIntf instance) throws Exception;

    void updateObject(ApiSchemaInstanceIntf instance) throws Exception;

    Object searchObject(ApiSchemaMetaDataIntf metaData, String searchString) throws Exception;

    Object reteriveChildren(ApiSchemaMetaDataIntf metaData, String keyColumn, String values, String parentXmlTag)
        throws Exception;

    Object getAttributeValue(String name, Object object) throws Exception;
}
