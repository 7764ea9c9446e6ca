// Stand-in for the host platform's AuditLogger: a plug-in that the entity manager hands its audit events to.
package oracle.iam.platform.entitymgr.plugin;

import java.util.Map;

import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * A plug-in that the entity manager hands its audit events to.
 */
public interface AuditLogger {

    void logSuccess(AbstractEntity entity, String entityName, String entityType, String action,
            Map<String, Object> addValues, Map<String, Object> removeValues);
}
