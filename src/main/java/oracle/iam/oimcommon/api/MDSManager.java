/*
 * Contract for creating, changing and reading objects by entity type and id. Every method declares
 * the broad Exception, so callers must catch it or rethrow it.
 */
package oracle.iam.oimcommon.api;

import java.util.Map;
import oracle.mds.core.MDSSession;

/**
 * MDSManager.
 */
public interface MDSManager {

    String createObject(String entityId, Object obj) throws Exception;

    String modifyObject(String entityId, Object object, Map<String, Object> attributes) throws Exception;

    Object getEntity(String entityType, String entityId) throws Exception;

    /**
     * Overload that also takes an MDSSession from the MDS library.
     */
    Object getEntity(String entityType, String entityId, MDSSession session) throws Exception;
}
