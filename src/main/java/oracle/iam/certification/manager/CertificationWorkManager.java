/*
 * Obtains commonj WorkManager instances through JNDI and schedules Work on the default one. It
 * also keeps two static semaphores that bound concurrent batch and helper work during
 * certification creation. setSemaphorePermit hands the current semaphores to a
 * CertificationCreationContext, resizing them first when asked. waitForAll later blocks on the
 * work items that context has collected, so the order of calls is: set permits, schedule work,
 * then wait. All state is static and shared by every caller of this class.
 */
package oracle.iam.certification.manager;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkManager;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.platform.utils.logging.SuperLogger;

public class CertificationWorkManager {
    private static final String DEFAULT_WORK_MANAGER_WAS = "wm/default";
    private static final String OIM_WORK_MANAGER_DEFAULT = "java:global/wm/default";
  
    /**
     * The static initializer splits this into 5 - 1 = 4 batch permits and 1 helper permit, five in
     * total.
     */
    private static final Integer SEMAPHORE_PERMIT_DEFAULT_SIZE = 5;

    public static final String CLASSNAME =
        CertificationWorkManager.class.getName();
    public static final Logger logger = SuperLogger.getLogger();
    
    /**
     * Replaced rather than resized by setSemaphorePermit. The field is volatile so readers see the
     * new instance, while contexts handed the earlier instance keep using it.
     */
    private static volatile Semaphore batchWorkerSemaphore;
    private static volatile Semaphore helperWorkerSemapore;
    private static volatile int bwSize;
    private static volatile int helperSize;
    /**
     * Set to true by the first call to the no-argument getWorkManager; nothing in this class
     * resets it.
     */
    private static boolean isDefault = false;

    static {
        bwSize = SEMAPHORE_PERMIT_DEFAULT_SIZE - 1;
        helperSize = 1;

        batchWorkerSemaphore = new Semaphore(bwSize);
        helperWorkerSemapore = new Semaphore(helperSize);
    }

    public CertificationWorkManager() {
        super();
    }
    
    /**
     * Looks up the named work manager and leaves isDefault untouched.
     */
    public static WorkManager getWorkManager(String wm) throws NamingException {
        return getWorkManagerInt(wm);
    }

    public static WorkManager getWorkManager() throws NamingException {
        isDefault = true;
        return getWorkManagerInt(OIM_WORK_MANAGER_DEFAULT);
    }
    
    /**
     * Builds a new InitialContext on each call; a bound object that is not a WorkManager fails
     * with ClassCastException.
     */
    private static WorkManager getWorkManagerInt(String jndiName) throws NamingException {
        InitialContext ctx = new InitialContext();
        WorkManager wm = (WorkManager) ctx.lookup(jndiName);
        return wm;
    }
    
    /**
     * Failures of the lookup or of schedule are logged as warnings and swallowed, so the caller
     * cannot tell whether the work was queued.
     */
    public static void execute(Work work) {
        final String METHODNAME = "execute";
        try {
            WorkManager wm = getWorkManager();
            wm.schedule(work);
        } catch (NamingException e) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, e.getMessage(), e);
        } catch (WorkException e) {
            logger.logp(Level.WARNING, CLASSNAME, METHODNAME, e.getMessage(), e);
        }
    }
    /**
     * Resize the semaphore permit size for the certification batch creation task
     * @param newBWSize new batch worker semaphore permit size ; 0 keeps the current size
     * @param newHelperSize new helper semaphore permit size ; 0 keeps the current size
     */
    public synchronized static void setSemaphorePermit(CertificationCreationContext context, int newBWSize, int newHelperSize) {
        final String METHODNAME = "setSemaphorePermit";
        // Zero keeps the current size, and the semaphores are rebuilt only when a nonzero request
        // differs. Example: from 4 batch and 1 helper, (8, 0) yields 8 and 1 with two fresh
        // semaphores, while (4, 0) or (0, 0) changes nothing.
        if ((newBWSize != 0 && bwSize != newBWSize) || (newHelperSize != 0 && helperSize != newHelperSize)) {
            int oldBwSize = bwSize;
            int oldHelperSize = helperSize;
            bwSize = newBWSize != 0 ? newBWSize : bwSize;
            helperSize = newHelperSize != 0 ? newHelperSize : helperSize;
            // Both semaphores are recreated with full permits even when only one size changed, so
            // permits held on the old instances do not carry over.
            batchWorkerSemaphore = new Semaphore(bwSize);
            helperWorkerSemapore = new Semaphore(helperSize);
            logger.info( METHODNAME + ": Resized thread count from " + oldBwSize + " batch works threads and " +
                         oldHelperSize + " helper threads " + " to " + bwSize + 
                         " batch worker threads and " + helperSize + " helper threads." );
        }
        // Runs whether or not a resize happened, so the context always receives the class's
        // current semaphores.
        context.setBatchWorkerSemaphore(batchWorkerSemaphore);
        context.setHelperWorkerSemaphore(helperWorkerSemapore);
    }

    /**
     * Waits for all threads to complete
     * @param wmType either BATCH or HELPER work
     */
    public static void waitForAll(CertificationCreationContext context, CertificationCreationContext.SemaphoreType wmType) {
        final String METHODNAME = "waitForAll";
        WorkManager wm = null;
        List<WorkItem> wItems;
        try {
            wm = context.getWorkManager();
        } catch ( NamingException e ) {
            logger.warning( "waitForAll naming exception: " + e );
        }

        // Any type other than BATCH selects the helper work items.
        if( wmType == CertificationCreationContext.SemaphoreType.BATCH ) {
            wItems = context.getBatchWorkerWorkItems();
        } else {
            wItems = context.getWorkItemsHelper();
        }
        try {
            if (wm != null) {
                // keep waiting in 30 second slices until every work item is done
                while (!wm.waitForAll(wItems, 30000)) {
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt the method logs and returns, so the caller continues even if work
            // items are still running.
            logger.warning("waitForAll interrupted: " + e);
        }
    }

    /**
     * Walks a JNDI context recursively, logging each binding's class name, name and string form at
     * INFO, with one more space of indent per nesting level. A naming failure is logged and ends
     * the listing at that level.
     */
    private static final void listContext( Context ctx, String indent ) {
        try {
            NamingEnumeration list = ctx.listBindings( "" );

            while( list.hasMore() ) {
                Binding item = (Binding) list.next();
                String className = item.getClassName();
                String name = item.getName();
                logger.log( Level.INFO, indent + className + " >>>> " + name + " <<< " + item.toString() );

                Object object = item.getObject();

                if( object instanceof Context ) {
                    listContext( (Context) object, indent + " " );
                }
            }
        } catch( NamingException ex ) {
            logger.log( Level.WARNING, "JNDI failure: ", ex );
        }
    }

    /**
     * Reports whether the no-argument getWorkManager has been called at least once since the class
     * was loaded.
     */
    public static boolean isIsDefault() {
        return isDefault;
    }
}
