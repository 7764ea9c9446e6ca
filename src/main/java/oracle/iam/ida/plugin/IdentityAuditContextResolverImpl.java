/*
 * Answers authorization checks of whether a scan run, a policy violation or a policy violation
 * cause is assigned to a user. Each method fetches an IdentityAuditContextHelper from
 * IdentityAuditContextHelperImpl and returns its answer, logging entry and exit through IDAUtil's
 * logger. Any exception is logged as a warning with key "IAM-8140011" and the method answers
 * false, so a failed check denies access rather than propagating.
 */
package oracle.iam.ida.plugin;

import java.util.logging.Level;

import oracle.iam.ida.impl.authorization.IdentityAuditContextHelper;
import oracle.iam.ida.impl.authorization.IdentityAuditContextHelperImpl;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.platform.authopss.spi.IdentityAuditContextResolver;

public class IdentityAuditContextResolverImpl
  implements IdentityAuditContextResolver
{
  private static final String CLASSNAME = IdentityAuditContextResolverImpl.class.getName();
  
  public boolean isScanRunAssignedToUser(String userKey, String scanRunId)
  {
    String METHODNAME = "isScanRunAssignedToUser";
    // Arguments are logged only when FINER is enabled, which saves building the array; the other
    // two methods log entry without arguments.
    if (IDAUtil.logger.isLoggable(Level.FINER))
    {
      String[] logArgs = { userKey, scanRunId };
      IDAUtil.logger.entering(CLASSNAME, "isScanRunAssignedToUser", logArgs);
    }
    try
    {
      IdentityAuditContextHelper contextHelper = IdentityAuditContextHelperImpl.getIdentityAuditContextHelper();
      
      // Boxed so the same value can be logged on exit and then returned.
      Boolean isAssigned = Boolean.valueOf(contextHelper.isScanRunAssignedToUser(userKey, scanRunId));
      
      IDAUtil.logger.exiting(CLASSNAME, "isScanRunAssignedToUser", isAssigned);
      
      return isAssigned.booleanValue();
    }
    catch (Exception ex)
    {
      // Includes any failure to obtain the helper as well as failures inside the check itself.
      IDAUtil.logger.logp(Level.WARNING, CLASSNAME, "isScanRunAssignedToUser", "IAM-8140011", ex);
    }
    // Reached only after an exception, so the exit entry records false as the answer.
    IDAUtil.logger.exiting(CLASSNAME, "isScanRunAssignedToUser", Boolean.FALSE);
    return false;
  }
  
  public boolean isPolicyViolationAssignedToUser(String userKey, String policyViolationId)
  {
    String METHODNAME = "isPolicyViolationAssignedToUser";
    
    IDAUtil.logger.entering(CLASSNAME, "isPolicyViolationAssignedToUser");
    try
    {
      IdentityAuditContextHelper contextHelper = IdentityAuditContextHelperImpl.getIdentityAuditContextHelper();
      
      Boolean isAssigned = Boolean.valueOf(contextHelper.isPolicyViolationAssignedToUser(userKey, policyViolationId));
      
      IDAUtil.logger.exiting(CLASSNAME, "isPolicyViolationAssignedToUser", isAssigned);
      
      return isAssigned.booleanValue();
    }
    catch (Exception ex)
    {
      IDAUtil.logger.logp(Level.WARNING, CLASSNAME, "isPolicyViolationAssignedToUser", "IAM-8140011", ex);
    }
    // Reached only when the lookup or check failed; the user is treated as not assigned.
    IDAUtil.logger.exiting(CLASSNAME, "isPolicyViolationAssignedToUser", Boolean.FALSE);
    return false;
  }
  
  public boolean isPolicyViolationCauseAssignedToUser(String userKey, String policyViolationCauseId)
  {
    String METHODNAME = "isPolicyViolationCauseAssignedToUser";
    
    IDAUtil.logger.entering(CLASSNAME, "isPolicyViolationCauseAssignedToUser");
    try
    {
      IdentityAuditContextHelper contextHelper = IdentityAuditContextHelperImpl.getIdentityAuditContextHelper();
      
      Boolean isAssigned = Boolean.valueOf(contextHelper.isPolicyViolationCauseAssignedToUser(userKey, policyViolationCauseId));
      
      IDAUtil.logger.exiting(CLASSNAME, "isPolicyViolationCauseAssignedToUser", isAssigned);
      
      return isAssigned.booleanValue();
    }
    catch (Exception ex)
    {
      IDAUtil.logger.logp(Level.WARNING, CLASSNAME, "isPolicyViolationCauseAssignedToUser", "IAM-8140011", ex);
    }
    // As above, a failed check is reported as not assigned rather than thrown.
    IDAUtil.logger.exiting(CLASSNAME, "isPolicyViolationCauseAssignedToUser", Boolean.FALSE);
    return false;
  }
}
