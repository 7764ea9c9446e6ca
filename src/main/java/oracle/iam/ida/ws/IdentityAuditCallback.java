/*
 * Exposes nine SOAP operations. Each one reports a workflow-task event (complete, assign, route,
 * expire, reassign, escalate, proxy, claim or release) for a policy violation id and a task uid.
 * Every operation follows the same steps: when FINER logging is enabled it records its entry with
 * some of its arguments, then looks up IDAWorkflowCallbackService from Platform on that call and
 * forwards the arguments to one service method. No state is shared between calls apart from the
 * static logger and class name. Any exception is logged at SEVERE and swallowed, so the caller
 * gets an empty reply even when the update fails.
 */
package oracle.iam.ida.ws;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebMethod;
import javax.jws.WebParam;

import oracle.iam.ida.api.IDAWorkflowCallbackService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.webservices.annotations.PortableWebService;

@PortableWebService(portName="IdentityAuditCallbackPort")

public class IdentityAuditCallback{
  /**
   * Passed as the source class to logger.entering so the FINER entry records are attributed to
   * this endpoint.
   */
  private static final String CLASSNAME = IdentityAuditCallback.class.getName();
  /**
   * Obtained once from SuperLogger and shared by every request; all the isLoggable checks and
   * SEVERE reports below go through it.
   */
  private static final Logger logger = SuperLogger.getLogger();
  
  /**
   * The web service runtime needs a public no-argument constructor to create the endpoint
   * instance, and the class has no fields to set up.
   */
  public IdentityAuditCallback() {
    super();
  }

  /**
   * Reports task completion by passing both ids unchanged to completePolicyViolationCallback;
   * nothing is returned to the caller either way.
   */
  @WebMethod
  public void taskComplete(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid) {
    final String METHODNAME = "taskComplete";
    
    // The argument array is only built when FINER is on, so the normal path allocates nothing for
    // tracing.
    if (logger.isLoggable(Level.FINER)){
      String[] logArgs = new String[2];
      logArgs[0] = policyViolationId;
      logArgs[1] = taskUid;
      logger.entering(CLASSNAME, "taskComplete", logArgs);
    }
    
    // The service is fetched on every call rather than kept in a field, so each request uses
    // whatever Platform returns at that moment.
    try {
      IDAWorkflowCallbackService idaWorkflowCallbackService =
        Platform.getService(IDAWorkflowCallbackService.class);
      idaWorkflowCallbackService.completePolicyViolationCallback(policyViolationId, taskUid);
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error updating task assigncallbacks ", e);
    }
  }

