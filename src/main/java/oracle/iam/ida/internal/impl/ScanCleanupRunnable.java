package oracle.iam.ida.internal.impl;

import Thor.API.Security.LoginHandler.LoginSession;

import java.security.PrivilegedAction;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.resources.LRB;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * An object of type Runnable used by the scan cleanup thread pool.
 * Any exceptions are added to the ScanCleanupContext object
 * passed in this class's constructor. This object eventually logs 
 * exceptions in a thread safe manner.
 * 
 * Each object of the class implements the run method which is determined
 * by the thread pool to be executed. It then uses the ScanCleanupHelper
 * to clean up the scan runs in a separate Privileged action, 
 * supported by the login session.
 *    
 */
public class ScanCleanupRunnable implements Runnable 
{
    private static final String CLASSNAME = ScanCleanupRunnable.class.getName();
    private static final Logger logger = 
          SuperLogger.getLogger();
    private static final LRB lrb = new LRB();
    
    //--------------------------------------------------------------------------
    // Instance variables
    //--------------------------------------------------------------------------
    private List<ScanRun> scanRuns = null;
    private ScanCleanupContext context = null;

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    /**
     * Creates an instance of this {@link ScanCleanupRunnable} object.
     * 
     * @param tmpContext
     * @param tmpScanRuns - the scan runs on which to perform cleanup.
     */
    public ScanCleanupRunnable(ScanCleanupContext tmpContext,
                              List<ScanRun> tmpScanRuns) {    
        this.context = tmpContext;
        this.scanRuns = tmpScanRuns;
    }

    /**
     * This method is the key method in this construct.
     * This method executes whenever a task from our runnable is scheduled to
     * be run by a thread pool. It logs in as the OIM internal user, obtains
     * the LoginSession and runs the cleanup as a privileged action.
     */
    @Override
    public void run() {
        final String METHODNAME = "run";
        OIMInternalClient oimInternalClient = 
              new OIMInternalClient();
         
        try {

            oimInternalClient.loginAsOIMInternal();
            LoginSession loginSess = oimInternalClient.getLoginSession();
            logger.fine ("OIMInternalClient login session: " + 
                              loginSess.toString());
                
            // runAs returns whatever TaskExecutionAction returned: null on success, or the caught
            // exception, cast back to Exception.
            Exception ex = (Exception)loginSess.runAs(new TaskExecutionAction());
            
            if (null != ex)
            {
              context.addException(ex);
            }
            logger.fine ("Thread:" + Thread.currentThread().getName() + 
                ". Finished");
        } catch (Exception ex) {
                       
            // Failures of login or runAs are recorded in the context and logged here, so the pool
            // task itself never throws.
            context.addException(ex);
            logger.logp(Level.SEVERE,CLASSNAME,METHODNAME, 
                lrb.getLocalizedStringByServerLocale(
                    "IAM-8100013",
                    new String[]{Thread.currentThread().getName()}), 
                    ex);
        } finally {
            // Logout runs even when login failed.
            oimInternalClient.logout();
        }
    }   

    //--------------------------------------------------------------------------
    // Helper classes
    //--------------------------------------------------------------------------
    /**
     * An inner class for executing the application specific task as 
     * Privileged.
     */
    private class TaskExecutionAction implements PrivilegedAction<Object> 
    {
       /**
        * Creates an instance of this object.
        */
        public TaskExecutionAction() {
            super();
        }

        /**
         * Runs the privileged action in which cleanup is done for the scan 
         * run users and policies. Returns the exception encountered, if any.
         */
        @Override
        public Object run() {
            Exception retEx = null;
            try {
                
                // Exceptions are returned instead of thrown so they pass back through runAs to the
                // caller.
                ScanCleanupHelper.performCleanup(scanRuns);
            } catch (Exception ex) {
                retEx = ex;
            }
            return retEx;
        }
    }
}
