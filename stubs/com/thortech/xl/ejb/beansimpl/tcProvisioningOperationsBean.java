// Stand-in for com.thortech.xl.ejb.beansimpl.tcProvisioningOperationsBean, from the legacy operations API (no registry serves it).
package com.thortech.xl.ejb.beansimpl;

import Thor.API.Operations.tcProvisioningOperationsIntf;

/** The server's implementation of the provisioning operations; it belongs to the host platform. */
public abstract class tcProvisioningOperationsBean implements tcProvisioningOperationsIntf {
}
