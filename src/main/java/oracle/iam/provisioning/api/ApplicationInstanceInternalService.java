/*
 * Declares lookups that tie forms, objects, entitlements and application instances together: the
 * parent form of an object by name, the child forms of a parent form, one form by key and version,
 * and the application instance behind an entitlement. The form lookups report a missing object or
 * form with dedicated exceptions, while the entitlement lookup declares only service exceptions.
 */
package oracle.iam.provisioning.api;

import java.util.ArrayList;

import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.provisioning.exception.FormNotFoundException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.ObjectNotFoundException;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormInfo;

/**
 * Application instance operations for the product's own components.
 */
public interface ApplicationInstanceInternalService {

    FormInfo findParentFormDetailsForObject(String objName) throws ObjectNotFoundException, AccessDeniedException, GenericAppInstanceServiceException;

    /**
     * Returns a concrete ArrayList rather than a List.
     */
    ArrayList<FormInfo> findChildForms(String parentFormKey) throws FormNotFoundException, AccessDeniedException, GenericAppInstanceServiceException;

    FormInfo getFormInfo(String childFormKey, String childFormVersion) throws FormNotFoundException, AccessDeniedException, GenericAppInstanceServiceException;

    /**
     * The entitlement key is a long, unlike the string keys of the form lookups.
     */
    ApplicationInstance getAppInstanceForEntitlement(long entKey) throws GenericAppInstanceServiceException, GenericEntitlementServiceException;
}
