// Stand-in for com.thortech.xl.dataobj.util.ReconConfigInterface, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

/** Keeps the reconciliation configuration of a resource object in step with its changes. */
public interface ReconConfigInterface {

    void delete(String objectName);

    void configure(String objectName);
}
