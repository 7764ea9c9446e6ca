/*
 * Worker that processes one slice of violations for a maintenance run. Each run logs in as the
 * internal client, executes performMaintenance inside that login session's runAs, and logs out in
 * a finally block. Any exception, whether returned from the privileged action or thrown around it,
 * is added to the shared MaintenanceContext for the coordinating thread to log.
 */
package oracle.iam.ida.internal.impl;

import Thor.API.Security.LoginHandler.LoginSession;

import java.security.PrivilegedAction;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.vo.PolicyViolation;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.utils.logging.SuperLogger;

public class MaintenanceRunnable implements Runnable {

  private static final String CLASSNAME = MaintenanceRunnable.class.getName(); 
  private static final Logger logger = SuperLogger.getLogger();
  private static final LRB lrb = new LRB();

  //The policy violations to be processed by this maintenance thread
  private List<PolicyViolation> policyViolations = null; 
  private MaintenanceContext context = null; 

  public MaintenanceRunnable(MaintenanceContext tmpContext, 
                             List<PolicyViolation> tmpViolations) {
    super();
    this.context = tmpContext;
    this.policyViolations = tmpViolations;
  }

  @Override
  public void run() {
    final String METHODNAME = "run";
    OIMInternalClient oimInternalClient = new OIMInternalClient();
    try {
      // Each run opens its own session, which the finally block closes even when login or the work
      // fails.
      oimInternalClient.loginAsOIMInternal();
      LoginSession loginSess = oimInternalClient.getLoginSession();
      logger.fine("OIMInternalClient login session: " + loginSess.toString());
      logger.warning("IDA Maintenance: Thread:" + Thread.currentThread().getName() + " - Started");
      TaskExecutionAction taskExecutionAction = new TaskExecutionAction();
      // The action returns its exception instead of throwing it, because PrivilegedAction.run
      // declares no checked exceptions; null means no exception escaped performMaintenance.
      Exception ex = (Exception)loginSess.runAs(taskExecutionAction);
      if (null != ex)
        context.addException(ex);
      logger.warning("IDA Maintenance: Thread:" + Thread.currentThread().getName() + " - Finished");
    } catch (Exception ex) {
      context.addException(ex);
      logger.logp(Level.SEVERE, CLASSNAME, METHODNAME, 
                  lrb.getLocalizedStringByServerLocale("IAM-8100038",
                                                       new String[] { Thread.currentThread().getName() }),
                  ex);
    } finally {
      oimInternalClient.logout();
    }
  }
  
  
  private class TaskExecutionAction implements PrivilegedAction<Object> {
    
    public TaskExecutionAction() {
      super(); 
    }
       
    /**
     * Wraps performMaintenance for runAs, using the enclosing instance's violations and context.
     */
    public Object run() {
      Exception retEx = null;
      try {
        MaintenanceHelper.performMaintenance(policyViolations, context);
      }
      catch(Exception ex) {            
        retEx = ex;
      }
      return retEx;
    }
  }
}
