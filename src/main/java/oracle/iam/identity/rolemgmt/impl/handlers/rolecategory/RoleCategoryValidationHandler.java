/*
 * Checks role category orchestrations before they run. For MODIFY and DELETE it refuses the two
 * built-in categories, matched by key, and it looks up the target category. DELETE is also refused
 * while roles remain in the category, and then returns without any parameter checks. For CREATE
 * and MODIFY it checks the required parameters, the read-only key attribute, name and description
 * lengths, and that no other category already uses the name. Validation failures pass through
 * unchanged, while any other exception is logged and wrapped under one generic error code.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolecategory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class RoleCategoryValidationHandler implements ValidationHandler
{
  private ConfigManagerInternal m_configManager;
  /**
   * Generic error code used when an exception other than a validation failure escapes the checks.
   */
  private String errCode = "IAM-3056105";
  private static Set<String> operationsSupported = new HashSet();
  
  static
  {
    operationsSupported.add("CREATE");
    operationsSupported.add("MODIFY");
    operationsSupported.add("DELETE");
  }
  
  public void initialize(HashMap<String, String> parameters)
  {
    this.m_configManager = (Platform.getService(ConfigManagerInternal.class));
  }
  
  public void validate(long processId, long eventId, Orchestration orchestration)
    throws ValidationException, ValidationFailedException
  {
    String METHOD_NAME = "validate";
    
    RoleManagerUtils
      .loggerBegin(getClass().getName(), "validate", 
      new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      
      String operation = orchestration.getOperation();
      String entityId = target.getEntityId();
      
      RoleManagerUtils.debug(getClass().getName(), "validate", "entity type = " + 
        entityType);
      RoleManagerUtils.debug(getClass().getName(), "validate", "operation = " + 
        operation);
      RoleManagerUtils.debug(getClass().getName(), "validate", "entityId = " + 
        entityId);
      // Unsupported operations pass validation silently, with no error and no end-of-method log.
      if (!operationsSupported.contains(operation)) {
        return;
      }
      // Keys of the two built-in categories; either may be null, and then its protection below is
      // skipped.
      String defaultOIMRoleCategoryKey = RoleManagerUtils
        .getOIMRoleCategoryKey();
      
      String defaultCategoryKey = RoleManagerUtils
        .getDefaultRoleCategoryKey();
      
      RoleManagerUtils.debug(getClass().getName(), "validate", "defaultOIMRoleCategoryKey = " + 
        defaultOIMRoleCategoryKey);
      
      RoleManagerUtils.debug(getClass().getName(), "validate", "defaultCategoryKey = " + 
        defaultCategoryKey);
      if ((operation.equalsIgnoreCase("DELETE")) || (operation.equalsIgnoreCase("MODIFY")))
      {
        // The comparison is against the target's key, so a built-in category is protected by key
        // and not by name.
        if ((defaultOIMRoleCategoryKey != null) && (defaultOIMRoleCategoryKey.equals(entityId))) {
          throw RoleManagerUtils.createValidationFailedException("IAM-3056131", new Object[] { "OIM Roles" });
        }
        if ((defaultCategoryKey != null) && (defaultCategoryKey.equals(entityId))) {
          throw RoleManagerUtils.createValidationFailedException("IAM-3056131", new Object[] { "Default" });
        }
      }
      if (operation.equalsIgnoreCase("MODIFY")) {
        // The returned entity is not used; only the lookup's own outcome matters, and any
        // exception it raises is turned into a validation failure by the catch blocks below.
        RoleManagerUtils.getRoleCategoryEntity(entityId);
      }
      if (operation.equalsIgnoreCase("DELETE"))
      {
        Entity roleCatEntity = RoleManagerUtils.getRoleCategoryEntity(entityId);
        
        // The name feeds both the check for roles in the category and the error message; a missing
        // name attribute raises a NullPointerException, which is wrapped under the generic code.
        String roleCategoryName = roleCatEntity
          .getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME)
          .toString();
        if (RoleManagerUtils.isRoleExistUnderCategory(entityId, roleCategoryName)) {
          throw RoleManagerUtils.createValidationFailedException("IAM-3056147", new Object[] { roleCategoryName });
        }
        // DELETE needs no parameter checks, so validation ends here.
        return;
      }
      // Only CREATE and MODIFY reach this point.
      HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
      
      RoleManagerUtils.checkRequiredParameters(entityType, operation, params);
      
      RoleManagerUtils.checkReadOnlyAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY, params);
      checkAttributesLength(params);
      if ((operation.equalsIgnoreCase("CREATE")) || 
        (operation.equalsIgnoreCase("MODIFY")))
      {
        String roleCategoryName = (String)params.get(RoleManagerConstants.ROLE_CATEGORY_NAME);
        // A name is optional; without one, uniqueness is not checked.
        if (roleCategoryName != null)
        {
          String categoryKey = RoleManagerUtils
            .getRoleCategoryKey(roleCategoryName);
          // A name that is already in use is refused unless its key is the target's own. For
          // example, renaming category key 5 to a name held by key 7 compares 7 with 5 and fails
          // with IAM-3056138, while keeping its own name matches 5 and passes.
          if ((categoryKey != null) && (!categoryKey.equals(entityId))) {
            throw RoleManagerUtils.createValidationFailedException("IAM-3056138", 
              new Object[] { roleCategoryName });
          }
        }
      }
      // Taken together the two conditions select MODIFY only.
      if ((!operation.equalsIgnoreCase("CREATE")) && 
        (operation.equalsIgnoreCase("MODIFY")))
      {
        String roleCategoryName = (String)params.get(RoleManagerConstants.ROLE_CATEGORY_NAME);
        
        if (((defaultOIMRoleCategoryKey != null) && 
          (defaultOIMRoleCategoryKey.equals(entityId))) && 
          (roleCategoryName != null) && 
          (!roleCategoryName.equals("OIM Roles"))) {
          throw RoleManagerUtils.createValidationFailedException("IAM-3056130", new Object[] { "OIM Roles" });
        }
      }
    }
    catch (ValidationFailedException e)
    {
      // Validation failures are rethrown as they are, so their specific codes and arguments are
      // not replaced by the generic code.
      throw e;
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "validate", this.errCode, e);
      throw RoleManagerUtils.createValidationFailedException(e, this.errCode);
    }
    // The early returns for unsupported operations and for DELETE skip this end-of-method log.
    RoleManagerUtils.loggerEnd(getClass().getName(), "validate");
  }
  
  public void validate(long processId, long eventId, BulkOrchestration orchestration)
    throws ValidationException, ValidationFailedException
  {}
  
  /**
   * Enforces length limits of 256 characters for the category name and 2000 for the description,
   * while other attributes keep maxLength 0 and are not checked. A value may be a plain string or
   * a map from locale to string, and each entry of a map is checked. The first value over its
   * limit is logged and raises IAM-3050073 with the attribute name and the limit. For example, a
   * 300-character name exceeds 256 and fails.
   */
  private void checkAttributesLength(Map<String, Object> attrs)
  {
    String METHOD_NAME = "checkAttributesLength";
    
    String errCode = "IAM-3050073";
    for (Map.Entry<String, Object> entry : attrs.entrySet())
    {
      String attrName = entry.getKey().toString();
      
      int maxLength = 0;
      if (attrName.equals(RoleManagerConstants.ROLE_CATEGORY_NAME)) {
        maxLength = 256;
      } else if (attrName.equals(RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION)) {
        maxLength = 2000;
      }
      if (maxLength != 0)
      {
        Object value = entry.getValue();
        // A value that is neither a String nor a Map, including null, is not checked.
        if ((value instanceof String))
        {
          if (value.toString().length() > maxLength)
          {
            Object[] errData = { attrName, Integer.valueOf(maxLength) };
            
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
            
            throw RoleManagerUtils.createValidationFailedException(errCode, errData);
          }
        }
        else if ((value instanceof Map))
        {
          // Localized values: each locale's text is checked against the limit
          Map<String, Object> valueMap = (Map)value;
          for (String locale : valueMap.keySet())
          {
            // Each locale value is cast to String, so any other type raises ClassCastException,
            // which is wrapped under the generic code; null entries are skipped.
            String valueString = (String)valueMap.get(locale);
            if ((valueString != null) && (valueString.length() > maxLength))
            {
              Object[] errData = { attrName, Integer.valueOf(maxLength) };
              
              RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
              
              throw RoleManagerUtils.createValidationFailedException(errCode, errData);
            }
          }
        }
      }
    }
  }
}
