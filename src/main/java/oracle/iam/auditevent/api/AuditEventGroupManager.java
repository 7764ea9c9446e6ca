/*
 * Declares the operations on audit event groups and on their links to entity type actions. Groups
 * are fetched, searched, created, modified and deleted like other entities. Links are added one at
 * a time and listed as AuditEventGroupEntityTypeAction objects. They are removed in bulk by group,
 * by action or by filter. isAuditEnabled answers for a single AuditEvent.
 */
package oracle.iam.auditevent.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.auditevent.vo.AuditEvent;
import oracle.iam.auditevent.vo.AuditEventGroup;
import oracle.iam.auditevent.vo.AuditEventGroupEntityTypeAction;
import oracle.iam.auditevent.vo.AuditEventGroupManagerBulkRelationResult;
import oracle.iam.auditevent.vo.AuditEventGroupManagerResult;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The audit event groups: which entity types and actions are audited.
 */
public interface AuditEventGroupManager {

    /**
     * Takes the group id and the names of the attributes to fill in on the returned group.
     */
    AuditEventGroup getDetails(String groupId, Set<String> retAttrs) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException;

    List<AuditEventGroup> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;

    AuditEventGroupManagerResult create(AuditEventGroup auditEventGroup) throws ValidationFailedException, EntityAlreadyExistsException, EntityCreateException, AccessDeniedException;

    /**
     * The UnsupportedOperationException here is written out in full, so it is the entity manager's
     * checked exception and not java.lang's.
     */
    AuditEventGroupManagerResult modify(AuditEventGroup auditEventGroup) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException, EntityLockedException, InvalidDataTypeException, StaleEntityException, InvalidDataFormatException, oracle.iam.platform.entitymgr.UnsupportedOperationException, UnknownAttributeException, ProviderException;

    /**
     * Unlike the delete of AuditEventEntityTypeActionManager, this delete declares no
     * EntityLockedException.
     */
    AuditEventGroupManagerResult delete(String groupId) throws EntityDeleteException, NoSuchEntityException, AccessDeniedException, ValidationFailedException;

    /**
     * relationAttrs is typed as HashMap, not Map, so callers must pass that class. The answer is a
     * single-entity result, not a bulk one.
     */
    AuditEventGroupManagerResult addEntityTypeAction(String groupId, String entityTypeActionId, HashMap<String, Object> relationAttrs) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException, EntityLockedException;

    /**
     * Each returned link holds the group id, the action id and its own map of extra attributes.
     */
    List<AuditEventGroupEntityTypeAction> getAuditEventGroupEntityTypeActions(SearchCriteria filter, Set<String> attrs, Map<String, Object> configParams) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException;

    /**
     * Removes every link of one group. The next two methods remove links by action and by filter,
     * and all three return the entity manager's BulkRelationResult wrapped.
     */
    AuditEventGroupManagerBulkRelationResult removeEntityTypeActionByGroup(String groupId) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException;

    /**
     * Removes every link that points at the given entity type action id, whatever group holds it.
     */
    AuditEventGroupManagerBulkRelationResult removeEntityTypeActionByAction(String actionId) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException;

    AuditEventGroupManagerBulkRelationResult removeEntityTypeActions(SearchCriteria filter) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException;

    /**
     * Returns a boxed Boolean; unboxing it into a boolean throws NullPointerException if an
     * implementation returns null.
     */
    Boolean isAuditEnabled(AuditEvent auditEvent) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;
}