  /**
   * Reports an assignment by forwarding all four arguments, including remediatorType, to
   * assignPolicyViolationCallback.
   */
  @WebMethod
  public void taskAssign(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid, @WebParam(name="remediator") String remediator, @WebParam(name="remediatorType") String remediatorType) {
    final String METHODNAME = "taskAssign";
    // The entry record holds three values; remediatorType is passed to the service but not logged.
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[3];
        logArgs[0] = policyViolationId;
        logArgs[1] = taskUid;
        logArgs[2] = remediator;
        logger.entering(CLASSNAME, "taskAssign", logArgs);
      }
      try {
        
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.assignPolicyViolationCallback(policyViolationId, taskUid, remediator, remediatorType);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task assigncallbacks ", e);
      }
  }

  /**
   * Reports a reroute, passing newRemediator as the third argument of
   * routePolicyViolationCallback.
   */
  @WebMethod
  public void taskRoute(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid, @WebParam(name="newRemediator") String newRemediator) {
    final String METHODNAME = "taskRoute";
    // The entry record lists newRemediator before taskUid, while the service call takes taskUid
    // second, so read traces of this method in that order.
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[3];
        logArgs[0] = policyViolationId;
        logArgs[1] = newRemediator;
        logArgs[2] = taskUid; 
        logger.entering(CLASSNAME, "taskRoute", logArgs);
      }
      try {
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.routePolicyViolationCallback(policyViolationId, taskUid, newRemediator);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task routingcallbacks ", e);
      }
  }

  /**
   * Reports expiry with the same two-id shape as taskComplete, sending them to
   * expirePolicyViolationCallback.
   */
  @WebMethod
  public void taskExpire(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid) {
    final String METHODNAME = "taskExpire";
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[2];
        logArgs[0] = policyViolationId;
        logArgs[1] = taskUid;
        logger.entering(CLASSNAME, "taskExpire", logArgs);
      }
      try {
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.expirePolicyViolationCallback(policyViolationId, taskUid);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task expirycallbacks ", e);
      }
  }

  /**
   * Forwards its four arguments to proxyPolicyViolationCallback, the same service method and
   * argument list that taskProxy uses.
   */
  @WebMethod
  public void taskReassign(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid, @WebParam(name="remediator") String remediator, @WebParam(name="remediatorType") String remediatorType) {
    final String METHODNAME = "taskReassign";
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[3];
        logArgs[0] = policyViolationId;
        logArgs[1] = taskUid;
        logArgs[2] = remediator;
        logger.entering(CLASSNAME, "taskReassign", logArgs);
      }
      try {
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.proxyPolicyViolationCallback(policyViolationId, taskUid, remediator, remediatorType);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task reassigncallbacks ", e);
      }
  }

  /**
   * Reports an escalation, sending the violation id, task uid and remediator to
   * escalatePolicyViolationCallback.
   */
  @WebMethod
  public void taskEscalate(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid, @WebParam(name="remediator") String remediator) {
    final String METHODNAME = "taskEscalate";
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[3];
        logArgs[0] = policyViolationId;
        logArgs[1] = taskUid;
        logArgs[2] = remediator;
        logger.entering(CLASSNAME, "taskEscalate", logArgs);
      }
      try {
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.escalatePolicyViolationCallback(policyViolationId, taskUid, remediator);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task escalationcallbacks ", e);
      }
  }

  /**
   * Takes five parameters. The entry record includes originalRemediator, and the service call
   * receives the first four parameters in order.
   */
  @WebMethod
  public void taskProxy(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid, @WebParam(name="remediator") String remediator, @WebParam(name="remediatorType") String remediatorType, @WebParam(name="originalRemediator") String originalRemediator) {
    final String METHODNAME = "taskProxy";
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[4];
        logArgs[0] = policyViolationId;
        logArgs[1] = taskUid;
        logArgs[2] = remediator;
        logArgs[3] = originalRemediator;
        logger.entering(CLASSNAME, "taskProxy", logArgs);
      }
      try {
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.proxyPolicyViolationCallback(policyViolationId, taskUid, remediator, remediatorType);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task proxycallbacks ", e);
      }
  }

  /**
   * Reports that a remediator claimed the task, through claimPolicyViolationCallback.
   */
  @WebMethod
  public void taskClaim(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid, @WebParam(name="remediator") String remediator) {
    final String METHODNAME = "taskClaim";
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[3];
        logArgs[0] = policyViolationId;
        logArgs[1] = taskUid; 
        logArgs[2] = remediator;
        logger.entering(CLASSNAME, "taskClaim", logArgs);
      }
      try {
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.claimPolicyViolationCallback(policyViolationId, taskUid, remediator);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task claimcallbacks ", e);
      }
  }

  /**
   * Reports that a remediator released the task, through releasePolicyViolationCallback, with the
   * same three-argument shape as taskClaim.
   */
  @WebMethod
  public void taskRelease(@WebParam(name="policyViolationId") String policyViolationId, @WebParam(name="taskUid") String taskUid, @WebParam(name="remediator") String remediator) {
    final String METHODNAME = "taskRelease";
    if (logger.isLoggable(Level.FINER)){
        String[] logArgs = new String[3];
        logArgs[0] = policyViolationId;
        logArgs[1] = taskUid;
        logArgs[2] = remediator;
        logger.entering(CLASSNAME, "taskRelease", logArgs);
      }
      try {
        IDAWorkflowCallbackService idaWorkflowCallbackService =
                        Platform.getService(IDAWorkflowCallbackService.class);
    
        idaWorkflowCallbackService.releasePolicyViolationCallback(policyViolationId, taskUid, remediator);
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error updating task release callbacks ", e);
      }
  }
}
