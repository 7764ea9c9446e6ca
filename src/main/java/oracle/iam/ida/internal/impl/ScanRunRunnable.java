/*
 * Scans one batch of object ids for a scan run, on its own worker thread. run looks up the
 * internal "OIMINTERNAL" account and pushes a context that logs in as that account, with US locale
 * and the default time zone. It then hands the batch to ScanRunHelper.scanObjectBatch, so the scan
 * runs after that context is set. Both failure paths record the exception on the ScanRunContext
 * and log it. A failed account lookup also ends the thread with a RuntimeException; a failed scan
 * is only recorded.
 */
package oracle.iam.ida.internal.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.resources.LRB;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.logging.SuperLogger;

class ScanRunRunnable
  implements Runnable
{
  /**
   * Taken from ScanRunHelper, not this class, so the entering, exiting and error log entries
   * written here appear under ScanRunHelper's class name.
   */
  private static final String CLASSNAME = ScanRunHelper.class.getName();
  
  private static final Logger logger = SuperLogger.getLogger();
    
  private static final LRB lrb = new LRB();
    
  /**
   * The ids this thread scans, held by reference as passed to the constructor; its size is logged
   * at start.
   */
  private List<String> objIdList;
  
  /**
   * Supplies the run name and total batch count, and collects the exceptions raised by this batch.
   */
  private ScanRunContext scanContext;
  
  /**
   * Used in the thread name and passed on to scanObjectBatch.
   */
  private int batchNum = 0;
  
  ScanRunRunnable(List<String> tmpObjIdList, ScanRunContext tmpContext, int tmpNum)
  {
    this.objIdList = tmpObjIdList;
    this.scanContext = tmpContext;
    this.batchNum = tmpNum;
  }
  
  public void run()
  {
    String METHODNAME = "run";
    logger.entering(CLASSNAME, "run");
    
    UserManagerInternal userMgrInternal = Platform.getService(UserManagerInternal.class);
    // The thread name feeds the log and error messages below, e.g. "IDA Scan level 2 batch number
    // 3 of 8" for batch 3 of a run with 8 batches.
    Thread.currentThread().setName("IDA Scan level 2 batch number " + this.batchNum + " of " + this.scanContext.getNumberOfL2Batches());
    
    logger.info("Thread:" + Thread.currentThread().getName() + ". Started. Number of objects in batch: " + this.objIdList.size());
    
    String loginName = "OIMINTERNAL";
    boolean isUserLogin = true;
    Set<String> retAttrs = new HashSet();
    retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
    User loginUser = null;
    try
    {
      // Looks the account up by login name (isUserLogin is true) and fetches only the login
      // attribute; the returned id becomes the context's user key below.
      loginUser = userMgrInternal.getDetails(loginName, retAttrs, isUserLogin);
    }
    catch (UserManagerException ex)
    {
      // Recorded on the context before rethrowing, so the run sees the failure even though this
      // thread stops here.
      this.scanContext.addException(ex);
      
      String msg = lrb.getLocalizedStringByServerLocale("IAM-8100013", new String[] { this.scanContext.getRunName(), Thread.currentThread().getName() });
      logger.logp(Level.SEVERE, CLASSNAME, "run", msg, ex);
      throw new RuntimeException(ex);
    }
    ContextManager.pushContext(null, null, null);
    ContextManager.setOIMUser(loginName);
    ContextManager.setJAASUser(loginName);
    
    HashMap userDetails = new HashMap();
    // KEY holds the user id from the lookup, while the OIM and JAAS user above are set to the
    // login name.
    userDetails.put(ContextManager.USERDETAILS.KEY.getKey(), loginUser.getId());
    
    userDetails.put(ContextManager.USERDETAILS.LOCALE.getKey(), Locale.US);
    userDetails.put(ContextManager.USERDETAILS.TIMEZONE.getKey(), TimeZone.getDefault());
    ContextManager.setUserDetails(userDetails);
    
    logger.fine("IDA Scan. Run name: " + this.scanContext.getRunName() + ". Simulated login context for user: " + loginUser);
    try
    {
      ScanRunHelper.scanObjectBatch(this.objIdList, this.scanContext, this.batchNum);
    }
    catch (Exception ex)
    {
      // Not rethrown: the failure stays on the context, run returns normally and the exit is still
      // logged.
      this.scanContext.addException(ex);
      String msg = lrb.getLocalizedStringByServerLocale("IAM-8100013", new String[] { this.scanContext.getRunName(), Thread.currentThread().getName() });
      logger.logp(Level.SEVERE, CLASSNAME, "run", msg, ex);
    }
    logger.exiting(CLASSNAME, "run");
  }
}
