// Stand-in for com.thortech.xl.ddm.engine.repository.intf.DMImportOperation, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.engine.repository.intf;

import java.util.List;

import org.w3c.dom.Document;

/** A handler that a deployment-manager import runs before and after it brings objects in. */
public interface DMImportOperation {

    void preImport(SchemaInstanceIntf instance, ICache cache);

    void postImport(SchemaInstanceIntf instance, ICache cache);

    void postImport(List<SchemaInstanceIntf> instances, ICache cache, Document document);
}
