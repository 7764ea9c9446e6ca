// Stand-in for Thor.API.Operations.tcReconciliationOperationsIntf, from the legacy operations API (no registry serves it).
package Thor.API.Operations;

/** Stand-in interface; holds only the members that the project calls. */
public interface tcReconciliationOperationsIntf {
}
