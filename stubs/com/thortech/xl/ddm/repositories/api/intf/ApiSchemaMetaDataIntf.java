// Stand-in for com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.repositories.api.intf;

/** The description of a kind of object that the deployment manager imports. */
public interface ApiSchemaMetaDataIntf {

    String getName();

    /** The XML element that holds objects of this kind. */
    String getXmlTag();
}
