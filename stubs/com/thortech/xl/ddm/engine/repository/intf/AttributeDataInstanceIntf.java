// Stand-in for com.thortech.xl.ddm.engine.repository.intf.AttributeDataInstanceIntf, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.engine.repository.intf;

/** One attribute of an imported object. */
public interface AttributeDataInstanceIntf {

    /** The value the import brings. */
    Object getNewValue();
}
