/*
 * Declares the operations on entitlements: lookup by key with or without an OperationContext,
 * search by criteria, and add, update and delete, each either singly or as a list. The single add
 * declares the most checked exceptions, covering a missing IT resource, object, form, form field
 * or lookup value, and a duplicate. All three list methods declare only BulkException.
 */
package oracle.iam.provisioning.api;

import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.BulkException;
import oracle.iam.provisioning.exception.DuplicateEntitlementException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.FormFieldNotFoundException;
import oracle.iam.provisioning.exception.FormNotFoundException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.ITResourceNotFoundException;
import oracle.iam.provisioning.exception.LookupValueNotFoundException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.vo.Entitlement;

/**
 * Service for the entitlements of application instances: add, update, delete and find them.
 */
public interface EntitlementService {

    Entitlement findEntitlement(long entitlementKey) throws GenericEntitlementServiceException, EntitlementNotFoundException;

    Entitlement findEntitlement(long entitlementKey, OperationContext operationContext) throws GenericEntitlementServiceException, EntitlementNotFoundException;

    List<Entitlement> findEntitlements(SearchCriteria searchCriteria, HashMap<String, Object> configParams) throws GenericEntitlementServiceException;

    List<Entitlement> addEntitlements(List<Entitlement> entitlements) throws BulkException;

    List<Entitlement> updateEntitlements(List<Entitlement> entitlements) throws BulkException;

    /**
     * Keys go in as a primitive long array, so no entry can be null.
     */
    void deleteEntitlements(long[] entitlementKeys) throws BulkException;

    Entitlement addEntitlement(Entitlement entitlement) throws ITResourceNotFoundException, ObjectNotFoundException, DuplicateEntitlementException, GenericEntitlementServiceException, AccessDeniedException,FormFieldNotFoundException, LookupValueNotFoundException,FormNotFoundException;

    Entitlement updateEntitlement(Entitlement entitlement) throws EntitlementNotFoundException, GenericEntitlementServiceException, AccessDeniedException;

    /**
     * Returns a boolean. Unlike findEntitlement and updateEntitlement, it declares no
     * EntitlementNotFoundException.
     */
    boolean deleteEntitlement(long entitlementKey) throws GenericEntitlementServiceException, AccessDeniedException;
}
