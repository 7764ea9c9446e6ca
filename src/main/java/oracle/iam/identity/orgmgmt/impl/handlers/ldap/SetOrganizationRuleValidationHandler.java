/*
 * Validates the search rule supplied with a SET_MEMBERSHIP_RULE operation before it is applied.
 * When the available-roles rule is present, it is checked against role attributes. Otherwise the
 * user membership rule is checked against user attributes, after confirming that the target
 * organization may carry such a rule. Parameters are unwrapped from their ContextAware holders
 * first, and each rejection is raised as a ValidationFailedException with an error code.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.ldap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * This is a generic validation handler, which performs validation on both User Search Rule and 
 * Available Role Search Rule, it determines the Search Rule type by the orchestration parameter name.
 * For executing validation on expression for both search rule type, an internal method 
 * Utils.validateSearchRule is called with the corresponding parameter according to the 
 * orchestration parameter name.
 */
/*
 * @see SetOrganizationRulePostProcessHandler
 */
public class SetOrganizationRuleValidationHandler implements ValidationHandler {


  /**
   * Entity type passed to Utils.validateSearchRule, chosen by which rule parameter is present.
   */
  private static final Constants.Entity CONFIG_ROLE  = Constants.Entity.ROLE;
  private static final Constants.Entity CONFIG_USER = Constants.Entity.USER;
  /**
   * Error code for unexpected exceptions raised inside rule validation.
   */
  private static String genericValidationErrCode = "IAM-3051325";
 
  public void initialize(HashMap<String,String> parameters) {
  }

  public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException,  ValidationFailedException {
    // Other operations pass through without any check.
    String operation = orchestration.getOperation();
    // this check is just to make sure we are validating the correct operation.
    if(! "SET_MEMBERSHIP_RULE".equals(operation)) {
        return;
      }
    HashMap<String, ContextAware> contextParams = orchestration.getParameters();
    // Copies the parameters into a plain map, replacing each ContextAware wrapper with its object
    // value; a null parameter map leaves it empty, so no rule is found and only the Top check
    // runs.
    Map<String, Object> params = new HashMap<String, Object>();
    if (contextParams != null) {
      for (String name : contextParams.keySet()){
        Object value = contextParams.get(name);
        if (value instanceof ContextAware) {
          value = ((ContextAware) value).getObjectValue();
        }
        params.put(name, value);
      }
    }
    SearchRule searchRule = null;
    Constants.Entity entityType = null;
    // The available-roles rule takes precedence: when both rules are supplied, only it is
    // validated and the organization-name check is skipped.
    entityType = CONFIG_ROLE;
    Object rule=params.get(OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE);
    if(rule == null) {
      entityType=CONFIG_USER;
      rule=params.get(OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE);
      // Runs whenever the available-roles rule is absent, even if no user rule is supplied; a
      // failure to load the organization is reported with the same code as the Top rejection.
      try {
          Set<String> retAttrs =new HashSet<String>();
          retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
          OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class);
          String orgKey=orchestration.getTarget().getEntityId();
          Organization org = omi.getDetails(orgKey,retAttrs, false);
          // An organization named Top in any letter case cannot take a user membership rule; a
          // null name becomes "null" through String.valueOf and passes.
          if("Top".equalsIgnoreCase(String.valueOf(org.getAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId())))){
              String message = LRB.DEFAULT.getString("IAM-3051329");
              ValidationFailedException valEx = new ValidationFailedException(message);
              valEx.setErrorCode("IAM-3051329");
              throw valEx;
            }
        }catch (OrganizationManagerException e) {
            String message = LRB.DEFAULT.getString("IAM-3051329");
            ValidationFailedException valEx = new ValidationFailedException(message);
            valEx.setErrorCode("IAM-3051329");
            throw valEx;
          }
      }
    // With neither rule present, there is nothing left to validate.
    if (rule == null)  {
      return;
    }
    try {
        // A value that is not a SearchRule is rejected with IAM-3051327 instead of escaping as a
        // ClassCastException.
        searchRule = (SearchRule) rule;
      } catch (ClassCastException ex) {
        String message = LRB.DEFAULT.getString("IAM-3051327");
        ValidationFailedException valEx = new ValidationFailedException(message);
        valEx.setErrorCode("IAM-3051327");
        throw valEx;
      }
    try {
      // Validation failures pass through unchanged; any other exception is wrapped with the
      // generic validation error code.
      Utils.validateSearchRule(searchRule,entityType);
      } catch(ValidationFailedException ex) {
          throw ex;
      }  catch (Exception ex) {
        throw RoleManagerUtils.createValidationFailedException(ex, genericValidationErrCode);
      }
  }

  public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException, ValidationFailedException {
    // Bulk orchestrations are not supported and always throw.
    throw new RuntimeException("method not implemented");
  }
}
