/*
 * Declares the operations on audit events. An event is recorded through log with a built
 * AuditEvent, or through the logSuccess and logFailure overloads, which take its parts. Events are
 * found with search and getDetails, created singly or as a list, deleted in bulk by filter, and
 * checked one by one with validateAuditEventIntegrity.
 */
package oracle.iam.auditevent.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.auditevent.vo.AuditEventManagerBulkResult;
import oracle.iam.auditevent.vo.AuditEventManagerResult;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.AuditEventCreateException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.crypto.CryptoException;

/**
 * The audit events: logging what happened to an entity, and finding, creating and deleting events.
 */
public interface AuditEventManager {

    /**
     * Takes an AuditEvent the caller has filled in, rather than the separate parts that the
     * overloads below take.
     */
    void log(AuditEvent event) throws AuditEventCreateException, AccessDeniedException;

    /**
     * Each logSuccess overload adds to this one the value maps, a target entity (id, name, type),
     * or both, in that parameter order.
     */
    void logSuccess(String entityId, String entityName, String entityType, String action) throws AuditEventCreateException, AccessDeniedException;

    void logSuccess(String entityId, String entityName, String entityType, String action, Map<String, Object> eventValuesAdded, Map<String, Object> eventValuesRemoved) throws AuditEventCreateException, AccessDeniedException;

    void logSuccess(String entityId, String entityName, String entityType, String action, String toEntityId, String toEntityName, String toEntityType) throws AuditEventCreateException, AccessDeniedException;

    void logSuccess(String entityId, String entityName, String entityType, String action, Map<String, Object> addValues, Map<String, Object> removeValues, String toEntityId, String toEntityName, String toEntityType) throws AuditEventCreateException, AccessDeniedException;

    /**
     * Each logFailure overload ends with the reason string and otherwise follows the logSuccess
     * overload with the same leading parameters.
     */
    void logFailure(String entityId, String entityName, String entityType, String action, String reason) throws AuditEventCreateException, AccessDeniedException;

    void logFailure(String entityId, String entityName, String entityType, String action, Map<String, Object> addValues, Map<String, Object> removeValues, String reason) throws AuditEventCreateException, AccessDeniedException;

    void logFailure(String entityId, String entityName, String entityType, String action, Map<String, Object> addValues, Map<String, Object> removeValues, String toEntityId, String toEntityName, String toEntityType, String reason) throws AuditEventCreateException, AccessDeniedException;

    /**
     * configParams is a free-form map passed beside the criteria and the attribute names to fill
     * in.
     */
    List<AuditEvent> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws EntitySearchException, NoSuchEntityException, ValidationFailedException, AccessDeniedException;

    AuditEvent getDetails(String eventId, Set<String> retAttrs) throws NoSuchEntityException, EntitySearchException, ValidationFailedException, AccessDeniedException;

    AuditEventManagerResult create(AuditEvent entity) throws ValidationFailedException, EntityAlreadyExistsException, EntityLockedException, EntityCreateException, AccessDeniedException;

    /**
     * The bulk result wraps the entity manager's BulkResult, and its getFailed lists the events
     * that failed.
     */
    AuditEventManagerBulkResult createBulkAuditEvents(List<AuditEvent> auditEvents) throws ValidationFailedException, EntityAlreadyExistsException, EntityLockedException, EntityCreateException, AccessDeniedException;

    /**
     * This UnsupportedOperationException is java.lang's, which is unchecked, unlike the entity
     * manager's type used elsewhere. The method declares neither AccessDeniedException nor
     * ValidationFailedException, and options is a free-form map.
     */
    AuditEventManagerBulkResult deleteBulkAuditEvents(SearchCriteria filter, Map<String, Object> options) throws NoSuchEntityException, UnsupportedOperationException, ProviderException, EntityLockedException, EntityDeleteException;

    /**
     * Returns a primitive boolean, and this is the only method that declares CryptoException.
     */
    boolean validateAuditEventIntegrity(String eventId) throws NoSuchEntityException, EntitySearchException, ValidationFailedException, AccessDeniedException, CryptoException;
}
