// Stand-in for the host platform's AuditLogger: a plug-in that the entity manager hands its audit events to.
package oracle.iam.platform.entitymgr.plugin;

/**
 * A plug-in that the entity manager hands its audit events to.
 */
public interface AuditLogger {
}
