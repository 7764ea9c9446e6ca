// Stand-in for com.thortech.xl.ejb.beansimpl.tcFormInstanceOperationsBean, from the legacy operations API (no registry serves it).
package com.thortech.xl.ejb.beansimpl;

import Thor.API.Operations.tcFormInstanceOperationsIntf;

/** The server's implementation of the form instance operations; it belongs to the host platform. */
public abstract class tcFormInstanceOperationsBean implements tcFormInstanceOperationsIntf {
}
