/*
 * Declares the operations on audit event entity type actions: fetch one by id, search by criteria,
 * create, modify and delete. Lookups return the entities themselves, and changes return an
 * AuditEventEntityTypeActionManagerResult. Each method declares its own set of the entity
 * manager's checked exceptions.
 */
package oracle.iam.auditevent.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.auditevent.vo.AuditEventEntityTypeAction;
import oracle.iam.auditevent.vo.AuditEventEntityTypeActionManagerResult;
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
 * The entity types and actions that audit events can be about.
 */
public interface AuditEventEntityTypeActionManager {

    /**
     * Takes the entity id and the names of the attributes to fill in on the returned entity;
     * callers must handle NoSuchEntityException among the declared exceptions.
     */
    AuditEventEntityTypeAction getDetails(String entityId, Set<String> retAttrs) throws ValidationFailedException, NoSuchEntityException, AccessDeniedException, EntitySearchException;

    /**
     * Returns a list rather than one entity; configParams is a free-form map passed beside the
     * criteria and the attribute set.
     */
    List<AuditEventEntityTypeAction> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException;

    /**
     * The returned result may carry a null entity id, since
     * AuditEventEntityTypeActionManagerResult can be built from a status alone.
     */
    AuditEventEntityTypeActionManagerResult create(AuditEventEntityTypeAction auditEventEntityTypeAction) throws ValidationFailedException, EntityAlreadyExistsException, EntityCreateException, AccessDeniedException;

    /**
     * The UnsupportedOperationException here is written out in full, so it is the entity manager's
     * checked exception and not java.lang's.
     */
    AuditEventEntityTypeActionManagerResult modify(AuditEventEntityTypeAction auditEventEntityTypeAction) throws ValidationFailedException, EntityModifyException, NoSuchEntityException, AccessDeniedException, EntityLockedException, InvalidDataTypeException, StaleEntityException, InvalidDataFormatException, oracle.iam.platform.entitymgr.UnsupportedOperationException, UnknownAttributeException, ProviderException;

    /**
     * Deletes by id alone and, unlike create, declares NoSuchEntityException and
     * EntityLockedException.
     */
    AuditEventEntityTypeActionManagerResult delete(String actionId) throws EntityDeleteException, NoSuchEntityException, AccessDeniedException, ValidationFailedException, EntityLockedException;
}
